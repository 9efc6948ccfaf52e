/*
 * Reads three values of the user's VIP standing. viplevel stays a string and becomes "" when its
 * key is missing; the two int fields fall back to 0.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * The VIP level and monthly rebate of the user (getLevelInfo).
 */
public class LevelResultBean {
    private String viplevel;
    private int monthRebateState;
    private int monthRebateRatio;

    public LevelResultBean(JSONObject o) {
        viplevel = o.optString("viplevel");
        monthRebateState = o.optInt("monthRebateState");
        monthRebateRatio = o.optInt("monthRebateRatio");
    }

    public String getViplevel() {
        return viplevel;
    }

    public int getMonthRebateState() {
        return monthRebateState;
    }

    public int getMonthRebateRatio() {
        return monthRebateRatio;
    }
}
