/*
 * Stand-in for the crash SDK. It installs no crash handler and uploads nothing: it keeps the
 * config it is started with and the tags it is given.
 */
package com.apm.insight;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MonitorCrash {
    final Config config;
    private final Map<String, String> tags = new ConcurrentHashMap<>();

    private MonitorCrash(Config config) {
        this.config = config;
    }

    /**
     * The context is ignored here, unlike the crash SDK's initSDK, which uses it to set up crash
     * capture for the app.
     */
    public static MonitorCrash initSDK(Context context, Config config) {
        return new MonitorCrash(config);
    }

    public void addTags(String key, String value) {
        tags.put(key, value);
    }

    /** Supplies the data attached to a crash report of the given kind. */
    public interface CustomData {
        Map getUserData(CrashType type);
    }

    public static final class Config {
        final String aid;
        String token;
        boolean debugMode;
        long versionCode;
        String versionName;
        CustomData customData;

        private Config(String aid) {
            this.aid = aid;
        }

        public static Builder sdk(String aid) {
            return new Builder(new Config(aid));
        }

        public static final class Builder {
            private final Config config;

            Builder(Config config) {
                this.config = config;
            }

            public Builder token(String token) {
                config.token = token;
                return this;
            }

            public Builder debugMode(boolean debug) {
                config.debugMode = debug;
                return this;
            }

            public Builder versionCode(long code) {
                config.versionCode = code;
                return this;
            }

            public Builder versionName(String name) {
                config.versionName = name;
                return this;
            }

            public Builder customData(CustomData data) {
                config.customData = data;
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }
}
