/*
 * Stand-in for the host framework's core data service object. The host (here the example or a
 * test) sets its fields; sendLog keeps every event so that they can be read back.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoreDataService implements ICoreDataService {

    private static final CoreDataService INSTANCE = new CoreDataService();

    public final Config config = new Config();
    public final List<Pair<String, JSONObject>> events = new CopyOnWriteArrayList<>();
    public Context appContext;
    public String osdkType = "Android";
    public String hostVersionName = "";
    public int hostVersionCode;
    public boolean omnichannel;
    public boolean cloudTest;
    public boolean runningCloud;

    public static CoreDataService getInstance() {
        return INSTANCE;
    }

    /** What the host does when it starts: it keeps the app and follows its activities. */
    public void init(Application app) {
        appContext = app;
        ActivityLifecycleManager.getInstance().init(app);
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public void sendLog(String event, JSONObject params) {
        events.add(Pair.create(event, params));
    }

    /** The params of each logged event of that name, oldest first. */
    public List<JSONObject> events(String event) {
        List<JSONObject> list = new CopyOnWriteArrayList<>();
        for (Pair<String, JSONObject> e : events) {
            if (e.first.equals(event)) {
                list.add(e.second);
            }
        }
        return list;
    }

    @Override
    public String getOsdkType() {
        return osdkType;
    }

    @Override
    public void setCloudTest(boolean cloudTest) {
        this.cloudTest = cloudTest;
    }

    @Override
    public void setRunningCloud(boolean runningCloud) {
        this.runningCloud = runningCloud;
    }

    @Override
    public boolean isOmnichannel() {
        return omnichannel;
    }

    @Override
    public Pair<String, Integer> getHostVersion() {
        return Pair.create(hostVersionName, hostVersionCode);
    }
}
