/*
 * Stores the SDK's int and string values in one app-private SharedPreferences file, jd_sdk.
 * getInstance makes a new wrapper on each call, but every wrapper reads and writes that same file,
 * so a value put through one is seen through any other.
 */
package com.jallafen.gamesdk.common.utils_base.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地缓存，全部存在同一个SharedPreferences文件里
 */
public class SPUtils {
    private static final String FILE_NAME = "jd_sdk";
    private final SharedPreferences preferences;

    private SPUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void put(String key, int value) {
        // apply updates the in-memory copy at once and writes to disk later, so an immediate
        // getInt already sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
