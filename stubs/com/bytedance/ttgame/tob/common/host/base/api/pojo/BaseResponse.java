/*
 * Stand-in for the host framework's base of server answers: a code (0 is success) and a message.
 */
package com.bytedance.ttgame.tob.common.host.base.api.pojo;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
