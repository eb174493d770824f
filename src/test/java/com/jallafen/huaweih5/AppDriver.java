package com.jallafen.huaweih5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.huawei.hms.iap.Iap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Plays Android's and the game page's parts for the tests and the launcher. */
class AppDriver {

    /** Forgets what the app's singletons and the IAP stand-in kept from an earlier run in this JVM. */
    static void reset() throws Exception {
        for (Class<?> core : new Class<?>[] {HuaweiCore.class, JDCore.class}) {
            Field instance = core.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Iap.OWNED_PURCHASES.clear();
    }

    /** Starts MainActivity as the launcher does, up to the window getting focus. */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void agree() {
        popup().getContentView().findViewById(R.id.tv_agree).performClick();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wv_task);
    }

    /** Sends a message to the native bridge as the game page does, then waits for what it started. */
    static void send(Activity activity, String json) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("native");
        Method sendMessage = bridge.getClass().getMethod("sendMessage", String.class);
        sendMessage.setAccessible(true);
        sendMessage.invoke(bridge, json);
        settle();
    }

    /** The last nativeCallback that the app gave the page. */
    static JSONObject lastCallback(Activity activity) throws Exception {
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        return new JSONObject(url.substring("javascript:nativeCallback(".length(), url.length() - 1));
    }

    /** Runs an activity that the app started for a result, as Android would, and hands its result back. */
    static void answerStartedActivity(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || started.intent.getComponent() == null) {
            return;
        }
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity answer = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        settle();
    }

    /** Waits until HttpUtils' request threads are done and the main looper has run what they posted. */
    static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            if (!requestsRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("the app's requests did not finish");
    }

    private static boolean requestsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("HttpUtils") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
