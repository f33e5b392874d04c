/*
 * One push log row; PushLogDb.insertEvent stores every field except id.
 */
package jaldalix.optional.cloudgame;

public class PushEvent {
    public long id;
    public String category;
    public String tag;
    public String label;
    public long value;
    public long extValue;
    public String extJson;

    PushEvent() {
    }
}
