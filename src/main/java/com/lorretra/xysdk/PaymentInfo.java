/*
 * Mutable holder of one purchase: the product, its amount, the player's role and server, and
 * free-form fields the game passes through. XYSDK.pay stores this very object in
 * SdkConfig.paymentInfo, not a copy, before it opens the payment page. Setter calls made on it
 * after pay are therefore visible to anything that reads SdkConfig.paymentInfo. No setter
 * validates its input, so String fields that are never set stay null.
 */
package com.lorretra.xysdk;

/**
 * What the game pays for. Amounts are in cents.
 */
public class PaymentInfo {
    private String productName;
    private String tradeno;
    private String productBody;
    private int balance;
    private String roleId;
    private String serverId;
    private String serverName;
    /**
     * roleLevel and vipLevel are strings rather than numbers, so no range or numeric format is
     * checked here.
     */
    private String roleLevel;
    private String roleName;
    private String vipLevel;
    /**
     * customInfo and customAppId are stored exactly as given, with no length or format check.
     */
    private String customInfo;
    /**
     * Whole cents in an int. It is 0 when never set, and nothing here rejects zero or negative
     * values; 600 means 6.00.
     */
    private int amount;
    private String customAppId;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public String getProductBody() {
        return productBody;
    }

    public void setProductBody(String productBody) {
        this.productBody = productBody;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCustomAppId() {
        return customAppId;
    }

    public void setCustomAppId(String customAppId) {
        this.customAppId = customAppId;
    }
}
