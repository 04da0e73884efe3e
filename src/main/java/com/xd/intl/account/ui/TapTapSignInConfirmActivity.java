/*
 * Hosts the sign-in confirmation dialog in an Activity of its own. onCreate builds the dialog
 * fragment with a listener that forwards the user's choice (one-key sign-in with its permission
 * array, or cancel) to the listener currently held by the TapSignInConfirmManager singleton. It
 * then finishes the Activity, so the Activity lasts only as long as the dialog.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.xd.intl.account.utils.TapSignInConfirmManager;

import i.c3.w.k0;

import j.c.a.d_2;
import j.c.a.e_2;

/**
 * <p>
 * 弹窗Activity
 * </p>
 */
public final class TapTapSignInConfirmActivity extends Activity{


    @Override
    protected void onCreate(@e_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TapTapSignInConfirmDialogFragment dialogFragment = TapTapSignInConfirmDialogFragment.Companion.newInstance( new TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener() {
            @Override
            public void onOneKeySignIn(@d_2 String[] permissionArray) {
                k0.p(permissionArray,"permissionArray");
                TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener tapSignInConfirmListener = TapSignInConfirmManager.Companion.getInstance().getTapSignInConfirmListener();
                // The shared listener may be unset; the choice is then dropped, but the Activity
                // still closes.
                if (tapSignInConfirmListener != null) {
                    tapSignInConfirmListener.onOneKeySignIn(permissionArray);
                }
                finish();
            }
            @Override
            public void onSignInCancel() {
                TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener tapSignInConfirmListener = TapSignInConfirmManager.Companion.getInstance().getTapSignInConfirmListener();
                if (tapSignInConfirmListener != null) {
                    tapSignInConfirmListener.onSignInCancel();
                }
                finish();
            }
        });
        // Shows the fragment only if it is not already attached, tagged with its class's simple
        // name.
        if (!dialogFragment.isAdded()) {
            FragmentManager fragmentManager = getFragmentManager();
            k0.o(fragmentManager,"fragmentManager");
            dialogFragment.show(fragmentManager,TapTapSignInConfirmDialogFragment.class.getSimpleName());
        }

    }
}
