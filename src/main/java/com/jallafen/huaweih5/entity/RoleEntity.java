/*
 * Holds one role report from the game page, read through getters; toString renders all six fields.
 */
package com.jallafen.huaweih5.entity;

/**
 * 角色信息，由网页的data解析而来；event 1创建 2登录 3升级 4改名
 */
public class RoleEntity {
    private int event;
    private String roleID;
    private String roleName;
    /**
     * The level and the IDs are kept as text in the form the page sends them, for example
     * roleLevel "3".
     */
    private String roleLevel;
    private String serverID;
    private String serverName;

    public int getEvent() {
        return event;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes without escaping, so a null field shows as
        // 'null'.
        return "RoleEntity{event=" + event + ", roleID='" + roleID + "', roleName='" + roleName
                + "', roleLevel='" + roleLevel + "', serverID='" + serverID + "', serverName='" + serverName + "'}";
    }
}
