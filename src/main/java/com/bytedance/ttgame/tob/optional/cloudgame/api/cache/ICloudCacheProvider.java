package com.bytedance.ttgame.tob.optional.cloudgame.api.cache;

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;

import kotlin.Unit;

/**
 * A custom config that the game keeps on the server for its player.
 */
public interface ICloudCacheProvider {

    void queryCustomConfig(CloudGameCallback<String> callback);

    void saveCustomConfig(String customConfig, CloudGameCallback<Unit> callback);
}
