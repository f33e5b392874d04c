/*
 * A pair of callbacks, one for opening and one for closing.
 */
package jaldalix.optional.cloudgame;

public interface Lifecycle {
    void onOpen();

    void onClose();
}
