/*
 * Registers the Application object with HMS in onCreate, before any activity starts.
 */
package com.jallafen.huaweih5;

import android.app.Application;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

/*
* 华为服务需要，在application中设置Application
*
* */
public class JDApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HuaweiMobileServicesUtil.setApplication(this);
    }
}
