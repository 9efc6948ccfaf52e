/*
 * Turns the "list" array of a coupon answer into CouponBaseBean objects in the order sent. A
 * missing or non-array "list" leaves an empty list, so getList never returns null.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons the user owns (getCoupons).
 */
public class CouponOwnedInfo {
    private List<CouponBaseBean> list;

    public CouponOwnedInfo(JSONObject o) {
        list = new ArrayList<>();
        JSONArray listArray = o.optJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                list.add(new CouponBaseBean(listArray.optJSONObject(i)));
            }
        }
    }

    public List<CouponBaseBean> getList() {
        return list;
    }
}
