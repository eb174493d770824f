/*
 * Receives the result of an app update check as an Intent, logs its status and failure fields,
 * and, when the Intent carries an ApkUpgradeInfo, shows the update dialog through the JOS app
 * update client. The Context is held only weakly, so a pending check does not keep an activity
 * alive; if it has been collected, the dialog is skipped. When a compulsory update was cancelled,
 * the process ends. The market and store callbacks do nothing.
 */
package com.jallafen.huaweih5;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class UpdateCallBack implements CheckUpdateCallBack {

    private static final String TAG = "JDSDK";
    private WeakReference<Context> mContextWeakReference;

    public UpdateCallBack(Context activity) {
        mContextWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onUpdateInfo(Intent intent) {
        if (intent != null) {
            // -99 is the fallback that gets logged when the Intent lacks the extra.
            int status = intent.getIntExtra("status",-99);
            LogUtils.d(TAG,"check update status is:" + status);
            int rtnCode = intent.getIntExtra("failcause",-99);
            String rtnMessage = intent.getStringExtra("failreason");
            // true when the user cancelled a compulsory update
            boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel",false);
            LogUtils.d(TAG,"rtnCode = " + rtnCode + "rtnMessage = " + rtnMessage);
            Serializable info = intent.getSerializableExtra("updatesdk_update_info");
            // instanceof is also false for null, so an Intent without update info skips the
            // dialog.
            if(info instanceof ApkUpgradeInfo) {
                // a new version is available: show the update dialog
                Context mContext = mContextWeakReference.get();
                if(mContext != null) {
                    JosApps.getAppUpdateClient(mContext).showUpdateDialog(mContext,(ApkUpgradeInfo)info,false);
                }
                LogUtils.d(TAG,"check update success and there is a new update");
            }
            LogUtils.d(TAG,"check update isExit=" + isExit);
            if(isExit) {
                // This check runs after the dialog branch, so a cancelled compulsory update ends
                // the process with code 0 whether or not a dialog was shown.
                System.exit(0);
            }
        }
    }

    @Override
    public void onMarketInstallInfo(Intent intent) {

    }

    @Override
    public void onMarketStoreError(int i) {

    }

    @Override
    public void onUpdateStoreError(int i) {

    }
}
