/*
 * Sends the game page's bridge messages to MainActivity and checks what the app does. Code 1
 * queries the backend's game/setting, 2 logs in and returns a token, 3 creates an order and opens
 * the cashier, and 4 reports a role to HMS and the backend. A local SdkBackend on a free port
 * answers every request through the JVM's HTTP proxy settings, and each test starts after the
 * agreement was accepted. Results are read from the last nativeCallback URL, SharedPreferences,
 * Robolectric's log and toast records, and the backend's orders and roles maps.
 */
package com.jallafen.huaweih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.huaweih5.utils.JDSignUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.SdkBackend;

/** The native bridge's codes 1 to 4 against the backend stand-in, and game time. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * %d is filled with the role event; event 1 reaches the backend as route create.
     */
    private static final String ROLE = "{\"code\":4,\"data\":{\"event\":%d,\"roleID\":\"r1\",\"roleName\":\"hero\","
            + "\"roleLevel\":\"3\",\"serverID\":\"s1\",\"serverName\":\"S1\"}}";
    /**
     * money 600 is in fen, so this buys gem60 for 6.00.
     */
    private static final String PAY = "{\"code\":3,\"data\":{\"productID\":\"gem60\",\"money\":600,\"gorder\":\"cp1\","
            + "\"roleName\":\"hero\",\"productDesc\":\"60 gems\",\"notifyUrl\":\"http://cp.example/n\",\"extension\":\"x\"}}";
    /**
     * Its productId gem60 is the product that PAY buys.
     */
    private static final String PURCHASE = "{\"purchaseToken\":\"pt1\",\"productId\":\"gem60\"}";
    private SdkBackend backend;
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        // Game 1001 with package 2001 is the pair in the app's game URL, and role reports pass the
        // signature check only with this key.
        backend("YOUR_SIGN_KEY", "1001:2001");
        // With this property set, the account lookup finds player1 without a sign-in screen; tests
        // that clear it get the sign-in activity instead.
        System.setProperty(AccountAuthManager.ACCOUNT_PROPERTY, "player1");
        controller = AppDriver.start();
        activity = controller.get();
        // Agreeing loads the game page, whose WebView carries the native bridge that the tests
        // call.
        AppDriver.agree();
    }

    @After
    public void tearDown() {
        // Clearing the account property lets the next test's setUp set the account again.
        server.stop(0);
        System.clearProperty(AccountAuthManager.ACCOUNT_PROPERTY);
    }

    /**
     * Replaces any running backend with a fresh one, so users, tokens, orders and roles start
     * empty. Port 0 lets the OS choose a free port, and the proxy properties send the app's plain
     * http requests there whatever host the URL names.
     */
    private void backend(String signKey, String... games) throws Exception {
        if (server != null) {
            server.stop(0);
        }
        backend = new SdkBackend(signKey, games);
        server = SdkBackend.start(0, backend);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * action is the bridge code being answered; code 1 means success and 0 failure in these tests.
     */
    private void assertCallback(int action, int code) throws Exception {
        JSONObject callback = AppDriver.lastCallback(activity);
        assertEquals(action, callback.getInt("action"));
        assertEquals(code, callback.getInt("code"));
    }

    /**
     * Collects, in log order, the Robolectric log messages for one tag that begin with the given
     * text.
     */
    private List<String> logs(String tag, String start) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /**
     * Logs in through bridge code 2 and returns the token from the callback. This needs the
     * account property set; otherwise the sign-in screen opens instead.
     */
    private String login() throws Exception {
        AppDriver.send(activity, "{\"code\":2}");
        return AppDriver.lastCallback(activity).getString("access_token");
    }

    /**
     * Answers the sign-in screen opened by code 2 with the given status. Per the tests below, 0
     * leads to fetching the player and 2012 to a dialog offering a retry.
     */
    private void signInResult(int statusCode) throws Exception {
        Intent data = new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", "{\"status\":{\"statusCode\":" + statusCode + "}}");
        // getNextStartedActivity consumes the started intent, so a later sign-in looks at a new
        // one.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, data);
        AppDriver.settle();
    }

    private static void click(int button) throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        AppDriver.settle();
    }

    @Test
    public void initAnswersByBackendSetting() throws Exception {
        // A known game makes the app answer action 1 with code 1.
        AppDriver.send(activity, "{\"code\":1}");
        assertCallback(1, 1);

        // With the server down the request fails, HttpUtils returns null and the app answers code
        // 0.
        server.stop(0);
        AppDriver.send(activity, "{\"code\":1}");
        assertCallback(1, 0);

        // Package 2001 is no longer known, so game/setting is refused.
        backend("YOUR_SIGN_KEY", "1001:9999");
        AppDriver.send(activity, "{\"code\":1}");
        assertCallback(1, 0);

        // Without the JDAppId meta-data, ParameterUtils returns null and the app answers with its
        // own parameter-error message.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("JDAppId");
        AppDriver.send(activity, "{\"code\":1}");
        assertEquals("参数错误！", AppDriver.lastCallback(activity).getString("msg"));
    }

    @Test
    public void loginGivesTokenAndStoresIt() throws Exception {
        String token = login();
        assertCallback(2, 1);
        // The token is kept in SharedPreferences under access_token.
        assertEquals(token, SPUtils.getInstance(activity).getString("access_token"));
        // gameuserkey is the backend's per-user key, which stays the same across logins of the
        // same user.
        assertFalse(AppDriver.lastCallback(activity).getString("gameuserkey").isEmpty());
    }

    @Test
    public void refusedLoginToastsServerMessage() throws Exception {
        // The new backend refuses package 2001, so login fails and the backend's message reaches
        // the user as a toast.
        backend("YOUR_SIGN_KEY", "1001:9999");
        AppDriver.send(activity, "{\"code\":2}");
        assertCallback(2, 0);
        assertEquals("unknown game or package", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInScreenLogsInOrAsksAgain() throws Exception {
        System.clearProperty(AccountAuthManager.ACCOUNT_PROPERTY);
        AppDriver.send(activity, "{\"code\":2}");
        // peek leaves the request queued, so signInResult below can still take it.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(HuaweiCore.SIGN_IN_INTENT.intValue(), signIn.requestCode);

        // 2012 brings up a dialog. The account is set before its positive button is clicked, so
        // the retry finds player1.
        signInResult(2012);
        System.setProperty(AccountAuthManager.ACCOUNT_PROPERTY, "player1");
        click(AlertDialog.BUTTON_POSITIVE);
        assertCallback(2, 1);

        System.clearProperty(AccountAuthManager.ACCOUNT_PROPERTY);
        AppDriver.send(activity, "{\"code\":2}");
        signInResult(2012);
        // The negative button finishes the activity instead of retrying.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInScreenSuccessFetchesPlayer() throws Exception {
        System.clearProperty(AccountAuthManager.ACCOUNT_PROPERTY);
        AppDriver.send(activity, "{\"code\":2}");
        System.setProperty(AccountAuthManager.ACCOUNT_PROPERTY, "player1");
        // Status 0 makes the app fetch the player, which now finds player1.
        signInResult(0);
        assertCallback(2, 1);
    }

    @Test
    public void roleReportReachesHmsAndBackend() throws Exception {
        login();
        AppDriver.send(activity, String.format(ROLE, 1));
        // Event 1 arrives as route create, and server_name keeps the role's server name.
        assertEquals("create", backend.roles.get("r1").get("route"));
        assertEquals("S1", SPUtils.getInstance(activity).getString("server_name"));
        // HMS gets savePlayerInfo once, with the level as rank and the server name as sociaty.
        assertEquals(1, logs("HMS", "savePlayerInfo playerId=player1 role=hero rank=3 sociaty=S1").size());

        // A backend with another sign key starts with no tokens, hence the second login. It also
        // rejects the signature, so no role is stored.
        backend("OTHER_KEY", "1001:2001");
        login();
        AppDriver.send(activity, String.format(ROLE, 3));
        assertTrue(backend.roles.isEmpty());
    }

    @Test
    public void payCreatesOrderAndOpensCashier() throws Exception {
        login();
        AppDriver.send(activity, String.format(ROLE, 1));
        AppDriver.send(activity, PAY);
        // One order is created. The cashier is started with request code 6666 and the product ID;
        // payType is 1 while it is open and 2 once its result is handled.
        assertEquals(1, backend.orders.size());
        ShadowActivity.IntentForResult cashier = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(6666, cashier.requestCode);
        assertEquals("gem60", cashier.intent.getStringExtra("productId"));
        assertEquals(1, SPUtils.getInstance(activity).getInt("payType"));

        // Running the cashier without paying still sets payType 2, but no order is delivered.
        AppDriver.answerStartedActivity(activity);
        assertEquals(2, SPUtils.getInstance(activity).getInt("payType"));
        assertFalse(backend.orders.containsValue(true));
    }

    @Test
    public void paidCashierResultTellsBackend() throws Exception {
        login();
        AppDriver.send(activity, PAY);
        // returnCode 0 together with purchase data makes the app notify the backend, which marks
        // the order delivered.
        Intent paid = new Intent().putExtra("returnCode", 0)
                .putExtra("inAppPurchaseData", PURCHASE);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, paid);
        AppDriver.settle();
        assertEquals(2, SPUtils.getInstance(activity).getInt("payType"));
        assertTrue(backend.orders.containsValue(true));
    }

    @Test
    public void pendingPaymentDeliversOwnedPurchaseInsteadOfNewOrder() throws Exception {
        login();
        AppDriver.send(activity, PAY);
        // With an owned purchase now on record, the second PAY delivers it instead of creating a
        // second order.
        Iap.OWNED_PURCHASES.add(PURCHASE);
        AppDriver.send(activity, PAY);
        assertEquals(1, backend.orders.size());
        assertTrue(backend.orders.containsValue(true));
        assertEquals(2, SPUtils.getInstance(activity).getInt("payType"));
    }

    @Test
    public void roleLoginWithPendingPaymentDeliversOwnedPurchase() throws Exception {
        login();
        AppDriver.send(activity, PAY);
        Iap.OWNED_PURCHASES.add(PURCHASE);
        // Role event 2 also triggers delivery of the owned purchase.
        AppDriver.send(activity, String.format(ROLE, 2));
        assertTrue(backend.orders.containsValue(true));
    }

    @Test
    public void refusedOrderCallsBackCode0() throws Exception {
        // Without a login there is no token, so orderCreate is refused and action 3 answers code
        // 0.
        AppDriver.send(activity, PAY);
        assertCallback(3, 0);
        assertTrue(backend.orders.isEmpty());
    }

    @Test
    public void gameTimeIsReportedOnlyAfterLogin() throws Exception {
        // Before login, a stop and restart report no game time, and "buoy hidden" is logged once.
        controller.pause().stop().restart().resume();
        assertTrue(logs("HMS", "submitPlayerEvent").isEmpty());
        assertEquals(1, logs("HMS", "buoy hidden").size());

        login();
        // After login, one GAMEBEGIN for player1 has been logged by the time the activity
        // restarts.
        controller.pause().stop().restart();
        List<String> begin = logs("HMS", "submitPlayerEvent GAMEBEGIN playerId=player1");
        assertEquals(1, begin.size());
        // Resuming and then stopping again logs one GAMEEND.
        controller.resume().pause().stop();
        List<String> end = logs("HMS", "submitPlayerEvent GAMEEND playerId=player1");
        assertEquals(1, end.size());
        // The end event carries the begin event's transactionId, which pairs the two.
        String transaction = begin.get(0).substring(begin.get(0).indexOf("transactionId="));
        assertTrue(end.get(0).endsWith(transaction));
    }

    @Test
    public void newVersionShowsUpdateDialog() {
        // An update result with status 7 and upgrade info makes UpdateCallBack show a dialog.
        Intent info = new Intent().putExtra("status", 7).putExtra("updatesdk_update_info", new ApkUpgradeInfo());
        new UpdateCallBack(activity).onUpdateInfo(info);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signSortsKeysAndSkipsEmptyValuesAndSign() throws Exception {
        // LinkedHashMap keeps this unsorted order, so the expected text proves the sort. The
        // encoded value t%2B1 is signed as it stands.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("route", "login");
        params.put("empty", "");
        params.put("sign", "old");
        params.put("access_token", "t%2B1");
        String expected = md5("access_token=t%2B1&route=login&" + md5("key"));
        assertEquals(expected, JDSignUtils.getVivoSign(params, "key"));
    }

    /**
     * A separate MD5-to-hex routine, so the expectation does not reuse the code under test.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
