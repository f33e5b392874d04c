/*
 * Stand-in for the host framework's activity tracker: it follows the app's activities once the
 * host has started it with init, and exitApp finishes them all.
 */
package com.bytedance.ttgame.tob.common.host.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    private Application application;

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            activities.clear();
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /** The most recently created activity that has not been destroyed, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
