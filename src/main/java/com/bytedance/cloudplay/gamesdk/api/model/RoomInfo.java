/*
 * Read-only room and stream description: frame and game sizes, a rotation value, and RTC app, room
 * and pod user ids. No constructor or setter assigns the fields, so each getter returns 0 or null
 * until the values are filled in from outside this class.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import jaldalix.optional.cloudgame.Marker;

public class RoomInfo implements Marker {
    private int frame_width;
    private int frame_height;
    private int game_width;
    private int game_height;
    private int rotation;
    private String rtc_app_id;
    private String rtc_room_id;
    private String pod_user_id;

    public int getFrameWidth() {
        return frame_width;
    }

    public int getFrameHeight() {
        return frame_height;
    }

    public int getGameWidth() {
        return game_width;
    }

    public int getGameHeight() {
        return game_height;
    }

    public int getRotation() {
        return rotation;
    }

    public String getRtcAppId() {
        return rtc_app_id;
    }

    public String getRtcRoomId() {
        return rtc_room_id;
    }

    public String getPodUserId() {
        return pod_user_id;
    }
}
