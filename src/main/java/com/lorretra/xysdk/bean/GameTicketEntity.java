/*
 * Only wraps Bean, which reads one ticket from a JSON object. Every value is stored as a string,
 * numbers and dates included.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * The tickets of a game.
 */
public class GameTicketEntity {
    public static class Bean {
        private String name;
        private String ticketid;
        private String gameName;
        private String action;
        /**
         * startdate and enddate are kept as the raw strings sent, in whatever format they arrive;
         * no comparison against the current time is made here.
         */
        private String startdate;
        private String enddate;
        private String demand;
        private String got;
        private String appcondition;
        private String count;
        private String icUrl;

        /**
         * A missing key becomes an empty string, so a caller that parses count or got must handle
         * "" as well as digits.
         */
        public Bean(JSONObject o) {
            name = o.optString("name");
            ticketid = o.optString("ticketid");
            // Keys are read exactly as spelled, e.g. "gameName" and "icUrl". A key renamed on the
            // server leaves the field empty rather than raising an error.
            gameName = o.optString("gameName");
            action = o.optString("action");
            startdate = o.optString("startdate");
            enddate = o.optString("enddate");
            demand = o.optString("demand");
            got = o.optString("got");
            appcondition = o.optString("appcondition");
            count = o.optString("count");
            icUrl = o.optString("icUrl");
        }

        public String getName() {
            return name;
        }

        public String getTicketid() {
            return ticketid;
        }

        public String getGameName() {
            return gameName;
        }

        public String getAction() {
            return action;
        }

        public String getStartdate() {
            return startdate;
        }

        public String getEnddate() {
            return enddate;
        }

        public String getDemand() {
            return demand;
        }

        public String getGot() {
            return got;
        }

        public String getAppcondition() {
            return appcondition;
        }

        public String getCount() {
            return count;
        }

        public String getIcUrl() {
            return icUrl;
        }
    }
}
