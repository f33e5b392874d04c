/*
 * Checked IOException subtype with constructors for a message, a message plus cause, or a cause
 * alone.
 */
package jaldalix.optional.cloudgame;

import java.io.IOException;

public final class CloudException
        extends IOException {
    private static final long serialVersionUID = 1L;

    public CloudException(String message) {
        super(message);
    }

    public CloudException(String message, Throwable throwable) {
        super(message);
        initCause(throwable);
    }

    public CloudException(Throwable throwable) {
        // No message is set, so getMessage returns null.
        initCause(throwable);
    }
}
