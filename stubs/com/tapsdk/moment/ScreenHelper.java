package com.tapsdk.moment;

import android.view.View;
import android.view.Window;

/** Stand-in for the moment library's screen helper (not in the tree). */
public class ScreenHelper {
    /** Hides the status and navigation bars until the player swipes them in. */
    public static void fullScreenImmersive(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
