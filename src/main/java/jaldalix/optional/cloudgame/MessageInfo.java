/*
 * A generic envelope, serialized by Gson, that wraps a payload of type M together with a type
 * code, a target user id and an ack id. The TYPE_ constants give the codes 0 to 3, but the
 * constructor and setType accept any int.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.annotations.SerializedName;

public class MessageInfo<M> {
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 0;
    /**
     * Starts as null; only setAckId assigns it.
     */
    @SerializedName("ack_id")
    private String ackId;
    @SerializedName("message")
    private M message;
    @SerializedName("type")
    private int type;
    @SerializedName("user_id")
    public String userId;

    public MessageInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public M getMessage() {
        return this.message;
    }

    public void setMessage(M message) {
        this.message = message;
    }

    public String getAckId() {
        return this.ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // ackId is printed inside quotes, while userId and message are printed without them.
        return "MessageInfo{type=" + this.type + ", userId=" + this.userId + ", message=" + this.message + ", ackId='" + this.ackId + "'}";
    }
}
