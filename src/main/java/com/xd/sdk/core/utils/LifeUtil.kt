/*
 * Keeps the Application given through init and tracks the most recently created or resumed
 * activity through lifecycle callbacks, so getTopActivity can return it while it lives.
 */
package com.xd.sdk.core.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Holds the Application handed over at init and follows which Activity is on top.
 */
object LifeUtil {
    private var app: Application? = null
    /**
     * Weak, so a finished activity is not kept in memory by this holder.
     */
    private var topActivity: WeakReference<Activity>? = null

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            topActivity = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            topActivity = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Cleared only when the destroyed activity is the tracked one, so destroying an older
            // activity keeps the newer top.
            if (topActivity?.get() === activity) topActivity = null
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    @JvmStatic
    fun init(activity: Activity) {
        val application = activity.application
        // Callbacks move to a new Application once; calling init again with the same one registers
        // nothing twice.
        if (app !== application) {
            app?.unregisterActivityLifecycleCallbacks(callbacks)
            application.registerActivityLifecycleCallbacks(callbacks)
            app = application
        }
        if (topActivity?.get() == null) topActivity = WeakReference(activity)
    }

    /**
     * Throws until init has run.
     */
    @JvmStatic
    fun getApp(): Application = app ?: throw IllegalStateException("LifeUtil is not initialized")

    @JvmStatic
    fun getTopActivity(): Activity? = topActivity?.get()
}
