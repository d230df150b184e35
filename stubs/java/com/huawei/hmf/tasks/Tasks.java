/* Stand-in for com.huawei.hmf.tasks.Tasks: a small working replacement written for this project (see README). */
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs callables on a shared pool of daemon background threads. */
public final class Tasks {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "tasks-background");
        thread.setDaemon(true);
        return thread;
    });

    private Tasks() {
    }

    /** Runs the callable off the main thread; its result or exception reaches the task's listeners. */
    public static <T> Task<T> callInBackground(Callable<T> callable) {
        Task<T> task = new Task<>();
        EXECUTOR.execute(() -> {
            try {
                task.complete(callable.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            } catch (Throwable t) {
                task.complete(null, new Exception(t));
            }
        });
        return task;
    }
}
