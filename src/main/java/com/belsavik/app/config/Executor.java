package com.belsavik.app.config;

/**
 * Runs the given task; the thread it runs on is up to the implementation.
 */
public interface Executor
{
    void execute(Runnable r);
}
