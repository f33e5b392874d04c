/*
 * Holds one message as a mutable pair of an id and its text, with public fields and a no-argument
 * constructor.
 */
package jaldalix.optional.cloudgame;

public class CloudMessage {
    public String message;
    public String mid;

    public CloudMessage() {
    }

    /**
     * The id comes first and the text second, which is the reverse of the field order.
     */
    public CloudMessage(String mid, String message) {
        this.message = message;
        this.mid = mid;
    }
}
