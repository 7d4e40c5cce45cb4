/*
 * Works as a small promise. A task completes once through the private complete, which stores the
 * result or error and then runs the queued continuations. whenDone either queues an action or runs
 * it at once if the task is already complete. continueWith maps the outcome to a new task,
 * continueWithTask waits on the task a continuation returns, and onSuccess builds on
 * continueWithTask to pass errors through.
 */
package cn.jpush.im.android.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Result of an asynchronous operation. Continuations run on the thread that completes
 * the task (or at once when it has already completed).
 */
public class Task<T> {
    /**
     * Daemon threads, so pending background work does not keep the JVM alive.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "im-task");
        t.setDaemon(true);
        return t;
    });

    private boolean completed;
    private T result;
    private Exception error;
    /**
     * Swapped for a fresh list on completion. After that whenDone runs actions directly, so the
     * new list stays empty.
     */
    private List<Runnable> pending = new ArrayList<>();

    public static <T> Task<T> forResult(T value) {
        Task<T> task = new Task<>();
        task.complete(value, null);
        return task;
    }

    public static <T> Task<T> submit(Callable<T> callable) {
        return call(callable, BACKGROUND);
    }

    public static <T> Task<T> call(final Callable<T> callable, Executor executor) {
        final Task<T> task = new Task<>();
        executor.execute(() -> {
            try {
                // Each path completes the task exactly once, with either the callable's value or
                // its exception.
                task.complete(callable.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getError() {
        return error;
    }

    public synchronized boolean isFaulted() {
        return error != null;
    }

    public <R> Task<R> continueWith(final Continuation<T, R> continuation) {
        final Task<R> next = new Task<>();
        whenDone(() -> {
            try {
                // The continuation gets this task whether it succeeded or failed. Its own
                // exception becomes next's error.
                next.complete(continuation.then(this), null);
            } catch (Exception e) {
                next.complete(null, e);
            }
        });
        return next;
    }

    public <R> Task<R> continueWithTask(final Continuation<T, Task<R>> continuation) {
        final Task<R> next = new Task<>();
        whenDone(() -> {
            try {
                final Task<R> inner = continuation.then(this);
                // A continuation returning null completes next at once with a null result and no
                // error.
                if (inner == null) {
                    next.complete(null, null);
                } else {
                    // next finishes only when inner does, copying inner's result and error.
                    inner.whenDone(() -> next.complete(inner.getResult(), inner.getError()));
                }
            } catch (Exception e) {
                next.complete(null, e);
            }
        });
        return next;
    }

    /** Like {@link #continueWith} but skipped (passing the error on) when this task failed. */
    public <R> Task<R> onSuccess(final Continuation<T, R> continuation) {
        // Example: if this task failed with E, the continuation is never called and the returned
        // task fails with the same E.
        return continueWithTask(task -> {
            if (task.isFaulted()) {
                Task<R> failed = new Task<>();
                failed.complete(null, task.getError());
                return failed;
            }
            return forResult(continuation.then(task));
        });
    }

    /**
     * The check and the queueing share one lock with complete, so an action cannot slip into the
     * list after it has been drained.
     */
    private void whenDone(Runnable action) {
        synchronized (this) {
            if (!completed) {
                pending.add(action);
                return;
            }
        }
        // Runs outside the lock, so a slow action does not hold the task's monitor.
        action.run();
    }

    private void complete(T value, Exception e) {
        List<Runnable> actions;
        synchronized (this) {
            result = value;
            error = e;
            completed = true;
            // The drained list is run after the lock is released, on the completing thread.
            actions = pending;
            pending = new ArrayList<>();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }
}
