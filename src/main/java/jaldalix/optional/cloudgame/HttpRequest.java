package jaldalix.optional.cloudgame;

/**
 * One request for HttpUtils: the URL, the method (1 is GET, anything else POST) and how many
 * times a failed request is tried again.
 */
public class HttpRequest {
    public int maxRetries;

    private final String url;

    private final int methodType;

    public HttpRequest(String url, int methodType, int maxRetries) {
        this.url = url;
        this.methodType = methodType;
        this.maxRetries = maxRetries;
    }

    public String getUrl() {
        return url;
    }

    public int getMethodType() {
        return methodType;
    }
}
