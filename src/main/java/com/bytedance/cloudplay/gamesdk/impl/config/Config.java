/*
 * Plain holder for a user id and numeric app and device ids; each getter returns what its setter
 * stored last, or null or zero before any set.
 */
package com.bytedance.cloudplay.gamesdk.impl.config;

/**
 * The account ids the cloud reports after authorisation.
 */
public class Config {
    private String userId;
    private long appId;
    private long deviceId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
}
