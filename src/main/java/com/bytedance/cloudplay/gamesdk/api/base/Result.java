/*
 * Carries an SDK call's outcome as an immutable code and message. The shared constants can be
 * compared by identity, but isSuccess goes by code alone.
 */
package com.bytedance.cloudplay.gamesdk.api.base;

/**
 * The outcome of an SDK call: a code (0 is success) and a message. The constants are shared
 * instances, so callers may compare them by identity; {@link #deepCopy()} gives a private copy.
 */
public class Result {
    /**
     * Codes are grouped by area: -1 to -2 general, -10s set-up, -20s auth, -30s pay, -40 version,
     * -50s multiplayer.
     */
    public static final Result SUCCESS = new Result(0, "Success.");
    public static final Result FAIL = new Result(-1, "Fail.");
    public static final Result CANCEL = new Result(-2, "Cancel.");
    public static final Result NOT_IN_CLOUD = new Result(-10, "Not running in the cloud.");
    public static final Result NOT_INIT_SDK = new Result(-11, "The SDK is not initialised.");
    public static final Result AUTH_FAIL = new Result(-20, "Auth failed.");
    public static final Result AUTH_CANCEL = new Result(-21, "Auth cancelled.");
    public static final Result PAY_FAIL = new Result(-30, "Pay failed.");
    public static final Result PAY_CANCEL = new Result(-31, "Pay cancelled.");
    public static final Result APP_VERSION_NOT_SUPPORT = new Result(-40, "The app version does not support this.");
    public static final Result MULTIPLAYER_ROOM_INFO_NOT_FOUND = new Result(-50, "Room info not found.");
    public static final Result MULTIPLAYER_ROOM_INFO_REQUEST_FAIL = new Result(-51, "Room info request failed.");
    public static final Result MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME_OUT = new Result(-52, "Custom message timed out.");

    private final int code;
    private final String message;

    /**
     * The constructor is public, so a Result with the same code as a constant is a different
     * instance; compare codes when it may not be a constant.
     */
    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static Result create(int code, String message) {
        return new Result(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any code of 0 counts: create(0, "ok").isSuccess() is true, create(5032, "limit").isSuccess()
     * is false.
     */
    public boolean isSuccess() {
        return code == SUCCESS.code;
    }

    /**
     * Returns a new instance with the same code and message, which callers may hold without
     * touching the constant.
     */
    public Result deepCopy() {
        return new Result(code, message);
    }

    @Override
    public String toString() {
        // For SUCCESS this gives Result{code=0, message='Success.'}.
        return "Result{code=" + code + ", message='" + message + "'}";
    }
}
