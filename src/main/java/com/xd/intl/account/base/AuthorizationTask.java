/*
 * Starts a sign-in on an activity: it reuses or attaches a SignInFragment under
 * SignInFragment.TAG, gives it a task from SignInFactory for the entry type, then starts it.
 */
package com.xd.intl.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;

import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.ui.PhoneSignInWrapperFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.common.entities.LoginEntryType;

public class AuthorizationTask {

    private Activity activity;

    public AuthorizationTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps only the fragment's activity; the fragment itself is not retained.
     */
    public AuthorizationTask(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void signIn(LoginEntryType entryType, AuthorizationSaveThirdTokenStub stub) {
        // A fragment already under the tag is reused whatever its class; only its task is
        // replaced.
        SignInFragment fragment =
            (SignInFragment) activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
        if (fragment == null) {
            if (entryType == LoginEntryType.PHONE) {
                fragment = PhoneSignInWrapperFragment.newInstance();
            } else {
                fragment = SignInFragment.newInstance();
            }
            fragment.updateSignInTask(SignInFactory.create(fragment, entryType, stub));
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            if (transaction != null) {
                // The phone fragment is added into the content view so it has a visible container;
                // other types are added without a container.
                if (entryType == LoginEntryType.PHONE) {
                    transaction.add(android.R.id.content, fragment, SignInFragment.TAG);
                } else {
                    transaction.add(fragment, SignInFragment.TAG);
                }
                // On API 24 and above the commit runs immediately, so start below sees an attached
                // fragment; older versions only queue it. Allowing state loss keeps a commit after
                // the state is saved from throwing.
                if (Build.VERSION.SDK_INT >= 24) {
                    transaction.commitNowAllowingStateLoss();
                } else {
                    transaction.commitAllowingStateLoss();
                }
            }
        } else {
            fragment.updateSignInTask(SignInFactory.create(fragment, entryType, stub));
        }
        fragment.start();
    }
}
