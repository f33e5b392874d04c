/*
 * A message subtype that adds a command name, which Gson serializes under the key cmd next to the
 * inherited mid, text and time fields.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.annotations.SerializedName;

public class CmdMessage extends Message {
    @SerializedName("cmd")
    public String cmd;

    public CmdMessage(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public String toString() {
        return "Cmd{mid='" + this.mid + '\'' + ", cmd='" + this.cmd + '\'' + ", text='" + this.text + '\'' + ", timeMillis=" + this.timeMillis + '}';
    }
}
