package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

import org.json.JSONObject;

/**
 * A granted Douyin authorisation: the auth code, the permissions granted and the launcher's extra
 * info.
 */
public class CloudGameAuthResponse {

    private final String authCode;
    private final String grantedPermissions;
    private final JSONObject extraInfo;

    public CloudGameAuthResponse(String authCode, String grantedPermissions, JSONObject extraInfo) {
        this.authCode = authCode;
        this.grantedPermissions = grantedPermissions;
        this.extraInfo = extraInfo;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getGrantedPermissions() {
        return grantedPermissions;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }
}
