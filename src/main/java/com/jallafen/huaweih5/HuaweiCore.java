/*
 * Wraps the HMS game, account and IAP SDKs for a game shown in a WebView inside MainActivity.
 * huaweiInit initializes the app client and, on success, shows the floating buoy and hands control
 * to JDCore.jdInit; huaweiLogin tries silent sign-in, falls back to the sign-in screen, and on
 * success getGamePlayer reads the openId and passes it to JDCore.fxLogin. That openId is kept in
 * playerId, which submitRoleInfo, huaweiGameBegin and huaweiGameEnd need, and huaweiGameBegin
 * stores a transactionId in sessionId for huaweiGameEnd. huaweiPay opens the IAP checkout, while
 * budan and checkOrder re-query owned consumables, report each to a backend and record a payType
 * flag in shared preferences.
 */
package com.jallafen.huaweih5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.huaweih5.entity.PayEntity;
import com.jallafen.huaweih5.entity.RoleEntity;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiCore {

    /**
     * Request code for the sign-in activity started in huaweiLogin's fallback; Android returns
     * that result to the activity's onActivityResult under this same code.
     */
    public static final   Integer SIGN_IN_INTENT = 8888; //服务号常量，App自定义
    private static final String   TAG            = "JDSDK";
    /**
     * Set only by huaweiGameBegin from the returned transactionId; huaweiGameEnd returns early
     * while it is null or empty, and it is never cleared afterwards.
     */
    private String                sessionId      = null;
    /**
     * The player's openId, set in getGamePlayer's success callback; until then submitRoleInfo,
     * huaweiGameBegin and huaweiGameEnd log and return early.
     */
    private String                playerId;

    /**
     * Lazily created shared instance; objects made with the public constructor keep their own
     * playerId and sessionId and do not see this one's state.
     */
    private static HuaweiCore instance;

    private MainActivity activity;
    private WebView      webView;

    public HuaweiCore() {
    }

    /**
     * Synchronized so two threads calling this together for the first time still get the same
     * object.
     */
    public static synchronized HuaweiCore getInstance() {
        if (instance == null) {
            instance = new HuaweiCore();
        }
        return instance;
    }

    /**
     * Stores the activity and WebView in fields because the success and failure callbacks run
     * later and read them from there, including when init is retried.
     */
    public void huaweiInit(final MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;

        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;

        final JosAppsClient appsClient = JosApps.getJosAppsClient(this.activity);

        ResourceLoaderUtil.setmContext(this.activity);

        // The anti-addiction exit callback ends the whole process with System.exit(0) instead of
        // finishing the activity.
        appsClient.init(new AppParams(authParams, new AntiAddictionCallback() {
            @Override
            public void onExit() {
                System.exit(0);
            }
        })).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                LogUtils.d(TAG, "init success");

                // 显示浮标
                Games.getBuoyClient(HuaweiCore.this.activity).showFloatWindow();

                // Reached only after HMS init succeeds, so a failed init never starts JDCore.
                JDCore.getInstance().jdInit(HuaweiCore.this.activity, HuaweiCore.this.webView);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only ApiException failures are inspected; any other exception type gets no log
                // and no toast.
                if (e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();

                    if (statusCode == 7401) {//用户未同意华为联运隐私协议
                        LogUtils.d(TAG, "has reject the protocol");
                        Toast.makeText(HuaweiCore.this.activity, "用户未同意华为联运隐私协议", Toast.LENGTH_LONG).show();
                    } else if (statusCode == 7002) {//网络异常
                        LogUtils.d(TAG, "Network error");
                        Toast.makeText(HuaweiCore.this.activity, "网络异常", Toast.LENGTH_LONG).show();
                    } else if (statusCode == 907135003) {
                        // 取消了升级，重新初始化
                        LogUtils.d(TAG, "init statusCode=" + statusCode);
                        Toast.makeText(HuaweiCore.this.activity, "取消HMS Core升级或组件升级", Toast.LENGTH_LONG).show();
                        // Re-runs the whole init with the same activity and WebView, so each
                        // cancelled upgrade starts another init attempt.
                        HuaweiCore.this.huaweiInit(HuaweiCore.this.activity, HuaweiCore.this.webView);
                    } else {
                        LogUtils.d(TAG, "其他错误码:" + statusCode);
                    }
                }
            }
        });

    }

    /**
     * 版本升级检测
     */
    public void huaweiCheckUpdate(Context context) {
        // The same context is given both to the update client and to the UpdateCallBack that
        // receives the check result.
        JosApps.getAppUpdateClient(context).checkAppUpdate(context, new UpdateCallBack(context));
    }


    public void huaweiLogin(final MainActivity mActivity, final WebView webView) {

        // Silent sign-in completes without UI when the account has already authorized the game; on
        // failure the listener below shows the sign-in screen.
        Task<AuthAccount> authAccountTask = AccountAuthManager.getService(mActivity, getHuaweiIdParams()).silentSignIn();
        //静默登录成功会返回华为帐号信息
        authAccountTask.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                LogUtils.d(TAG, "Authentication succeeded.");
                LogUtils.d(TAG, "display:" + authAccount.getDisplayName());

                // The player is fetched only after authentication succeeds, as getGamePlayer
                // requires.
                getGamePlayer(mActivity,webView); //调用华为登录成功的接口后，需要调用getplayer 获得获取玩家openid
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    LogUtils.d(TAG, "signIn failed:" + apiException.getStatusCode());
                    LogUtils.d(TAG, "start getSignInIntent");

                    //拉起华为登录界面接口
                    Intent intent = AccountAuthManager.getService(mActivity, getHuaweiIdParams()).getSignInIntent();

                    // In this path getGamePlayer is not called here; any further step happens
                    // wherever the activity handles the SIGN_IN_INTENT result.
                    mActivity.startActivityForResult(intent, SIGN_IN_INTENT);

                }
            }
        });
    }

    /**
     * 配置华为登录接口参数
     *
     * @return 登录授权参数
     */
    public AccountAuthParams getHuaweiIdParams() {
        // Builds a new params object on each call from the default game sign-in parameters, so
        // silent sign-in and the sign-in intent use the same settings.
        AccountAuthParamsHelper authParamsHelper = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        return authParamsHelper.createParams();
    }


    /**
     * 调用华为登录接口成功后获得用户信息的接口，该接口只有在华为登录成功后才能调用
     *
     * @param mActivity
     * @param webView
     */
    public void getGamePlayer(final MainActivity mActivity, final WebView webView) {
        // Needs a signed-in account; its failure handler below re-runs huaweiInit for two specific
        // status codes.
        Task<Player> getPlayerTask = Games.getPlayersClient(mActivity).getGamePlayer();
        getPlayerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                String displayName = player.getDisplayName(); //登录的华为账号的昵称
                String unionId = player.getUnionId();
                String openId = player.getOpenId(); //玩家唯一ID
                // Stored before the JDCore login so role submission and game events become
                // available once the player is known.
                playerId = openId;
                //华为游戏接入的openid和其他游戏来源融合时需要加上前缀。下面前缀我们加hw

                LogUtils.d(TAG, "displayName:" + displayName);
                LogUtils.d(TAG, "unionId:" + unionId);
                LogUtils.d(TAG, "openId:" + openId);

                // The prefixed and raw ids both go to fxLogin; for example an openId of "123"
                // gives "hw123" and "123".
                String newOpenId = "hw" + openId;

                JDCore.getInstance().fxLogin(mActivity, newOpenId, openId, webView);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                //必须登录成功后才能获取用户信息，失败时重新初始化
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // Status codes 7400 and 7018 both restart huaweiInit; every other code, and
                    // any non-ApiException failure, is ignored.
                    if (7400 == apiException.getStatusCode()) {
                        huaweiInit(mActivity, webView);
                    } else if (7018 == apiException.getStatusCode()) {
                        huaweiInit(mActivity, webView);
                    }

                }
            }
        });
    }

    /**
     * 华为支付
     *
     * @param activity 上下文环境
     * @param entity   支付实体类
     */
    public void huaweiPay(final Activity activity, final PayEntity entity, String orderNo,final WebView view) {

        PurchaseIntentReq req = new PurchaseIntentReq();
        // 设置您应用中商品对应的商品ID
        req.setProductId(entity.getProductID());
        // 0：消耗型商品
        req.setPriceType(0);
        // 开发者透传参数，此处为空
        req.setDeveloperPayload("");
        // 发送IAP商品交易请求，页面将会跳转到聚合收银台
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        // The checkout is launched from this success callback, not from the request itself.
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // Without a resolution the checkout is never opened and nothing else happens.
                if (status.hasResolution()) {
                    // payType 1 is written before the checkout starts so the value is already
                    // stored when the purchase result comes back; checkOrder may later replace it
                    // with 2.
                    try {
                        //记录支付类型
                        SPUtils.getInstance(activity).put("payType",1);

                        // 拉起IAP收银台
                        status.startResolutionForResult(activity, 6666);
                    } catch (IntentSender.SendIntentException exp) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }

    /**
     * 补单接口
     */
    public void budan(final Activity activity) {
        // 创建OwnedPurchasesReq对象，向IAP请求用户已完成但尚未发货的订单
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // 0：消耗型商品
        req.setPriceType(0);
        // Asks IAP for consumable purchases the user has paid for, which budan then hands back to
        // the backend one by one.
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // 获取已经付费的商品详细信息列表
                if (result == null || result.getInAppPurchaseDataList() == null) {
                    // 没有未发货的商品
                    return;
                }
                // 遍历已经付费的商品详细信息列表，获取未发货的商品并进行发货处理
                for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                    // 获取第i个付费的商品详细信息
                    String purchaseData = result.getInAppPurchaseDataList().get(i);

                    // One backend request per purchase entry; each entry is a JSON string that
                    // checkOrder parses.
                    checkOrder(activity,purchaseData);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }


    /**
     * 补单接口
     *
     * @param activity
     * @param purchaseData
     */
    public void checkOrder(final Activity activity, String purchaseData) {
        // A single stored order number is sent with every purchase checked in the loop;
        // String.valueOf turns a null value into the text "null".
        String order_no = SPUtils.getInstance(activity).getString("order_no");
        try {
            JSONObject object = new JSONObject(purchaseData);
            // Each value is URL-encoded so characters such as '+', '/' or '=' in the token reach
            // the backend intact; for example "a+b" becomes "a%2Bb".
            String purchaseToken = URLEncoder.encode(object.getString("purchaseToken"), "UTF-8");
            String productId = URLEncoder.encode(object.getString("productId"), "UTF-8");
            String orderNo = URLEncoder.encode(String.valueOf(order_no), "UTF-8");
            // Asynchronous GET request; accountFlag is always sent as 0, and the result is handled
            // in the callback below.
            HttpUtils.doGetAsyn(activity,"http://api.sdk-backend.example/notifys/hwhmsnotify.php?purchaseToken="+purchaseToken+"&productId="+productId+"&accountFlag=0&order_no="+orderNo,new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // A null response leaves payType unchanged.
                    if (result == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a code of 1 sets payType to 2; any other code leaves it as it was,
                        // and a missing "code" key throws JSONException, which is caught below.
                        if (jsonObject.getInt("code") == 1) {

                            //已补单，支付回调回不调用计费
                            SPUtils.getInstance(activity).put("payType",2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 角色信息提交
     *
     * @param activity 上下文
     * @param entity   角色信息
     */
    public void submitRoleInfo(Activity activity, RoleEntity entity,WebView webView) {
        // Role data can only be saved once getGamePlayer has set playerId.
        if (TextUtils.isEmpty(playerId)) {
            LogUtils.d(TAG, "GetCurrentPlayer first.");
            return;
        }
        PlayersClient client = Games.getPlayersClient(activity);
// 构造AppPlayerInfo对象
        AppPlayerInfo playerInfo = new AppPlayerInfo();
        // The area is a fixed string, not taken from the entity; rank, role and the server name
        // come from the RoleEntity.
        playerInfo.area = "20";
        playerInfo.rank = entity.getRoleLevel();
        playerInfo.role = entity.getRoleName() ;//游戏中角色名字
        playerInfo.sociaty = entity.getServerName();//服务器名字
        playerInfo.playerId = playerId;

        Task<Void> task = client.savePlayerInfo(playerInfo);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
               LogUtils.d(TAG,"save player info successfully ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    LogUtils.d(TAG, "rtnCode:" + apiException.getStatusCode());
                }
            }
        });
    }

    /**
     * 退出提示框
     *
     * @param mActivity 上下文
     */
    public void exit(final Activity mActivity) {
        // finish() on confirm closes only this activity; cancel does nothing but dismiss the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("确定要退出游戏么？");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // With cancelling turned off, the back key and outside taps do not dismiss the dialog;
        // only the two buttons do.
        builder.setCancelable(false);
        builder.create().show();

    }

    public void huaweiGameBegin(Activity activity) {
        if (TextUtils.isEmpty(playerId)) {
            LogUtils.d(TAG, "GetCurrentPlayer first.");
            return;
        }
        // A new random trace id is made for each game-begin event.
        String traceId = UUID.randomUUID().toString();
        PlayersClient client = Games.getPlayersClient(activity);
        Task<String> task = client.submitPlayerEvent(playerId, traceId, "GAMEBEGIN");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    LogUtils.d(TAG, "jsonRequest is null");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The transactionId is kept for huaweiGameEnd; if parsing fails, sessionId
                    // keeps any earlier value.
                    sessionId = jsonObject.getString("transactionId");
                } catch (JSONException e) {

                    LogUtils.d(TAG, "parse jsonArray meet json exception");
                    return;
                }
                LogUtils.d(TAG, "submitPlayerEvent traceId: " + result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    LogUtils.d(TAG, "rtnCode:" + apiException.getStatusCode());
                }
            }
        });
    }

    //结束游戏后再提交数据
    public void huaweiGameEnd(Activity activity){
        if (TextUtils.isEmpty(playerId)) {
            LogUtils.d(TAG, "GetCurrentPlayer first.");
            return;
        }
        // An end event is sent only after a begin event has returned a transactionId.
        if (TextUtils.isEmpty(sessionId)) {
            LogUtils.d(TAG, "SessionId is empty.");
            return;
        }
        PlayersClient client = Games.getPlayersClient(activity);
        // The stored sessionId goes in the same argument position as the begin event's trace id,
        // linking the two events.
        Task<String> task = client.submitPlayerEvent(playerId, sessionId, "GAMEEND");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d(TAG, "submitPlayerEvent traceId: " + s);
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            LogUtils.d(TAG, "rtnCode:" + apiException.getStatusCode());
                        }
                    }
                });
    }

}
