/*
 * Shared constants: integer connection states and the three labels that mark a message's sender or
 * target.
 */
package jaldalix.optional.cloudgame;

public class CloudGameConstants {
    /**
     * Status codes run from 0 (idle) to 7 (closed); nothing in this file reads them.
     */
    public static final int statusClosed = 7;
    public static final int statusConnected = 2;
    public static final int statusConnecting = 1;
    public static final int statusIdle = 0;
    public static final int statusPaused = 5;
    public static final int statusRunning = 4;
    public static final int statusStopped = 6;
    public static final int statusVerified = 3;

    public enum MessageTarget {
        CLIENT("client"),
        GAME("game"),
        SYSTEM("system");

        public final String label;

        private MessageTarget(String label) {
            this.label = label;
        }

        /**
         * Exact, case-sensitive match on the label; null or any other string returns null, so
         * callers must handle a null result.
         */
        public static MessageTarget fromLabel(String label) {
            if (CLIENT.label.equals(label)) {
                return CLIENT;
            }
            if (GAME.label.equals(label)) {
                return GAME;
            }
            if (SYSTEM.label.equals(label)) {
                return SYSTEM;
            }
            return null;
        }
    }
}
