/*
 * Stand-in for the host framework's common API: the channel the host package was built for, read
 * from the host setting "package_channel".
 */
package com.bytedance.ttgame.tob.common.host.api;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;

public interface GBCommonApi {

    String getPackageChannel();

    /** The host's own object. */
    class Impl implements GBCommonApi {
        @Override
        public String getPackageChannel() {
            return SettingsJsonParser.getString("package_channel");
        }
    }
}
