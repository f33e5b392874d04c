/*
 * Interface an SDK setup object implements to supply ids, tokens, channel data, feature switches
 * and network-detection settings. isCustomMsgUseDataChannel is the only method returning a boxed
 * Boolean, so it may yield null and callers that unbox it must check first.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import jaldalix.optional.cloudgame.Marker;

import org.json.JSONObject;

public interface SdkConfig extends Marker {
    String getAppId();
    String getGameId();
    String getPlatform();
    String getToken();
    String getOpenId();
    String getLogId();
    String getLiveRoomId();
    String getClientAppId();
    String getLinkRoomId();
    String getSubChannel();
    String getCloudGameClientType();
    long getCloudDeviceId();
    int getType();
    int getFrontierServiceId();
    JSONObject getExtra();

    /**
     * 数据上报是否走 Sdk 自定义信令通道
     * @return 是否走自定义信令通道
     */
    Boolean isCustomMsgUseDataChannel();

    boolean isSandBox();
    boolean getHeartbeatSwitch();
    boolean getNetworkDetectSwitch();
    int getNetworkDetectGap();
    int getNetworkDetectTimes();

    boolean isLandscape();
    boolean isBoe();
}
