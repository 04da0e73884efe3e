package com.tapsdk.moment;

import android.app.Activity;

import com.xd.sdk.core.utils.LifeUtil;

/** Stand-in for the moment library's platform holder (not in the tree): the activity on top, as the program tracks it. */
public class TapTapMomentPlatform {
    public static Activity getActivity() {
        return LifeUtil.getTopActivity();
    }
}
