package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * The answer to a ticket request; msg is shown to the user.
 */
public class TicketResult {
    private String msg;

    public TicketResult(JSONObject o) {
        // optString turns a missing "msg" into "", so getMsg never returns null.
        msg = o.optString("msg");
    }

    public String getMsg() {
        return msg;
    }
}
