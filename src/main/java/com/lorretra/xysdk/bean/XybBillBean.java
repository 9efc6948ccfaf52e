/*
 * Parses one bill entry of a server answer, reading its text fields with optString so absent keys
 * become empty strings, plus a list of Detail entries, each holding an order number and an id.
 * AccountApi.getXybBills builds one of these for each element of the answer's "list" array.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One bill of the SDK coin (星云币). totalAmount is the shown amount, "-" first when spent; info may be empty.
 */
public class XybBillBean {
    private String totalAmount;
    private String subject;
    private String billCategory;
    private String date;
    private List<Detail> lstDetails;
    private String info;

    public XybBillBean(JSONObject o) {
        // Kept as text rather than a number, so the leading "-" of a spent amount reaches the page
        // as sent.
        totalAmount = o.optString("totalAmount");
        subject = o.optString("subject");
        billCategory = o.optString("billCategory");
        date = o.optString("date");
        // Created before the array is read, so a missing or non-array "lstDetails" yields an empty
        // list, never null.
        lstDetails = new ArrayList<>();
        JSONArray lstDetailsArray = o.optJSONArray("lstDetails");
        if (lstDetailsArray != null) {
            for (int i = 0; i < lstDetailsArray.length(); i++) {
                lstDetails.add(new Detail(lstDetailsArray.optJSONObject(i)));
            }
        }
        // Read independently of the details, so an absent key gives an empty string whatever the
        // list held.
        info = o.optString("info");
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getSubject() {
        return subject;
    }

    public String getBillCategory() {
        return billCategory;
    }

    public String getDate() {
        return date;
    }

    public List<Detail> getLstDetails() {
        return lstDetails;
    }

    public String getInfo() {
        return info;
    }

    public static class Detail {
        private String orderNumber;
        private String xybId;

        public Detail(JSONObject o) {
            orderNumber = o.optString("orderNumber");
            xybId = o.optString("xybId");
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getXybId() {
            return xybId;
        }
    }
}
