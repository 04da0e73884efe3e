package com.xd.sdk.core.permission

import android.app.Activity
import android.app.Fragment
import android.os.Bundle

/**
 * Asks the system for the permissions through a headless fragment added to the activity, and
 * hands the requested permissions and their grant results to onResult.
 */
internal fun launchRequest(
    activity: Activity,
    permissions: Array<out String>,
    onResult: (Array<String>, IntArray) -> Unit
) {
    val fragment = PermissionRequestFragment()
    fragment.permissions = arrayOf(*permissions)
    fragment.onResult = onResult
    activity.fragmentManager.beginTransaction().add(fragment, "XDPermissionRequest").commitAllowingStateLoss()
}

internal class PermissionRequestFragment : Fragment() {
    var permissions: Array<String> = emptyArray()
    var onResult: ((Array<String>, IntArray) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-creates has no request left to make.
        if (onResult == null) fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        else requestPermissions(permissions, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        onResult?.invoke(permissions, grantResults)
    }
}
