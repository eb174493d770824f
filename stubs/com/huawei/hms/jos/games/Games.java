// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.jos.games;

import android.app.Activity;
import android.util.Log;

public class Games {

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static BuoyClient getBuoyClient(Activity activity) {
        return new BuoyClient();
    }

    /** The floating buoy; it only logs, as there is no HMS window here. */
    public static class BuoyClient {
        public void showFloatWindow() {
            Log.d("HMS", "buoy shown");
        }

        public void hideFloatWindow() {
            Log.d("HMS", "buoy hidden");
        }
    }
}
