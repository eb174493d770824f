// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
