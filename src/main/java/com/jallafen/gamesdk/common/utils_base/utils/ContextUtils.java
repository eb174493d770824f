/*
 * Derives a device ID by hashing the concatenated Build fields into a name-based UUID, so the same
 * build values always give the same ID and identical devices share it.
 */
package com.jallafen.gamesdk.common.utils_base.utils;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ContextUtils {

    /**
     * 由设备的Build信息得到的稳定设备ID
     */
    public static String getUUID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
