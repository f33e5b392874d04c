/*
 * Declares one no-argument callback, onClose, for close notifications.
 */
package jaldalix.optional.cloudgame;

public interface OnCloseListener {
    /**
     * 关闭时回调
     * */
    void onClose();
}
