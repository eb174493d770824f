// Stand-in for HMS (Huawei Mobile Services), which no reachable registry serves: only the members this app calls.
package com.huawei.hms.jos.games.player;

public class Player {
    private final String displayName;
    private final String openId;
    private final String unionId;

    public Player(String displayName, String openId, String unionId) {
        this.displayName = displayName;
        this.openId = openId;
        this.unionId = unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }
}
