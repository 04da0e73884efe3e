package com.taptap.sdk.ui;

import android.app.Fragment;
import android.content.Intent;

/**
 * Stand-in for the maker's SDK 3 login screen host (the activity the login UI runs in). Only the
 * members the tree calls; an Activity that shows fragments implements it.
 */
public interface LoginHost {
    void showFragment(Fragment fragment);

    void setResult(int resultCode, Intent data);

    void finish();
}
