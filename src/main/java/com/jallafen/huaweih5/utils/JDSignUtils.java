/*
 * Signs a parameter map with a secret key using two MD5 passes. getVivoSign builds the text to
 * hash, and md5 renders each digest as lowercase hex.
 */
package com.jallafen.huaweih5.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 上报签名：按key排序，去掉空值和sign，以k=v用&连接，再接上&md5(key)，整体取md5（小写十六进制）
 */
public class JDSignUtils {

    public static String getVivoSign(Map params, String key) {
        StringBuilder builder = new StringBuilder();
        // TreeMap orders the keys naturally, so all keys must be mutually comparable, and a null
        // key throws.
        for (Object entry : new TreeMap<Object, Object>(params).entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // A null value counts as empty and is skipped like "".
            String value = e.getValue() == null ? "" : e.getValue().toString();
            if (value.isEmpty() || "sign".equals(e.getKey())) {
                continue;
            }
            // Each kept pair ends with &, so {route=login, access_token=t} gives
            // "access_token=t&route=login&" before md5(key) is appended.
            builder.append(e.getKey()).append('=').append(value).append('&');
        }
        builder.append(md5(key));
        return md5(builder.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x left-pads with zeros, so a digest that starts with a zero byte still gives 32
            // hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
