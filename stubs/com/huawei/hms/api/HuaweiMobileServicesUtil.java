// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    /** Nothing here reads the application, so it is not kept. */
    public static void setApplication(Application app) {
    }
}
