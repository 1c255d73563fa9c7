package com.garvilix.player.billing;

/** The store's product ids of the plans and of the other products a restore looks for. */
public final class SkuIds {
    public static final SkuIds instance = new SkuIds();

    private SkuIds() {
    }

    public String getMonthly() {
        return monthly();
    }

    public String getYearly() {
        return yearly();
    }

    public static String monthly() {
        return "monthly";
    }

    public static String yearly() {
        return "yearly";
    }

    public static String vip() {
        return "vip";
    }

    public static String freeShipping() {
        return "free_shipping";
    }

    public static String classes() {
        return "classes";
    }

    public static String legacy() {
        return "legacy";
    }
}
