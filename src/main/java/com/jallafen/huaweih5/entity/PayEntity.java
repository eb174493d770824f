/*
 * Holds the pay data sent by the game page and has getters only. The keys of that data match these
 * field names, as in BridgeTest's productID "gem60" and money 600.
 */
package com.jallafen.huaweih5.entity;

/**
 * 支付参数，由网页的data解析而来；money单位为分
 */
public class PayEntity {
    private String productID;
    /**
     * The 600 in BridgeTest therefore means 6.00 yuan.
     */
    private int money;
    private String gorder;
    private String roleName;
    private String productDesc;
    private String notifyUrl;
    private String extension;

    public String getProductID() {
        return productID;
    }

    public int getMoney() {
        return money;
    }

    public String getGorder() {
        return gorder;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getExtension() {
        return extension;
    }
}
