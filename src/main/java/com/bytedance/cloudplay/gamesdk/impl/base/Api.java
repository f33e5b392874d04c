package com.bytedance.cloudplay.gamesdk.impl.base;

/**
 * Builds the URLs of the platform's HTTP APIs. The platform's address is a setting: the system
 * property {@value #BASE_URL_PROPERTY} or {@link #setBaseUrl(String)}, e.g.
 * "http://127.0.0.1:8080". While it is set, every host named in {@link #formatUrl} resolves to it.
 */
public final class Api {
    public static final String BASE_URL_PROPERTY = "cloudgame.api.base_url";

    /** Used by getFullUrl while no base URL is set. */
    private static final String DEFAULT_HOST = "platform-host.example";

    private static volatile String baseUrl;

    private Api() {
    }

    /**
     * Points every API at the given address; null returns to the system property or the hosts
     * named by the callers.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        String url = baseUrl;
        return url != null ? url : System.getProperty(BASE_URL_PROPERTY);
    }

    public static String getFullUrl(String path) {
        return formatUrl(DEFAULT_HOST, path);
    }

    public static String formatUrl(String host, String path) {
        String base = getBaseUrl();
        if (base == null) {
            base = "https://" + host;
        }
        return base + path;
    }
}
