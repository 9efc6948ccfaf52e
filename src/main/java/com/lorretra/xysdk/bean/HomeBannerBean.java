/*
 * Reads the "list" array into BannerInfo objects in the order sent. A missing array leaves an
 * empty list, so getList never returns null.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners of the user center.
 */
public class HomeBannerBean {
    private List<BannerInfo> list;

    public HomeBannerBean(JSONObject o) {
        list = new ArrayList<>();
        JSONArray listArray = o.optJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                list.add(new BannerInfo(listArray.optJSONObject(i)));
            }
        }
    }

    public List<BannerInfo> getList() {
        return list;
    }

    /** type is "product" or "activity". */
    public static class BannerInfo {
        private String type;
        private String linkurl;
        private String imageurl;

        /**
         * Values are kept as sent: a missing key gives an empty string, and type is not checked
         * against its two expected values, so callers must handle anything else.
         */
        public BannerInfo(JSONObject o) {
            type = o.optString("type");
            // linkurl and imageurl are not checked to be valid addresses.
            linkurl = o.optString("linkurl");
            imageurl = o.optString("imageurl");
        }

        public String getType() {
            return type;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public String getImageurl() {
            return imageurl;
        }
    }
}
