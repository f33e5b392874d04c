/*
 * Handles every Activity lifecycle callback the same way. Each one passes the activity to
 * ZeusTransformUtils.wrapperContextForParams as an Activity tagged with the plugin package name,
 * and stores the cast result in a local variable. It keeps no state and needs no call order, so it
 * can be registered at any point in the application's life.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class ActivityContextWrapper implements Application.ActivityLifecycleCallbacks {

    /**
     * Takes no arguments and has no fields, so any two instances behave the same.
     */
    public ActivityContextWrapper() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Activity create_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Activity onstart_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Activity onresume_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Activity onpause_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Activity onstop_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Activity save_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroyed activities go through the same wrapper call as every other lifecycle stage,
        // with no special handling.
        Activity destroy_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");
    }
}
