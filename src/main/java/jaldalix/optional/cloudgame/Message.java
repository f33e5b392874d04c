/*
 * The base message, which Gson serializes with the keys mid, text and time. Both constructors
 * stamp the current wall-clock time.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.annotations.SerializedName;

public class Message {
    @SerializedName("mid")
    public String mid;
    @SerializedName("text")
    public String text;
    @SerializedName("time")
    public long timeMillis;

    public Message() {
        // The no-arg form uses a random UUID string as mid and sets text to empty.
        this(MiscUtils.generateUuid(), "");
    }

    public Message(String mid, String text) {
        this.mid = mid;
        this.text = text;
        this.timeMillis = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "Message{mid='" + this.mid + '\'' + ", text='" + this.text + '\'' + ", timeMillis=" + this.timeMillis + '}';
    }
}
