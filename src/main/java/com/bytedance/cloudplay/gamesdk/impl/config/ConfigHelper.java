package com.bytedance.cloudplay.gamesdk.impl.config;

/**
 * Holds the config of the cloud session; it exists once the cloud scene has started.
 */
public final class ConfigHelper {
    private static Config config;

    private ConfigHelper() {
    }

    public static Config getConfig() {
        return config;
    }

    public static void setConfig(Config value) {
        config = value;
    }
}
