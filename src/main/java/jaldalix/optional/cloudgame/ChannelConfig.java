package jaldalix.optional.cloudgame;

/**
 * Where a channel connects, under which id, and how it retries after losing its connection.
 */
public class ChannelConfig {

    private final int channelId;
    private final String url;
    private final RetryPolicy retryPolicy;

    public ChannelConfig(int channelId, String url, RetryPolicy retryPolicy) {
        this.channelId = channelId;
        this.url = url;
        this.retryPolicy = retryPolicy;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getUrl() {
        return url;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
