// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.jos.games;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The player is the device's HUAWEI ID (see AccountAuthManager); what is reported is logged under the tag HMS. */
public class PlayersClient {

    public Task<Player> getGamePlayer() {
        String account = System.getProperty(AccountAuthManager.ACCOUNT_PROPERTY);
        if (TextUtils.isEmpty(account)) {
            return Task.forException(new ApiException(new Status(ApiException.SIGN_IN_REQUIRED)));
        }
        String unionId = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString();
        return Task.forResult(new Player(account, account, unionId));
    }

    public Task<Void> savePlayerInfo(AppPlayerInfo info) {
        Log.d("HMS", "savePlayerInfo playerId=" + info.playerId + " role=" + info.role + " rank=" + info.rank
                + " sociaty=" + info.sociaty + " area=" + info.area);
        return Task.forResult(null);
    }

    /** GAMEBEGIN opens a new transaction; any later event answers with the transaction it was given. */
    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        String transactionId = "GAMEBEGIN".equals(eventType) ? UUID.randomUUID().toString() : eventId;
        Log.d("HMS", "submitPlayerEvent " + eventType + " playerId=" + playerId + " transactionId=" + transactionId);
        return Task.forResult("{\"transactionId\":\"" + transactionId + "\"}");
    }
}
