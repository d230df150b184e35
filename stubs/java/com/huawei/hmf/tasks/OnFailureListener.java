/* Stand-in for com.huawei.hmf.tasks.OnFailureListener: a small working replacement written for this project (see README). */
package com.huawei.hmf.tasks;

/** Receives the exception of a failed {@link Task}, on the main thread. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
