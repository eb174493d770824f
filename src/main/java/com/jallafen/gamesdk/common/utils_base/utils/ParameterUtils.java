/*
 * Reads one entry of the app's manifest meta-data and returns it as text.
 */
package com.jallafen.gamesdk.common.utils_base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ParameterUtils {

    /**
     * 读取application的meta-data，数字也按文本返回；没有时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf turns an integer entry such as 1001 into "1001". An absent key, a
            // manifest without meta-data or an unknown package all give null.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
