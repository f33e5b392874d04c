/*
 * Caps a base retry policy at a fixed number of delays. Each call to nextRetryDelay asks the base
 * policy only while the count is below the cap, and each delay it gets back is counted. Calling
 * reset clears both the base state and the count.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class RetryTimesPolicy extends BaseRetryPolicy {

    public static final int DEFAULT_MAX_RETRY_TIMES = 4;

    private final int maxRetryTimes;
    private int retryCount;

    public RetryTimesPolicy(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), DEFAULT_MAX_RETRY_TIMES);
    }

    RetryTimesPolicy(Context context, int maxRetryTimes) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"));
        // A negative cap falls back to 4. A cap of 0 is kept, so nextRetryDelay returns NONE until
        // reset.
        this.maxRetryTimes = maxRetryTimes < 0 ? DEFAULT_MAX_RETRY_TIMES : maxRetryTimes;
    }

    @Override
    public long nextRetryDelay() {
        long currRetryDelay = NONE;
        // After maxRetryTimes delays, NONE is returned until reset() clears the count.
        if (retryCount < maxRetryTimes) {
            currRetryDelay = super.nextRetryDelay();
        }
        // Only a real delay uses up an attempt; NONE from the base policy does not.
        if (currRetryDelay != NONE) {
            retryCount++;
        }
        return currRetryDelay;
    }

    @Override
    public String toString() {
        return "RetryTimesPolicy{"
            + "mMaxRetryTime=" + maxRetryTimes +
            ", mCurrRetryTime=" + retryCount +
            '}';
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the count lets a policy that has reached its cap hand out delays again, for
        // example after 4 delays with the default cap.
        retryCount = 0;
    }
}
