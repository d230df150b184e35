/* Stand-in for com.huawei.hmf.tasks.Task: a small working replacement written for this project (see README). */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The outcome of background work. Listeners are called on the main thread, also when added after completion. */
public class Task<TResult> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean done;
    private volatile TResult result;
    private volatile Exception exception;

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return whenDone(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    private Task<TResult> whenDone(Runnable action) {
        synchronized (this) {
            if (!done) {
                pending.add(action);
                return this;
            }
        }
        post(action);
        return this;
    }

    /** Records the outcome once and runs the waiting listeners. */
    void complete(TResult value, Exception error) {
        List<Runnable> actions;
        synchronized (this) {
            if (done) {
                return;
            }
            result = value;
            exception = error;
            done = true;
            actions = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable action : actions) {
            post(action);
        }
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
