/*
 * Stand-in for the host framework's core data service: the host app's config, context, event log,
 * type and version, and the flags a plug-in tells it. CoreDataService is the host's object.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public interface ICoreDataService {

    Config getConfig();

    Context getAppContext();

    void sendLog(String event, JSONObject params);

    String getOsdkType();

    void setCloudTest(boolean cloudTest);

    void setRunningCloud(boolean runningCloud);

    boolean isOmnichannel();

    /** The host's version name and feature version code. */
    Pair<String, Integer> getHostVersion();

    /** The host app's config.json: its app id and the client keys of the platforms it uses. */
    class Config {
        public String appId;
        public JsonObject clientKey;

        public String getAppId() {
            return appId;
        }

        public JsonObject getClientKey() {
            return clientKey;
        }
    }
}
