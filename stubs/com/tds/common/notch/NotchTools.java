package com.tds.common.notch;

import android.view.Window;
import android.view.WindowInsets;

/** Stand-in for the maker's common library's notch check (not in the tree): reads the window's display cut-out. */
public class NotchTools {
    private static final NotchTools FULL_SCREEN = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN;
    }

    public boolean isNotchScreen(Window window) {
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
