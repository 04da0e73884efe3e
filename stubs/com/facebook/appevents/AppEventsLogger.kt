// Stand-in for the Facebook SDK's app events logger. Only the member the tree calls; nothing is sent
// anywhere: each call is recorded in AppEventsLogger.RECORD.
package com.facebook.appevents

import android.app.Application

object AppEventsLogger {
    @JvmField
    val RECORD: MutableList<String> = ArrayList()

    @JvmStatic
    fun activateApp(application: Application) {
        synchronized(RECORD) { RECORD.add("activateApp ${application.packageName}") }
    }
}
