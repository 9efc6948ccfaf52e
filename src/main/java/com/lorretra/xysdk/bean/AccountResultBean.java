package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * The account info the server returns (getAccountInfo). Balance in cents.
 */
public class AccountResultBean {
    private String username;
    private String phone;
    private String account;
    private String viplevel;
    private int balance;

    public AccountResultBean(JSONObject o) {
        username = o.optString("username");
        phone = o.optString("phone");
        account = o.optString("account");
        viplevel = o.optString("viplevel");
        balance = o.optInt("balance");
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccount() {
        return account;
    }

    public String getViplevel() {
        return viplevel;
    }

    public int getBalance() {
        return balance;
    }
}
