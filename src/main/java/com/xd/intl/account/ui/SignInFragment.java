/*
 * Hosts a third-party sign-in task so that the task can receive activity results through this
 * fragment. updateSignInTask must be called before start, otherwise start does nothing. start
 * posts login to the main looper. Results from onActivityResult go to the task, and onDestroy
 * releases it.
 */
package com.xd.intl.account.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xd.intl.account.base.ISignInLifecycle;
import com.xd.intl.account.base.ISignInTask;

/**
 * 三方登录授权界面的Fragment
 */
public class SignInFragment extends Fragment implements ISignInLifecycle {

    public final static String TAG = "XDG_" + SignInFragment.class.getSimpleName();

    private ISignInTask mSignIn;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    public void updateSignInTask(ISignInTask task) {
        mSignIn = task;
    }

    @Override
    public void destroy() {
        if (mSignIn != null) {
            // The task is released once and then cleared, so a second destroy call does nothing.
            mSignIn.release();
            mSignIn = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The task sees the result before the framework's own handling runs.
        if (mSignIn != null) {
            mSignIn.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    @Override
    public void start() {
        // With no task set, nothing is posted.
        if (mSignIn == null) {
            return;
        }
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                if (mSignIn != null) {
                    mSignIn.login();
                }
            }
        });
    }
}
