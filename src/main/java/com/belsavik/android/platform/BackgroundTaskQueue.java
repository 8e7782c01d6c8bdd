package com.belsavik.android.platform;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.belsavik.app.config.Executor;

/**
 * Runs tasks one at a time in submission order on a single worker thread. The worker is restarted
 * if it has died.
 */
public class BackgroundTaskQueue implements Executor {

    private WorkerThread worker;
    private BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public BackgroundTaskQueue() {
        ensureWorkerRunning();
    }

    @Override
    public void execute(Runnable task) {
        // The task is queued before the worker check, so a worker started by that check will find
        // it.
        tasks.add(task);
        ensureWorkerRunning();
    }

    /**
     * Synchronized so that concurrent callers cannot start two workers.
     */
    private synchronized void ensureWorkerRunning() {
        if (worker == null || !worker.isAlive()) {
            worker = new WorkerThread("BackgroundQueue Thread");
            worker.start();
        }
    }

    private synchronized void onWorkerExit(WorkerThread worker) {
        // Clears the field only if this worker is still current, so a newer worker is kept.
        if (this.worker == worker) {
            this.worker = null;
        }
    }

    private class WorkerThread extends Thread {
        public WorkerThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            try {
                // runs until replaced as the queue's current worker
                while (worker == this) {
                    try {
                        Runnable task = tasks.take();
                        if (task != null) {
                            task.run();
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                    }
                }
            } finally {
                onWorkerExit(this);
            }

        }
    }
}
