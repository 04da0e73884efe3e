/*
 * Runs one AuthTask and reports its outcome. newInstance stores the task and the callback,
 * onCreate subscribes to the task's Single, and either branch reports to the callback and then
 * removes the fragment. While the Single is pending, activity results sent to this fragment go on
 * to the task, so a task that starts an activity can complete. onDestroy disposes the subscription
 * and drops the callback, so no answer arrives after destruction.
 */
package com.xd.sdk.account.v2.ui

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import com.xd.sdk.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.model.toLoginException
import io.reactivex.disposables.Disposable

/**
 * A fragment without a view that runs one AuthTask for its activity, hands the task its activity
 * results, answers the callback once and then removes itself.
 */
class AuthFragment : Fragment() {

    interface AuthCallback {
        fun onAuthSuccess(unionToken: UnionToken)

        fun onAuthError(exception: LoginException)
    }

    /**
     * Set only by newInstance; a fragment the system recreates has them null and removes itself in
     * onCreate.
     */
    private var authTask: AuthTask? = null
    private var authCallback: AuthCallback? = null
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system without its task: nothing to run.
        val task = authTask ?: return removeSelf()
        // Subscribes at once; success and error each answer the callback a single time, then
        // remove the fragment.
        disposable = task.authorize(this).subscribe({ token ->
            authCallback?.onAuthSuccess(token)
            removeSelf()
        }, { e ->
            authCallback?.onAuthError(e.toLoginException())
            removeSelf()
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only tasks that started an activity through this fragment act on these results.
        authTask?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Disposing first stops a pending authorization from calling the callback after the
        // fragment is gone.
        disposable?.dispose()
        authCallback = null
        super.onDestroy()
    }

    private fun removeSelf() {
        // commitAllowingStateLoss keeps removal from throwing when the activity has already saved
        // its state.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(authTask: AuthTask, callback: AuthCallback): AuthFragment = AuthFragment().apply {
            this.authTask = authTask
            this.authCallback = callback
        }
    }
}
