/*
 * Keeps the launch data object and answers each getter by reading its key at call time, so a later
 * update changes every answer at once. Text absent from the data reads as empty, numbers as 0 and
 * flags as false, unless a getter says otherwise; extra is parsed only in update.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;

import org.json.JSONObject;

/**
 * The launch settings of a cloud session, filled from the launch data that the cloud's
 * get-extra call returns (snake_case keys, the names of the getters).
 */
public class SdkConfigImpl implements SdkConfig {
    /**
     * Empty until update runs, so getters called earlier return the defaults of the opt methods.
     */
    private JSONObject data = new JSONObject();
    private JSONObject extra = new JSONObject();

    /** Takes the launch data; {@code extra} is an object, or text that holds one. */
    public void update(JSONObject launchData) {
        // The object itself is kept, so any later change the caller makes to it shows in the
        // getters.
        data = launchData;
        JSONObject value = launchData.optJSONObject("extra");
        if (value == null) {
            try {
                // Extra given as text is parsed; for example, "{\"a\":1}" gives an object with key
                // a, and an absent key gives an empty object.
                value = new JSONObject(launchData.optString("extra", "{}"));
            } catch (Exception e) {
                // Text that is not a JSON object leaves extra empty instead of making update fail.
                value = new JSONObject();
            }
        }
        extra = value;
    }

    public String getClientAppVersion() {
        // Unlike the other text getters, this one gives null rather than empty text when the key
        // is absent.
        return data.optString("client_app_version", null);
    }

    @Override
    public String getAppId() {
        return data.optString("app_id");
    }

    @Override
    public String getGameId() {
        return data.optString("game_id");
    }

    @Override
    public String getPlatform() {
        return data.optString("platform");
    }

    @Override
    public String getToken() {
        return data.optString("token");
    }

    @Override
    public String getOpenId() {
        return data.optString("open_id");
    }

    @Override
    public String getLogId() {
        return data.optString("log_id");
    }

    @Override
    public String getLiveRoomId() {
        return data.optString("live_room_id");
    }

    @Override
    public String getClientAppId() {
        return data.optString("client_app_id");
    }

    @Override
    public String getLinkRoomId() {
        return data.optString("link_room_id");
    }

    @Override
    public String getSubChannel() {
        return data.optString("sub_channel");
    }

    @Override
    public String getCloudGameClientType() {
        return data.optString("cloud_game_client_type");
    }

    @Override
    public long getCloudDeviceId() {
        return data.optLong("cloud_device_id");
    }

    @Override
    public int getType() {
        return data.optInt("type");
    }

    @Override
    public int getFrontierServiceId() {
        return data.optInt("frontier_service_id");
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }

    @Override
    public Boolean isCustomMsgUseDataChannel() {
        // Three states: null when the key is absent, otherwise its boolean value.
        return data.has("custom_msg_use_data_channel") ? data.optBoolean("custom_msg_use_data_channel") : null;
    }

    @Override
    public boolean isSandBox() {
        return data.optBoolean("sand_box");
    }

    @Override
    public boolean getHeartbeatSwitch() {
        return data.optBoolean("heartbeat_switch");
    }

    @Override
    public boolean getNetworkDetectSwitch() {
        return data.optBoolean("network_detect_switch");
    }

    @Override
    public int getNetworkDetectGap() {
        return data.optInt("network_detect_gap");
    }

    @Override
    public int getNetworkDetectTimes() {
        return data.optInt("network_detect_times");
    }

    @Override
    public boolean isLandscape() {
        return data.optBoolean("landscape");
    }

    @Override
    public boolean isBoe() {
        return data.optBoolean("boe");
    }
}
