/* Stand-in for com.huawei.hmf.tasks.OnSuccessListener: a small working replacement written for this project (see README). */
package com.huawei.hmf.tasks;

/** Receives the result of a successful {@link Task}, on the main thread. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
