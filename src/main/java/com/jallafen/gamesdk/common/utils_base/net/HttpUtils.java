/*
 * Runs an HTTP GET on a new thread and hands the body, or null on any failure, to a callback on
 * the main thread. doGetAsyn starts the thread, doGet makes the request, and a Handler on the main
 * looper posts the result back. paramsConvertUrl builds query text.
 */
package com.jallafen.gamesdk.common.utils_base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * GET请求：在子线程里请求，结果回到主线程；任何失败都回调null
 */
public class HttpUtils {

    public interface CallBack {
        void onRequestComplete(String result);
    }

    public static void doGetAsyn(Context context, final String urlStr, final CallBack callBack) {
        // Bound to the main looper before the thread starts, so onRequestComplete runs on the UI
        // thread whichever thread called doGetAsyn.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = doGet(urlStr);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onRequestComplete(result);
                    }
                });
            }
        }, "HttpUtils").start();
    }

    private static String doGet(String urlStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, such as 404 or 500, yields null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 参数拼接成 &k=v，值按原样
     */
    public static String paramsConvertUrl(Map params) {
        StringBuilder builder = new StringBuilder();
        for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // Each pair gets a leading &, so {a=1, b=2} gives "&a=1&b=2" in the map's iteration
            // order. An empty map gives an empty string.
            builder.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        return builder.toString();
    }

    public static String paramsConvertUrlStr(Map params) {
        return paramsConvertUrl(params);
    }
}
