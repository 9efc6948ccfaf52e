/*
 * Reads two flags and the "stages" array of the rebate answer. optBoolean turns a missing flag
 * into false, and a missing array leaves an empty stage list in the order sent.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge rebate: the stages (amounts in cents, ratio in percent) and whether the festival rebate is off.
 */
public class RebateResultBean {
    private boolean userFirstPaid;
    private boolean festivalRebateInvalid;
    private List<Stage> stages;

    public RebateResultBean(JSONObject o) {
        userFirstPaid = o.optBoolean("userFirstPaid");
        festivalRebateInvalid = o.optBoolean("festivalRebateInvalid");
        stages = new ArrayList<>();
        JSONArray stagesArray = o.optJSONArray("stages");
        if (stagesArray != null) {
            for (int i = 0; i < stagesArray.length(); i++) {
                stages.add(new Stage(stagesArray.optJSONObject(i)));
            }
        }
    }

    public boolean isUserFirstPaid() {
        return userFirstPaid;
    }

    public boolean isFestivalRebateInvalid() {
        return festivalRebateInvalid;
    }

    public List<Stage> getStages() {
        return stages;
    }

    /** Covers [minmoney, maxmoney) in cents. */
    public static class Stage {
        /**
         * For example, minmoney 10000 and maxmoney 50000 cover 100.00 up to 499.99; exactly 50000
         * falls outside this stage.
         */
        private int minmoney;
        private int maxmoney;
        private float rebateratio;

        public Stage(JSONObject o) {
            minmoney = o.optInt("minmoney");
            maxmoney = o.optInt("maxmoney");
            // optDouble returns NaN when the key is missing, and the float cast keeps NaN, so
            // check it before using the ratio. A value of 5.5 stays 5.5f.
            rebateratio = (float) o.optDouble("rebateratio");
        }

        public int getMinmoney() {
            return minmoney;
        }

        public int getMaxmoney() {
            return maxmoney;
        }

        public float getRebateratio() {
            return rebateratio;
        }
    }
}
