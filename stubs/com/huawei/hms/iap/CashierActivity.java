// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** The cashier: nothing can be paid here, so it answers at once that the user cancelled (60000). */
public class CashierActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HMS", "cashier for product " + getIntent().getStringExtra("productId") + ": not paid");
        setResult(RESULT_CANCELED, new Intent().putExtra("returnCode", 60000));
        finish();
    }
}
