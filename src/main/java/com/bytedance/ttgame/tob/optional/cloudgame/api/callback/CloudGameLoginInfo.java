package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/**
 * What a login starts from: the cloud token that the launcher gave the game.
 */
public class CloudGameLoginInfo {

    private final String cloudToken;

    public CloudGameLoginInfo(String cloudToken) {
        this.cloudToken = cloudToken;
    }

    public String getCloudToken() {
        return cloudToken;
    }
}
