// Stand-in for the Google Play services task: the stand-ins' tasks complete at once, with a
// result, or with an exception when they failed.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Adds a completion listener. */
    public Task<T> c(v2.c_2 listener) {
        // The listener runs at once, inside this call, while the real Task posts it to the main
        // thread.
        listener.onComplete(this);
        return this;
    }

    /** Adds a success listener. */
    public Task<T> f(v2.e_2 listener) {
        if (m()) {
            listener.a(result);
        }
        return this;
    }

    /** Whether it succeeded. */
    public boolean m() {
        return exception == null;
    }

    /** The result; a failed task has none and throws. */
    public T j() {
        if (exception != null) {
            throw new RuntimeException("the task failed", exception);
        }
        return result;
    }

    /** The exception, when it failed. */
    public Exception i() {
        return exception;
    }
}
