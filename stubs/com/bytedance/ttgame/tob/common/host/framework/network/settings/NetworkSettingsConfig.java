/*
 * Stand-in for the host framework's network settings: the cloud-game server's base URL comes from
 * the host setting "cloud_domain" (the example and the tests point it at the local HTTP stand-in).
 */
package com.bytedance.ttgame.tob.common.host.framework.network.settings;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;

public final class NetworkSettingsConfig {

    private static final NetworkSettingsConfig INSTANCE = new NetworkSettingsConfig();

    public static NetworkSettingsConfig getInstance() {
        return INSTANCE;
    }

    public String getCloudDomain() {
        return SettingsJsonParser.getString("cloud_domain");
    }
}
