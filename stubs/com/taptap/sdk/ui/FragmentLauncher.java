package com.taptap.sdk.ui;

import com.taptap.sdk.LoginRequest;

/** Stand-in for the maker's SDK 3 login UI base: starts one screen of a login. */
abstract class FragmentLauncher {
    abstract void launch(LoginRequest request);
}
