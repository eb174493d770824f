// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }
}
