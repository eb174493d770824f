/*
 * Hosts the H5 game in a WebView and passes requests between the page and the SDK. On first launch
 * a bottom popup asks the user to agree to the user and privacy terms; agreeing stores flag 2 and
 * sets up the WebView, and refusing kills the process. After setup, the page calls
 * native.sendMessage with a JSON code that sends the request to HuaweiCore (init, login, role
 * report, purchase check) or to JDCore (order creation, role report). Huawei sign-in and payment
 * results return through onActivityResult, and lifecycle callbacks start and end the HuaweiCore
 * game session and show or hide the HMS floating window.
 */
package com.jallafen.huaweih5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ContextUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.huaweih5.entity.PayEntity;
import com.jallafen.huaweih5.entity.RoleEntity;
import com.jallafen.huaweih5.utils.TextClick;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String TAG = "JDSDK";
    private WebView wvTask;
    private PopupWindow popupWindow;
    private LinearLayout loadingLayout;
    /**
     * The base address ends with &, so initView can append more query parameters directly.
     */
    private String url = "https://h5.game-server.example/game/biguo/game2.php?channelId=9035&";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.activity_main);
        initView();
    }


    /**
     * 初始化view
     */
    private void initView(){

        wvTask = findViewById(R.id.wv_task);
        loadingLayout = findViewById(R.id.loding_layout);

        // flag defaults to 1 when it is unset; only 2, written when the user agrees, sets up the
        // WebView, and with any other value this method only looks up the two views.
        if(SPUtils.getInstance(MainActivity.this).getInt("flag",1)==2){ //同意过隐私协议
            loadingLayout.setVisibility(View.GONE); //加载图
            wvTask.setVisibility(View.VISIBLE);

            String JDAppId = ParameterUtils.getMetaData(this, "JDAppId");
            String JDChannelId = ParameterUtils.getMetaData(this, "JDChannelId");
            // JavaScript must be on for the game page and for the native bridge; DOM storage lets
            // the page use localStorage.
            wvTask.getSettings().setJavaScriptEnabled(true);
            wvTask.getSettings().setDomStorageEnabled(true);
            wvTask.getSettings().setSupportZoom(true);
            wvTask.getSettings().setBuiltInZoomControls(true);
            wvTask.getSettings().setDisplayZoomControls(true);
            wvTask.getSettings().setBlockNetworkImage(false);
            wvTask.getSettings().setLoadsImagesAutomatically(true);
            wvTask.getSettings().setDefaultTextEncodingName("utf-8");

            String uuid = ContextUtils.getUUID();
            // With meta-data values 10 and 20 the URL ends in
            // &jdGameId=10&packageId=20&deviceId=<uuid>&sdkType=android; none of these values is
            // URL-encoded.
            String webUrl = url + "jdGameId=" + JDAppId + "&packageId=" + JDChannelId + "&deviceId=" + uuid +"&sdkType=android";
            LogUtils.d(TAG, "游戏url：" + webUrl);
            wvTask.loadUrl(webUrl);
            wvTask.setWebViewClient(new WebViewClient(){
                @Override
                public boolean  shouldOverrideUrlLoading (WebView view, String url){
                    view.loadUrl(url);
                    return true;

                }
            });
            addJavascriptInterface(wvTask); //和cp交互
        }
    }

    public void addJavascriptInterface(final WebView webView){
        webView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void sendMessage(String json){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    switch (code){
                        case 1:
                            // 初始化
                            HuaweiCore.getInstance().huaweiCheckUpdate(MainActivity.this); //检测更新
                            HuaweiCore.getInstance().huaweiInit(MainActivity.this,wvTask);
                            break;
                        case 2:
                            //登录
                            HuaweiCore.getInstance().huaweiLogin(MainActivity.this,wvTask);
                            break;
                        case 3:
                            //支付
                            PayEntity payEntity = new Gson().fromJson((jsonObject.getJSONObject("data")).toString(), PayEntity.class);
                            // When payType is 1, HuaweiCore.budan runs instead, so this payment
                            // request creates no order and payEntity goes unused.
                            if(SPUtils.getInstance(MainActivity.this).getInt("payType")==1){ //补单
                                //检查未发货商品
                                HuaweiCore.getInstance().budan(MainActivity.this);
                            }else {
                                //创建订单
                                JDCore.getInstance().createOrder(MainActivity.this,payEntity,webView);
                            }
                            break;
                        case 4:
                            //角色信息上传
                            RoleEntity roleEntity = new Gson().fromJson((jsonObject.getJSONObject("data")).toString(), RoleEntity.class);
                            //上报华为
                            HuaweiCore.getInstance().submitRoleInfo(MainActivity.this,roleEntity,webView);
                            //上报自有服务器
                            JDCore.getInstance().submitRoleInfo(MainActivity.this,roleEntity,webView);
                            break;
                        default:
                            LogUtils.d(TAG, "default：" + jsonObject.toString());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },"native");
    }


    //onActivityResult是接华为的
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult requestCode：" + requestCode);
        // The sign-in JSON in the HUAWEIID_SIGNIN_RESULT extra is parsed into a
        // HuaweiIdAuthResult. Status 0 fetches the player through HuaweiCore.getGamePlayer, status
        // 2012 opens JDCore.againLogin, and any other status is only logged.
        if (requestCode == HuaweiCore.SIGN_IN_INTENT) {
            // A null intent or an empty extra ends with a log line only; the page gets no result.
            if (data == null) {
                LogUtils.d(TAG,"signIn intent is null");
                return;
            }
            String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
            if (TextUtils.isEmpty(jsonSignInResult)) {
                LogUtils.d(TAG,"signIn result is empty");
                return;
            }
            try {
                HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
                if (0 == signInResult.getStatus().getStatusCode()) {
                    LogUtils.d(TAG,"signIn success");
                    HuaweiCore.getInstance().getGamePlayer(this,wvTask);//获取用户信息
                } else {
                    LogUtils.d(TAG, "signIn failed: " + signInResult.getStatus().getStatusCode());
                    if(signInResult.getStatus().getStatusCode()==2012){
                        JDCore.getInstance().againLogin(this,wvTask);
                    }
                }
            } catch (JSONException e) {
                LogUtils.d(TAG,"Failed to convert json from signInResult.");
            }
        }
        //onActivityResult是接华为的
        else if (requestCode == 6666) { // 华为支付请求码
            if (data == null) {
                LogUtils.d(TAG,"data is null");
                return;
            }

            // The HMS IAP client parses the result intent into a PurchaseResultInfo, and its
            // return code selects the branch.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(MainActivity.this).parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()) {
                case 0 :
                    LogUtils.d(TAG, "支付成功");
                    // Success sets payType back to 2 and passes the purchase data string to
                    // HuaweiCore.checkOrder.
                    SPUtils.getInstance(MainActivity.this).put("payType",2); //正常支付
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    HuaweiCore.getInstance().checkOrder(this,inAppPurchaseData);
                    break;
                // These three codes leave payType unchanged and run HuaweiCore.budan.
                case -1 :
                case 1 :
                case 60051 :
                    LogUtils.d(TAG, "检查是否存在未发货商品");
                    HuaweiCore.getInstance().budan(this);
                    break;
                case 60000 :
                    LogUtils.d(TAG, "用户取消");
                    // Cancel and every unlisted code also set payType to 2, without a budan run.
                    SPUtils.getInstance(MainActivity.this).put("payType",2); //正常支付
                    break;
                default :
                    LogUtils.d(TAG, "支付错误："+purchaseResultInfo.getReturnCode());
                    SPUtils.getInstance(MainActivity.this).put("payType",2); //正常支付
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // huaweiGameBegin and huaweiGameEnd pair with onStart and onStop, so they run each time
        // the activity becomes visible or hidden.
        HuaweiCore.getInstance().huaweiGameBegin(this);
        LogUtils.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        HuaweiCore.getInstance().huaweiGameEnd(this);
        LogUtils.d(TAG,"onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The HMS floating window shows only while the activity is resumed; onPause hides it
        // again.
        Games.getBuoyClient(MainActivity.this).showFloatWindow();
        LogUtils.d(TAG,"onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Games.getBuoyClient(MainActivity.this).hideFloatWindow();
        LogUtils.d(TAG,"onPause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HuaweiCore.getInstance().exit(this);
            // The key is not passed to super, so the default handling, which would finish the
            // activity, does not run; leaving goes through HuaweiCore.exit.
            return false; //返回false 返回键无效
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Runs in onCreate before setContentView. LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content
     * draw under the status bar while the insets stay the same.
     */
    protected void setStatusBarTransparent() {
        Window window = getWindow();
        //布局延伸到状态栏下
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // From API 28, SHORT_EDGES lets the window extend into a display cutout on the short edges
        // of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // flag defaults to 1, so until the user agrees, the agreement popup opens each time the
        // window gains focus; once flag is 2, nothing is shown.
        int flag = SPUtils.getInstance(MainActivity.this).getInt("flag",1);

        if (hasFocus) {
            if(flag==1){
                initPopWindow(MainActivity.this);
            }
        }
    }


    /**
     * Both popup buttons share this listener. Agree stores flag 2 before calling initView, because
     * initView sets up the WebView only when flag is 2; any other view, here tv_refuse, ends the
     * process.
     */
    View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.tv_agree){
                LogUtils.d(TAG,"开始初始化sdk");
                SPUtils.getInstance(MainActivity.this).put("flag",2);
                initView();
                popupWindow.dismiss();
            }else {
                android.os.Process.killProcess(android.os.Process.myPid());    //结束进程
            }
        }
    };

    /**
     * Builds the agreement popup at full width and content height, shows it at the bottom, and
     * makes it focusable so it takes input while open.
     */
    private void initPopWindow(Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.jd_user_agreement_popup, null, false);
        TextView tvXieyi = contentView.findViewById(R.id.tv_xieyi);
        TextView tvAgree = contentView.findViewById(R.id.tv_agree);
        TextView tvRefuse = contentView.findViewById(R.id.tv_refuse);
        tvAgree.setOnClickListener(onClickListener);
        tvRefuse.setOnClickListener(onClickListener);

        //第一个参数contentView     第二个参数width      第三个参数height
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //获取根布局
        View activityView = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        //第一个参数是parent，第二个参数为弹出窗口的重力对齐方式，第三四个参数是相对于重力对齐的位置偏移量
        popupWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);

        String mContent = getResources().getString(R.string.jd_user_xieyi);
        SpannableStringBuilder builder = new SpannableStringBuilder(mContent);
        TextClick userAgreementSpan = new TextClick(context,true,contentView);
        TextClick privacyAgreementSpan = new TextClick(context,false,contentView);
        // Offsets 42–48 and 49–55 are character positions in the jd_user_xieyi text, with the
        // first span built with true and the second with false; if the string is shorter than 55
        // characters, setSpan throws.
        builder.setSpan(userAgreementSpan, 42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击部分
        builder.setSpan(privacyAgreementSpan, 49, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置点击部分

        //设置事件
        tvXieyi.setMovementMethod(LinkMovementMethod.getInstance());
        tvXieyi.setText(builder);
    }
}
