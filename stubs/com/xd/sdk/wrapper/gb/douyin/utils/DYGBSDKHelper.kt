// Stand-in for the short-video platform's game-business wrapper (not in the tree), which reports a
// game's launch, activity, register and login to that platform. Only the members the tree calls;
// the platform is present here, so init succeeds, and each report is recorded in order.
package com.xd.sdk.wrapper.gb.douyin.utils

import android.app.Activity
import android.content.Context
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import java.util.concurrent.CopyOnWriteArrayList

object DYGBSDKHelper {
    /** Each recorded report as "name [id]". */
    @JvmStatic
    val recordedEvents: MutableList<String> = CopyOnWriteArrayList()

    fun init(activity: Activity, extra: String?, callback: IInitResultCallback) {
        recordedEvents.add("init ${extra.orEmpty()}".trim())
        callback.onResult(Result.success(true))
    }

    fun onCreate(context: Context) {
        recordedEvents.add("create")
    }

    fun setGameActivity(activity: Activity) {
        recordedEvents.add("gameActivity ${activity.javaClass.simpleName}")
    }

    fun onGameActive() {
        recordedEvents.add("active")
    }

    fun onRegister(id: String) {
        recordedEvents.add("register $id")
    }

    fun onLogin(id: String) {
        recordedEvents.add("login $id")
    }
}
