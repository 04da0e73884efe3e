/*
 * Reuses SignInFragment's sign-in behaviour inside a different layout. onCreateView inflates the
 * wrapper layout in place of the parent's own view. After the parent's onViewCreated runs, an
 * empty click listener on the root container consumes taps so they do not reach views beneath it.
 */
package com.xd.sdk.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.xd.intl.account.ui.SignInFragment
import com.xd.sdk.account.R

class PhoneSignInWrapperFragment : SignInFragment() {

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater?.inflate(R.layout.fragment_phone_sign_in_wrapper, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // The parent's view setup runs first, against the wrapper layout returned by onCreateView.
        super.onViewCreated(view, savedInstanceState)
        view?.let {
            it.findViewById<FrameLayout>(R.id.fl_root_container)?.apply {
                // Swallow clicks on the root container
                setOnClickListener { }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): PhoneSignInWrapperFragment {
            // Sets no arguments, so the fragment depends only on what SignInFragment does without
            // any.
            return PhoneSignInWrapperFragment()
        }
    }
}
