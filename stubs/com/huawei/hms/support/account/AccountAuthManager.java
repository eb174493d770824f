// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

/** The device's HUAWEI ID is the system property hms.account; without it nobody is signed in. */
public class AccountAuthManager {
    public static final String ACCOUNT_PROPERTY = "hms.account";

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static class AccountAuthService {
        public Task<AuthAccount> silentSignIn() {
            String account = System.getProperty(ACCOUNT_PROPERTY);
            if (TextUtils.isEmpty(account)) {
                return Task.forException(new ApiException(new Status(ApiException.SIGN_IN_REQUIRED)));
            }
            return Task.forResult(new AuthAccount(account));
        }

        /** The sign-in screen; it answers with the extra HUAWEIID_SIGNIN_RESULT. */
        public Intent getSignInIntent() {
            return new Intent("com.huawei.hms.account.SIGN_IN");
        }
    }
}
