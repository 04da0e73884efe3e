/*
 * Counts started activities to publish a foreground event when the count leaves zero and a
 * background event when it returns to zero. attach registers it with the Application once;
 * subscribers see only later transitions, as the subjects do not replay.
 */
package com.xd.sdk.core.utils

import io.reactivex.Observable

import io.reactivex.subjects.PublishSubject

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.concurrent.atomic.AtomicBoolean

object ProcessLifecycleManager : Application.ActivityLifecycleCallbacks {
    private val attached = AtomicBoolean(false)
    private var startedActivityCount = 0
    private val foregroundSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    private val backgroundSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    /**
     * Starts true so the very first activity start emits a foreground event.
     */
    private var stopSent = true

    fun attach(application: Application) {
        if (!attached.compareAndSet(false, true)) return
        application.registerActivityLifecycleCallbacks(this)
    }

    fun observeForeground(): Observable<Unit> = foregroundSubject.hide()

    fun observeBackground(): Observable<Unit> = backgroundSubject.hide()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        // With A then B started, the count reaches 2 with one foreground event; stopping A leaves
        // 1 and emits nothing, and stopping B emits background.
        startedActivityCount++
        if (startedActivityCount == 1 && stopSent) {
            stopSent = false
            foregroundSubject.onNext(Unit)
        }
    }

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
        startedActivityCount--
        if (startedActivityCount == 0 && !stopSent) {
            stopSent = true
            backgroundSubject.onNext(Unit)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
