// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    /** Nothing here loads HMS resources, so the context (an activity) is not kept. */
    public static void setmContext(Context mContext) {
    }
}
