/*
 * Stand-in for Google Play services (billing is not rebuilt): a call's result, complete
 * when it is made.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public <X extends Throwable> T getResult(Class<X> failure) throws X {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
