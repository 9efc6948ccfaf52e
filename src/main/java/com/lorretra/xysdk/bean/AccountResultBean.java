package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * The account info the server returns (getAccountInfo). Balance in cents.
 */
public class AccountResultBean {
    private String viplevel;
    private int balance;

    public AccountResultBean(JSONObject o) {
        viplevel = o.optString("viplevel");
        balance = o.optInt("balance");
    }

    public String getViplevel() {
        return viplevel;
    }

    public int getBalance() {
        return balance;
    }
}
