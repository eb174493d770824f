// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
