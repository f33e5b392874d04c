package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The account data a cloud-game login returns that a game may read.
 */
public class CloudGameLoginData {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("need_anti_addiction")
    public boolean needAntiAddiction;

    /** Under anti-addiction: the seconds of play left in this session. */
    @SerializedName("remaining_time")
    public long remainingTime;

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "CloudGameLoginData{needAntiAddiction=" + needAntiAddiction + '}';
    }
}
