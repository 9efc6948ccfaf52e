package com.lorretra.xysdk.constant;

/**
 * Display settings shared by the VIP pages.
 */
public class ViewConstant {

    /**
     * One constant per VIP level group the server sends, in server order: the ordinal is the
     * group's groupui - 1. The ids are resource names (colours and a drawable).
     */
    public enum VIP_INFO {
        /**
         * Order is the mapping: groupui - 1 picks the constant by ordinal, so inserting or
         * reordering shifts every later group. Example: groupui 3 gives ordinal 2, VIP_4_7.
         */
        VIP_0(0, 0, "xy_vip_0_text", "xy_vip_0_bg", "xy_vip_0_banner"),
        VIP_1_3(1, 3, "xy_vip_1_3_text", "xy_vip_1_3_bg", "xy_vip_1_3_banner"),
        VIP_4_7(4, 7, "xy_vip_4_7_text", "xy_vip_4_7_bg", "xy_vip_4_7_banner"),
        VIP_8_11(8, 11, "xy_vip_8_11_text", "xy_vip_8_11_bg", "xy_vip_8_11_banner"),
        VIP_12_15(12, 15, "xy_vip_12_15_text", "xy_vip_12_15_bg", "xy_vip_12_15_banner"),
        /**
         * startLevel and endLevel are both inclusive; VIP_16 covers level 16 alone.
         */
        VIP_16(16, 16, "xy_vip_16_text", "xy_vip_16_bg", "xy_vip_16_banner");

        private final int startLevel;
        private final int endLevel;
        private final String textColorID;
        private final String bgColorID;
        private final String bannerID;

        VIP_INFO(int startLevel, int endLevel, String textColorID, String bgColorID, String bannerID) {
            this.startLevel = startLevel;
            this.endLevel = endLevel;
            this.textColorID = textColorID;
            this.bgColorID = bgColorID;
            this.bannerID = bannerID;
        }

        public int getStartLevel() {
            return startLevel;
        }

        public int getEndLevel() {
            return endLevel;
        }

        public String getTextColorID() {
            return textColorID;
        }

        public String getBgColorID() {
            return bgColorID;
        }

        public String getBannerID() {
            return bannerID;
        }
    }
}
