// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
    /** The code of a call that needs a signed-in HUAWEI ID when the device has none. */
    public static final int SIGN_IN_REQUIRED = 2001;
    private final Status status;

    public ApiException(Status status) {
        super("HMS status " + status.getStatusCode());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
