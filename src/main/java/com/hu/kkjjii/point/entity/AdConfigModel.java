/*
 * A plain holder that Gson fills from the config reply, with only getters. A field missing from
 * the reply stays 0 or null, so a missing closeAd reads as 0, which is neither 1 nor -1.
 */
package com.hu.kkjjii.point.entity;

import java.util.Map;

/**
 * The config server's answer to api/queryConfigByKey (parsed by Gson): code 200 when the key is known, the key's
 * entries in obj, closeAd (1 closes ads, -1 leaves it to the channel entry) and vacation (the ad level).
 */
public class AdConfigModel {

    private int code;
    private Map<String, String> obj;
    private int closeAd;
    private int vacation;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }
}
