package com.tapsdk.moment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the moment library's keyboard workaround (not in the tree): in a full-screen window
 * the soft keyboard does not resize the content, so the view is given the visible height while the
 * keyboard covers more than a quarter of the screen.
 */
public class AndroidBug5497Workaround {
    public static void assistActivity(View content) {
        int[] usedHeight = {0};
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int usable = visible.bottom - visible.top;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            if (usable == usedHeight[0] || params == null) {
                return;
            }
            int full = content.getRootView().getHeight();
            params.height = full - usable > full / 4 ? usable : ViewGroup.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            usedHeight[0] = usable;
        });
    }
}
