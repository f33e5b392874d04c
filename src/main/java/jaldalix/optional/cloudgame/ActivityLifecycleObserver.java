/*
 * Singleton that receives Activity lifecycle callbacks, wraps each activity with
 * ZeusTransformUtils.wrapperContextForParams and forwards it to registered callbacks in
 * registration order. It also runs two background detectors, both delayed by BACKGROUND_DELAY_MS
 * and both timed through mHandler. A started-activity counter that stays at zero notifies
 * java.util.Observable observers from handleMsg. An appAlive flag, cleared by mRunnable after a
 * pause unless a resume cancels it, reports to the ForegroundListener. The last resumed activity
 * is kept weakly for getTopActivity.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ActivityLifecycleObserver extends Observable implements Application.ActivityLifecycleCallbacks, WeakHandler.IHandler{
    private static final String TAG = "ActivityLifecycleObserver";
    public static final int MSG_CHECK_BACKGROUND = 1;
    /**
     * 30000 ms = 30 s, used both for the Observable background check and for clearing appAlive.
     */
    public static final int BACKGROUND_DELAY_MS = 30000;

    /**
     * Last resumed activity, held weakly so the long-lived singleton does not keep it reachable;
     * null until the first resume.
     */
    private WeakReference<Activity> topActivityRef;
    private static ActivityLifecycleObserver instance;
    private boolean appAlive;// 在APP可见的情况下，过了一段时间切后台，则置sAppAlive=false
    /**
     * Count of started but not yet stopped activities, raised at the end of onActivityStarted and
     * lowered at the end of onActivityStopped. Example: A starts (1), B starts (2), A stops (1);
     * background is flagged only when it returns to 0.
     */
    private static int activeActivityCount;
    /**
     * True from the moment the count drops to 0 until the next start; handleMsg notifies observers
     * only if it is still true when the delayed message arrives.
     */
    private static boolean inBackground;
    private WeakHandler mHandler;
    /**
     * Posted on a pause while appAlive is true and runs 30 s later unless onActivityResumed
     * removes it first; it acts only on a true-to-false change, so onBackground is reported once.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (appAlive) {
                appAlive = false;
                Logger.d(TAG,"sAppAlive = false");
                if(foregroundListener!=null) {
                    foregroundListener.onBackground();
                }
            }
        }
    };
    private ForegroundListener foregroundListener;

    /**
     * Registered listeners, guarded by synchronizing on the list itself; dispatch loops over the
     * copy made by getCallbacksSnapshot.
     */
    private final List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();

    private ActivityLifecycleObserver() {
        mHandler = new WeakHandler(this);
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
     * observers with separate state.
     */
    public static synchronized ActivityLifecycleObserver getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleObserver();

        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        final Activity create_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");;

        final Object[] arrays = getCallbacksSnapshot();
        if (arrays != null) {
            for (Object call : arrays) {
                final Application.ActivityLifecycleCallbacks iterator_res = (Application.ActivityLifecycleCallbacks)
                        ZeusTransformUtils.preCheckCast(call,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");
                iterator_res.onActivityCreated(create_activity, bundle);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        final Activity start_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");;

        final Object[] arrays = getCallbacksSnapshot();
        if (arrays != null) {
            for (Object call : arrays) {
                final Application.ActivityLifecycleCallbacks iterator_res = (Application.ActivityLifecycleCallbacks)
                        ZeusTransformUtils.preCheckCast(call,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");

                iterator_res.onActivityStarted(start_activity);
            }
        }
        // Cancels a pending background check before the count rises, so coming back within 30 s
        // sends no observer notification. Listeners called above still see the count and
        // inBackground as they were before this start.
        mHandler.removeMessages(MSG_CHECK_BACKGROUND);
        if (activeActivityCount == 0) {
            inBackground = false;
        }
        activeActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        final Activity resume_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");;

        // Set before listeners run, so a listener calling getTopActivity inside this callback gets
        // the activity being resumed.
        topActivityRef = new WeakReference<>(resume_activity);
        // onForeground fires only when appAlive changes from false to true; resuming another
        // activity while it is already true reports nothing.
        if (!appAlive) {
            appAlive = true;
            Logger.d(TAG,"onResume sAppAlive = true");
            if(foregroundListener!=null) {
                foregroundListener.onForeground();
            }
        }
        // Drops a runnable posted by an earlier pause, which keeps appAlive true across activity
        // switches: A pauses (runnable posted), then B resumes (runnable removed).
        mHandler.removeCallbacks(mRunnable);

        final Object[] arrays = getCallbacksSnapshot();
        if (arrays != null) {
            for (Object call : arrays) {
                final Application.ActivityLifecycleCallbacks iterator_res = (Application.ActivityLifecycleCallbacks)
                        ZeusTransformUtils.preCheckCast(call,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");

                iterator_res.onActivityResumed(resume_activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        final Activity pause_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");;

        if (appAlive) {
            mHandler.postDelayed(mRunnable, BACKGROUND_DELAY_MS);
        }

        final Object[] arrays = getCallbacksSnapshot();
        if (arrays != null) {
            for (Object call : arrays) {
                final Application.ActivityLifecycleCallbacks iterator_res = (Application.ActivityLifecycleCallbacks)
                        ZeusTransformUtils.preCheckCast(call,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");
                iterator_res.onActivityPaused(pause_activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        final Activity stop_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");;

        final Object[] arrays = getCallbacksSnapshot();
        if (arrays != null) {
            for (Object call : arrays) {
                final Application.ActivityLifecycleCallbacks iterator_res = (Application.ActivityLifecycleCallbacks)
                        ZeusTransformUtils.preCheckCast(call,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");
                iterator_res.onActivityStopped(stop_activity);
            }
        }
        // The decrement comes after dispatch, as the increment does in onActivityStarted; the
        // count reaches 0 when the last started activity stops, for example when the only open
        // activity goes to the home screen.
        activeActivityCount--;
        if (activeActivityCount == 0) {
            inBackground = true;
            // 延迟30秒，如果30秒内这个值仍为true，即无新的activity进入
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, BACKGROUND_DELAY_MS);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        final Activity save_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");;

        final Object[] arrays = getCallbacksSnapshot();
        if (arrays != null) {
            for (Object call : arrays) {
                final Application.ActivityLifecycleCallbacks iterator_res = (Application.ActivityLifecycleCallbacks)
                        ZeusTransformUtils.preCheckCast(call,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");

                iterator_res.onActivitySaveInstanceState(save_activity, bundle);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        final Activity destroy_activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,Activity.class,"jaldalix.plugin.cloudgame");;

        final Object[] arrays = getCallbacksSnapshot();
        if (arrays != null) {
            for (Object call : arrays) {
                final Application.ActivityLifecycleCallbacks iterator_res = (Application.ActivityLifecycleCallbacks)
                        ZeusTransformUtils.preCheckCast(call,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");
                iterator_res.onActivityDestroyed(destroy_activity);
            }
        }
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isAppAlive() {
        return appAlive;
    }

    @Override
    public void handleMsg(Message msg) {
        // Other message codes are ignored. inBackground is checked again because a start may have
        // cleared it after the message was queued. setChanged is needed, or
        // Observable.notifyObservers does nothing, and the argument passed here is always
        // Boolean.TRUE.
        if (msg.what == MSG_CHECK_BACKGROUND) {
            if (inBackground) {
                setChanged();
                notifyObservers(inBackground);
            }
        }
    }

    /**
     * Stores the wrapped listener. A null result is ignored, and a listener already present by
     * equals is not added again, so it is not called twice for one event.
     */
    public void registerCallbacks(Application.ActivityLifecycleCallbacks cb) {
        final Application.ActivityLifecycleCallbacks cb_itr
                = (Application.ActivityLifecycleCallbacks) ZeusTransformUtils.wrapperContextForParams(cb,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");
        if (cb_itr == null) {
            return;
        }
        synchronized (callbacks) {
            if (callbacks.contains(cb_itr)) {
                return;
            }
            callbacks.add(cb_itr);
        }
    }

    public void unregisterCallbacks(Application.ActivityLifecycleCallbacks cb) {
        final Application.ActivityLifecycleCallbacks cb_itr =
                (Application.ActivityLifecycleCallbacks) ZeusTransformUtils.wrapperContextForParams(cb,Application.ActivityLifecycleCallbacks.class,"jaldalix.plugin.cloudgame");

        if (cb_itr == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.remove(cb_itr);
        }
    }

    /**
     * Copies the list under the lock so a listener may register or unregister from inside a
     * callback without disturbing the loop in progress. Returns null rather than an empty array
     * when nothing is registered, which every caller checks.
     */
    private Object[] getCallbacksSnapshot() {
        synchronized (callbacks) {
            return callbacks.size() > 0 ? callbacks.toArray() : null;
        }
    }

    public void setForegroundListener(ForegroundListener foregroundListener) {
        final ForegroundListener foreGroundListener = (ForegroundListener) ZeusTransformUtils.wrapperContextForParams(foregroundListener,ForegroundListener.class,"jaldalix.plugin.cloudgame");;
        this.foregroundListener = foreGroundListener;
    }

    /**
     * topActivityRef.get() yields null once the activity has been garbage-collected; before any
     * resume the method returns null directly.
     */
    public Activity getTopActivity() {
        return topActivityRef != null ? (Activity) ZeusTransformUtils.preCheckCast(topActivityRef.get(),Activity.class,"jaldalix.plugin.cloudgame")
                : null;
    }


    /**
     * onForeground is called from onActivityResumed when appAlive turns true; onBackground is
     * called from mRunnable 30 s after a pause with no resume in between.
     */
    public interface ForegroundListener{
        void onForeground();
        void onBackground();
    }
}
