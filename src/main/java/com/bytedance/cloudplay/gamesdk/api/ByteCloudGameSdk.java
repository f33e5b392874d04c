package com.bytedance.cloudplay.gamesdk.api;

import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl;

/**
 * The game's way in to the SDK.
 */
public final class ByteCloudGameSdk {

    private ByteCloudGameSdk() {
    }

    public static ByteCloudGameSdkApi inst() {
        return ByteCloudGameSdkImpl.INSTANCE;
    }
}
