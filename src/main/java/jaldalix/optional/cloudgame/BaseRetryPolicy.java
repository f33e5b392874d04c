package jaldalix.optional.cloudgame;

import android.content.Context;

import osdk.okhttp3.Response;

/**
 * Reconnect delays that start at half a second and double at each try, up to 30 seconds; reset()
 * starts them again from the first.
 */
public class BaseRetryPolicy implements RetryPolicy {

    static final long FIRST_DELAY_MS = 500L;
    static final long MAX_DELAY_MS = 30_000L;

    private long nextDelay = FIRST_DELAY_MS;

    public BaseRetryPolicy(Context context) {
    }

    public long nextRetryDelay() {
        long delay = nextDelay;
        nextDelay = Math.min(delay * 2, MAX_DELAY_MS);
        return delay;
    }

    @Override
    public long nextReconnectDelay() {
        return nextRetryDelay();
    }

    @Override
    public long computeRetryDelay(Response response) {
        return nextReconnectDelay();
    }

    @Override
    public void reset() {
        nextDelay = FIRST_DELAY_MS;
    }
}
