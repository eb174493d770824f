/*
 * Connects the game page in a WebView to the SDK server with HTTP GET requests for startup
 * settings, account login, order creation and role reports. Results for init, login and order go
 * into a map with code 1 for success or 0 for failure, plus an action number (1 init, 2 login, 3
 * order), and invokeJavaScript passes that map to the page's nativeCallback. Calls share state
 * through SPUtils: login stores access_token, role reporting stores server_name, and createOrder
 * reads both, so a login and a role report should come before an order. When the server creates an
 * order, HuaweiCore.huaweiPay takes over the payment.
 */
package com.jallafen.huaweih5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ContextUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.gamesdk.common.utils_base.utils.T;
import com.jallafen.huaweih5.entity.PayEntity;
import com.jallafen.huaweih5.entity.RoleEntity;
import com.jallafen.huaweih5.utils.JDSignUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JDCore {

    /**
     * One process-wide instance, created lazily by the synchronized getInstance so that two
     * threads cannot each create one.
     */
    private static JDCore instance;
    /**
     * Lives on the singleton, so all jdInit calls share it; it returns to 0 once a reply arrives
     * or the retries run out.
     */
    private int initRetries; // 初始化请求无响应时已重试的次数

    public static synchronized JDCore getInstance() {
        if (instance == null) {
            instance = new JDCore();
        }
        return instance;
    }


    /**
     * 初始化 处理商户的一些配置
     */
    public void jdInit(final MainActivity mActivity, final WebView webView) {
        //获取渠道商配置数据
        final String JDAppId = ParameterUtils.getMetaData(mActivity, "JDAppId");
        // Both meta-data values are needed; if either is absent, the page gets code 0 with action
        // 1 at once and no request is sent.
        final String JDChannelId = ParameterUtils.getMetaData(mActivity, "JDChannelId");
        if (JDAppId == null || JDChannelId == null) {
            Map map = new HashMap();
            map.put("code", 0);
            map.put("action", 1);
            map.put("msg", "参数错误！");
            getInstance().invokeJavaScript(webView, map);
            return;
        }

        Map map = new HashMap();
        map.put("game_id", JDAppId);
        map.put("package_id", JDChannelId);
        // The same device UUID is sent as both idfa and identif.
        map.put("idfa", ContextUtils.getUUID());
        map.put("identif", ContextUtils.getUUID());

        // paramsConvertUrl adds the map's entries as query parameters after the setting route.
        String url = "http://api.sdk-server.example/index.php?r=game/setting" + HttpUtils.paramsConvertUrl(map);
        LogUtils.d("JDSDK", "初始化url：" + url);
        HttpUtils.doGetAsyn(mActivity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    // 无响应时重试，最多3次，仍无响应按初始化失败回调
                    if (result == null && initRetries++ < 3) {
                        // The recursive call reads the meta-data again and sends a fresh request;
                        // this callback then ends without telling the page anything.
                        jdInit(mActivity, webView);
                        return;
                    }
                    initRetries = 0;
                    // Success needs a non-null body whose code field is 1; another code, a null
                    // after the retries, or a body that is not JSON (caught below) reports 初始化失败.
                    if (result != null && new JSONObject(result).getInt("code") == 1) {
                        Map map = new HashMap();
                        map.put("code", 1);
                        map.put("action", 1);
                        map.put("msg", "初始化成功！");
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    } else {
                        Map map = new HashMap();
                        map.put("code", 0);
                        map.put("action", 1);
                        map.put("msg", "初始化失败");
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Map map = new HashMap();
                    map.put("code", 0);
                    map.put("action", 1);
                    map.put("msg", "初始化失败");
                    JDCore.getInstance().invokeJavaScript(webView, map);
                }
            }
        });
    }

    /**
     * cp的登录
     */
    public void fxLogin(final MainActivity activity, String userName, String passWord, final WebView webView) {

        final String JDAppId = ParameterUtils.getMetaData(activity, "JDAppId");
        final String JDChannelId = ParameterUtils.getMetaData(activity, "JDChannelId");
        String url = null;
        try {
            // Each credential and ID is URL-encoded on its own, and auto_register=true is sent
            // with every login request.
            url = "http://api.sdk-server.example/index.php?r=auth/Authorize&username=" + URLEncoder.encode(userName, "utf-8") +
                    "&password=" + URLEncoder.encode(passWord, "utf-8") +
                    "&game_id=" + URLEncoder.encode(JDAppId, "utf-8") +
                    "&package_id=" + URLEncoder.encode(JDChannelId, "utf-8") +
                    "&auto_register=true" +
                    "&imei=" + ContextUtils.getUUID();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 请求地址含密码，不写入日志
        LogUtils.d("JDSDK", "登录请求");
        // The request is asynchronous: fxLogin returns before the reply arrives and reports only
        // through this callback.
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.d("JDSDK", "登录请求结果" + result);
                try {
                    // A null body counts as a failed login at once; unlike jdInit, there is no
                    // retry here.
                    if (result == null) {
                        Map map = new HashMap();
                        map.put("code", 0);
                        map.put("msg", "登录失败");
                        map.put("action", 2);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // Both values come from the nested result object; if either is missing,
                        // the exception is caught below and the page gets a login failure.
                        String access_token = jsonObject.getJSONObject("result").getString("access_token");
                        String gamekey = jsonObject.getJSONObject("result").getString("gameuserkey");
                        // The token is kept for later createOrder and submitRoleInfo calls, which
                        // read it back from SPUtils; gameuserkey only goes to the page.
                        SPUtils.getInstance(activity).put("access_token", access_token);
                        Map map = new HashMap();
                        map.put("code", 1);
                        map.put("msg", "登录成功！");
                        map.put("action", 2);
                        map.put("access_token", access_token);
                        map.put("gameuserkey", gamekey);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    } else {
                        // The server's message is shown before the failure report; if message is
                        // absent, the JSONException reaches the catch and the page still gets a
                        // failure.
                        T.showShort(activity, jsonObject.getString("message"));
                        Map map = new HashMap();
                        map.put("code", 0);
                        map.put("msg", "登录失败");
                        map.put("action", 2);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map map = new HashMap();
                    map.put("code", 0);
                    map.put("msg", "登录失败");
                    map.put("action", 2);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                }
            }
        });
    }


    /**
     * cp创建订单
     */
    public void createOrder(final Activity activity, PayEntity payEntity, final WebView webView) {
        // access_token comes from the last successful fxLogin and server_name from the last
        // submitRoleInfo, so these are whatever values were stored most recently.
        String token = SPUtils.getInstance(activity).getString("access_token");
        String JDAppId = ParameterUtils.getMetaData(activity, "JDAppId");
        String JDChannelId = ParameterUtils.getMetaData(activity, "JDChannelId");
        final Map map = new HashMap();
        try {
            map.put("Server", URLEncoder.encode(SPUtils.getInstance(activity).getString("server_name"), "utf-8"));
            // getMoney is divided by 100.0 to give the amount the log labels 元, so 600 becomes
            // 6.0; this double is the only value put in the map without encoding.
            double moneyDouble = payEntity.getMoney() / 100.0;
            LogUtils.d("JDSDK", "cp传入的支付支付金额：" + moneyDouble + "元");
            map.put("Amount", moneyDouble);
            map.put("Code", URLEncoder.encode(payEntity.getGorder(), "utf-8"));
            map.put("Player", URLEncoder.encode(payEntity.getRoleName(), "utf-8"));
            map.put("Description", URLEncoder.encode(payEntity.getProductDesc(), "utf-8"));
            map.put("NotifyUrl", URLEncoder.encode(payEntity.getNotifyUrl(), "utf-8"));
            // Player and Name both carry the role name.
            map.put("Name", URLEncoder.encode(payEntity.getRoleName(), "utf-8"));
            map.put("access_token", URLEncoder.encode(token, "utf-8"));
            map.put("game_id", URLEncoder.encode(JDAppId, "utf-8"));
            map.put("package_id", URLEncoder.encode(JDChannelId, "utf-8"));
            map.put("EXT", URLEncoder.encode(payEntity.getExtension(), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.sdk-server.example/index.php?r=order/orderCreate" + HttpUtils.paramsConvertUrl(map);
        LogUtils.d("JDSDK", "创建订单url：" + url);
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {

                // With no reply, a long toast is shown and the page gets a failure for action 3.
                if (result == null) {
                    T.show(activity, "创建订单服失败!", Toast.LENGTH_LONG);
                    Map map = new HashMap();
                    map.put("code", 0);
                    map.put("msg", "创建订单失败！");
                    map.put("action", 3);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                } else {
                    LogUtils.d("JDSDK", "创建订单服务器返回：" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // On success the order number is stored, and HuaweiCore.huaweiPay
                            // continues with the page's PayEntity and WebView; nothing is sent to
                            // the page from this branch.
                            String order_no = jsonObject.getJSONObject("result").getString("order_no");
                            SPUtils.getInstance(activity).put("order_no", order_no);
                            HuaweiCore.getInstance().huaweiPay(activity, payEntity, order_no, webView); // 接华为支付
                        } else {

                            Map map = new HashMap();
                            map.put("code", 0);
                            map.put("msg", "创建订单失败！");
                            map.put("action", 3);
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Map map = new HashMap();
                        map.put("code", 0);
                        map.put("msg", "创建订单失败！");
                        map.put("action", 3);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                }
            }
        });
    }


    /**
     * 创建角色，角色登陆上报cp
     */
    public void submitRoleInfo(final Activity activity, RoleEntity roleEntity, WebView wv) {
        String route = "";
        // Events 1 to 4 each map to a route name; any other value leaves route empty, and the
        // report is still sent.
        switch (roleEntity.getEvent()) {
            case 1:
                route = "create";
                LogUtils.d("JDSDK", "角色创建信息上报参数：" + roleEntity.toString());
                break;
            case 2:
                route = "login";
                LogUtils.d("JDSDK", "角色信息登录上报参数：" + roleEntity.toString());
                // For a role login with payType 1, HuaweiCore.budan runs before the report is
                // built.
                if (SPUtils.getInstance(activity).getInt("payType") == 1) {
                    HuaweiCore.getInstance().budan(activity);
                }
                break;
            case 3:
                route = "levelup";
                LogUtils.d("JDSDK", "角色信息升级上报参数：" + roleEntity.toString());
                break;
            case 4:
                route = "rename";
                LogUtils.d("JDSDK", "角色信息修改上报参数：" + roleEntity.toString());
                break;
        }
        String token = SPUtils.getInstance(activity).getString("access_token");
        Map map = new HashMap();
        try {
            // URLEncoder.encode throws on a null value, so a missing token or role field makes the
            // catch below skip the whole report.
            map.put("access_token", URLEncoder.encode(token, "utf-8"));
            map.put("route", URLEncoder.encode(route, "utf-8"));
            map.put("player_id", URLEncoder.encode(roleEntity.getRoleID(), "utf-8"));
            map.put("server_id", URLEncoder.encode(roleEntity.getServerID(), "utf-8"));
            map.put("server_name", URLEncoder.encode(roleEntity.getServerName(), "utf-8"));
            map.put("player_name", URLEncoder.encode(roleEntity.getRoleName(), "utf-8"));
            map.put("player_level", URLEncoder.encode(roleEntity.getRoleLevel(), "utf-8"));
            map.put("device_id", ContextUtils.getUUID());
            // The server name is stored unencoded, for createOrder to encode into its Server
            // field.
            SPUtils.getInstance(activity).put("server_name", roleEntity.getServerName());
            // The signature is computed over the map before sign is added, so sign is not part of
            // its own input.
            String sign = JDSignUtils.getVivoSign(map, "YOUR_SIGN_KEY");
            LogUtils.d("JDSDK", "上报签名：" + sign);
            map.put("sign", sign);

            // This route builds its query with paramsConvertUrlStr, not paramsConvertUrl as the
            // other requests do.
            String url = "http://api.sdk-server.example/index.php?r=pay/upGradeGameRoles" + HttpUtils.paramsConvertUrlStr(map);
            LogUtils.d("JDSDK", "角色信息上报url：" + url);
            HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // The reply is only logged; the page gets no callback for role reports.
                    LogUtils.d("JDSDK", "角色信息服务器回调：" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 角色信息账号异常 退出弹框
     */
    public void againLogin(MainActivity mActivity, WebView webView) {
        // MainActivity calls this when a Huawei sign-in result has status 2012.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("提示");
        builder.setMessage("是否重新登录游戏？");
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HuaweiCore.getInstance().huaweiLogin(mActivity, webView);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
        // The dialog cannot be cancelled, so the user has to choose: 登录 runs
        // HuaweiCore.huaweiLogin again, and 取消 finishes the activity.
        builder.setCancelable(false);
        builder.create().show();
    }



    /**
     * 把结果以JSON回调给网页的nativeCallback
     */
    public void invokeJavaScript(final WebView webView, Map map) {

        // JSONObject turns the map into an object literal such as
        // {"code":1,"action":1,"msg":"初始化成功！"}, with keys in no fixed order, and that literal
        // becomes the callback's argument.
        final JSONObject json = new JSONObject(map);
        LogUtils.d("JDSDK", "返回给JS的数据：" + json);
        // WebView methods must be called on its UI thread, so the load is posted to it and not run
        // on the calling thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Loading a javascript: URL runs nativeCallback(...) inside the page that is
                // already showing.
                webView.loadUrl("javascript:nativeCallback(" + json + ")");
            }
        });

    }
}
