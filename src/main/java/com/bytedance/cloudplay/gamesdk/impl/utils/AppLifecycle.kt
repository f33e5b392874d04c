/*
 * Registers itself once on the Application and holds the activity resumed most recently, weakly,
 * until that activity is destroyed.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the activity that was resumed last, for the dialogs and toasts the scenes show.
 */
object AppLifecycle : Application.ActivityLifecycleCallbacks {
    private var registered = false
    /**
     * A weak reference, so the held activity can still be garbage-collected.
     */
    private var current: WeakReference<Activity>? = null

    @JvmStatic
    fun register(context: Context) {
        // A context whose application context is not an Application registers nothing.
        val app = context.applicationContext as? Application ?: return
        if (!registered) {
            registered = true
            app.registerActivityLifecycleCallbacks(this)
        }
    }

    @JvmStatic
    fun getCurrentActivity(): Activity? = current?.get()

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Identity check: destroying any other activity leaves the current one in place.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
