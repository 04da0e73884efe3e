/*
 * Captures the push payload that launched the app. As a ContentProvider, its onCreate runs when
 * the provider is created and attaches activity lifecycle callbacks to the Application. When the
 * launcher activity is created, its intent extras become a string map stored in
 * XDPushCore.latestPushData, and the callbacks are then removed. The provider's data methods are
 * stubs that return null or zero.
 */
package com.xd.sdk.push.delegate

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.push.XDPushCore

internal class LauncherPushDataParser : ContentProvider() {
    /**
     * Returns true for the app's launcher activity, whose class name matches the component of the
     * package's launch intent. It does so even when the extras hold no push data or parsing
     * throws. It returns false for other activities or when no launch intent resolves, so tracking
     * continues.
     */
    private fun cacheLauncherPushData(activity: Activity): Boolean {
        val packageManager = activity.packageManager ?: return false
        val launchIntent = packageManager.getLaunchIntentForPackage(activity.packageName) ?: return false
        val className = activity.javaClass.name
        if(className == launchIntent.component?.className){
            runCatching {
                activity.intent?.run {
                    extras?.run {
                        when{
                            // Auxiliary pushes carry title, summary and extraMap as separate
                            // string extras. A missing one becomes an empty string, so all three
                            // keys are always present.
                            getString("notification_type") == "auxiliary_push" ->{
                                val title = this.getString("title") ?: ""
                                val summary = this.getString("summary") ?: ""
                                val extraMap = this.getString("extraMap") ?: ""
                                XDPushCore.instance.latestPushData = mapOf("title" to title, "summary" to summary,"extraMap" to extraMap)
                            }
                            isFcmMessage(this)->{
                                // FCM data entries are serialized into one JSON string under
                                // extraMap. An empty data map yields an empty string and leaves
                                // latestPushData unchanged.
                                val jsonData = RemoteMessage(this).data.takeIf { it.isNotEmpty() }?.let { GsonUtils.obj2Json(it) } ?: ""
                                if(jsonData.isNotEmpty()){
                                    XDPushCore.instance.latestPushData = mapOf("extraMap" to jsonData)
                                }
                            }
                        }
                        // Logged even when neither branch matched, in which case the value is
                        // whatever was cached before.
                        XDLogger.i("cacheLauncherPushData success: ${XDPushCore.instance.latestPushData}")
                    }
                }
            }.onFailure {
                XDLogger.e("catch an exception: $it")
            }
            return true
        } else{
            return false
        }
    }

    private fun isFcmMessage(bundle: Bundle): Boolean {
        //只要包含google.message_id则是fcm消息
        return bundle.containsKey("google.message_id")
    }

    override fun onCreate(): Boolean {
        context.run {
            if (this is Application) {
                registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                        // Because the callbacks are removed after the first match, only the first
                        // launcher activity created in the process is examined.
                        if (cacheLauncherPushData(activity)) {
                            unregisterActivityLifecycleCallbacks(this)
                        }
                    }

                    override fun onActivityStarted(activity: Activity) {}
                    override fun onActivityResumed(activity: Activity) {}
                    override fun onActivityPaused(activity: Activity) {}
                    override fun onActivityStopped(activity: Activity) {}
                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                    override fun onActivityDestroyed(activity: Activity) {}
                })
            }
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
