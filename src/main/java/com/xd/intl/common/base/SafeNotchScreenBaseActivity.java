/*
 * Base activity that hosts a subclass layout inside a fixed root FrameLayout. It draws edge to
 * edge, hides the system bars and extends into the display cutout. It then pads the root by the
 * notch height on the side given by the display rotation. onCreate calls the subclass hooks in
 * order: getContentLayoutResId for inflation, then initView, and only then adds the view to the
 * container. Each window-insets pass recomputes the padding from the cached notch height, not from
 * the actual insets.
 */
package com.xd.intl.common.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.xd.intl.common.R;
import com.xd.intl.common.utils.NotchUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public abstract class SafeNotchScreenBaseActivity extends Activity {
    /**
     * Comes from the base layout by id and may be null, in which case content is never added;
     * subclasses can replace it with the setter.
     */
    private FrameLayout flRootContainer;

    /**
     * A value of -1 means the height has not been fetched yet; getNotchBarHeight fills it lazily.
     */
    private int notchBarHeight = -1;

    @LayoutRes
    public abstract int getContentLayoutResId();

    /**
     * Receives the content before it is attached to the container, so it has no parent at this
     * point.
     */
    public abstract void initView(@NotNull View contentView);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_notch_screen_base);
        flRootContainer = this.findViewById(R.id.fl_root_container);
        // Must run before content is shown. Because decor-fits-system-windows is turned off, the
        // insets listener below is the only thing keeping content clear of the notch.
        setupWindowStyle();
        // attachToRoot is false, so the container's layout params apply but the view is added
        // manually after initView.
        View contentView = getLayoutInflater().inflate(getContentLayoutResId(), flRootContainer, false);
        initView(contentView);
        if (flRootContainer != null) {
            flRootContainer.addView(contentView);
            // Returning CONSUMED stops the insets from reaching child views, so subclasses get
            // only the padding set here.
            ViewCompat.setOnApplyWindowInsetsListener(flRootContainer, (v, windowInsets) -> {
                updateContentPadding();
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    private void setupWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.hide(WindowInsetsCompat.Type.systemBars());
                controller.setAppearanceLightStatusBars(true);
                // Hidden bars reappear briefly when the user swipes from the edge.
                controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
            // layoutInDisplayCutoutMode exists from API 28. SHORT_EDGES lets the window extend
            // into cutouts on the short screen edges.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    lp.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                window.setAttributes(lp);
            }
        }
    }

    private void updateContentPadding() {
        // If the notch height resolves to -1, the padding is left unchanged.
        if (getNotchBarHeight() != -1 && flRootContainer != null) {
            Rect newPadding;
            Rect currentPadding = new Rect(flRootContainer.getPaddingLeft(), flRootContainer.getPaddingTop(),
                    flRootContainer.getPaddingRight(), flRootContainer.getPaddingBottom());
            Window window = getWindow();
            Integer rotation = null;
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    Display display = decorView.getDisplay();
                    if (display != null) {
                        rotation = display.getRotation();
                    }
                }
            }
            // Rotation values are Android's Surface.ROTATION_* constants: 1 is 90°, 2 is 180° and
            // 3 is 270°. A null or 0 rotation pads the top. For example, a height of 80 at
            // rotation 1 gives a left padding of 80 and zero elsewhere.
            if (rotation != null && rotation == 1) {
                newPadding = new Rect(getNotchBarHeight(), 0, 0, 0);
            } else if (rotation != null && rotation == 2) {
                newPadding = new Rect(0, 0, 0, getNotchBarHeight());
            } else if (rotation != null && rotation == 3) {
                newPadding = new Rect(0, 0, getNotchBarHeight(), 0);
            } else {
                newPadding = new Rect(0, getNotchBarHeight(), 0, 0);
            }
            // Padding is set only when it differs, which avoids a relayout on every insets pass.
            if (!Objects.equals(currentPadding, newPadding)) {
                FrameLayout view = getFlRootContainer();
                if (view != null) {
                    view.setPadding(newPadding.left, newPadding.top, newPadding.right,
                            newPadding.bottom);
                }
            }
        }
    }

    protected final FrameLayout getFlRootContainer() {
        return flRootContainer;
    }

    protected final void setFlRootContainer(FrameLayout flRootContainer) {
        this.flRootContainer = flRootContainer;
    }

    protected final int getNotchBarHeight() {
        // -1 is not cached, so a -1 from NotchUtils makes every call query it again.
        if (notchBarHeight == -1) {
            notchBarHeight = NotchUtils.INSTANCE.getNotchHeight(this);
        }
        return notchBarHeight;
    }

    /**
     * Setting -1 forces a fresh query on the next read; any other value is used instead of
     * NotchUtils.
     */
    protected final void setNotchBarHeight(int notchBarHeight) {
        this.notchBarHeight = notchBarHeight;
    }
}
