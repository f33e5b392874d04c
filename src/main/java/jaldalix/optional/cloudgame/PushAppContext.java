/*
 * Keeps the process-wide Application, and on the first init registers the activity lifecycle
 * observer, but only in the main process.
 */
package jaldalix.optional.cloudgame;

import android.app.Application;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class PushAppContext {

    private static Application app;
    private static boolean initialized;

    public static void init(Application application) {
        application = (Application) ZeusTransformUtils.wrapperContextForParams(application, Application.class, "jaldalix.plugin.cloudgame");
        // Stored before the initialized check, so a repeated init replaces the Application but
        // never registers the observer a second time.
        app = application;
        if (initialized) {
            return;
        }
        initialized = true;

        if (!ProcessUtils.isMainProcess(app)) {
            return;
        }

        app.registerActivityLifecycleCallbacks(ActivityLifecycleObserver.getInstance());


    }

    public static Application getApp() {
        return app;
    }

    /**
     * Needs init first; while app is still null this throws NullPointerException.
     */
    public static int getTargetSdkVersion() {
        return app.getApplicationInfo().targetSdkVersion;
    }
}
