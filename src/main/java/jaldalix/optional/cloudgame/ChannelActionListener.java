/*
 * Callbacks passed to a presenter's start for confirm or cancel.
 */
package jaldalix.optional.cloudgame;

public interface ChannelActionListener {

    void onConfirm();

    void onCancel();
}
