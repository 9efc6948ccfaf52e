/*
 * Reads one bill row from JSON and keeps every value as a string, so amount shows exactly as sent.
 * Missing keys give empty strings.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * One payment bill. amount is the shown amount in yuan, e.g. "6.00"; info may be empty.
 */
public class PayBillBean {
    private String title;
    private String date;
    /**
     * Stored as text with no conversion to cents, so "6.00" cannot be compared or summed without
     * parsing it first.
     */
    private String amount;
    private String orderNumber;
    private String channel;
    private String info;

    public PayBillBean(JSONObject o) {
        title = o.optString("title");
        date = o.optString("date");
        amount = o.optString("amount");
        orderNumber = o.optString("orderNumber");
        channel = o.optString("channel");
        info = o.optString("info");
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getChannel() {
        return channel;
    }

    public String getInfo() {
        return info;
    }
}
