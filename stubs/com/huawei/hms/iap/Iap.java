// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class Iap {
    /** Purchases paid but not yet delivered, as purchase data JSON; none unless a test adds one. */
    public static final List<String> OWNED_PURCHASES = new ArrayList<>();

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }

    public static class IapClient {
        private final Activity activity;

        IapClient(Activity activity) {
            this.activity = activity;
        }

        /** Its status's resolution opens the cashier for the product. */
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            Intent cashier = new Intent(activity, CashierActivity.class).putExtra("productId", req.getProductId());
            return Task.forResult(new PurchaseIntentResult(new Status(0, cashier)));
        }

        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return Task.forResult(new OwnedPurchasesResult(new ArrayList<>(OWNED_PURCHASES)));
        }

        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData"));
        }
    }
}
