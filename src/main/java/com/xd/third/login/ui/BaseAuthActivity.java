/*
 * Base for full-screen web authorization screens: subclasses supply the broadcast channel name and
 * decide which URLs to intercept, and this class handles the layout, window style, navigation,
 * retry on error, and reporting cancel or failure. onCreate runs in a fixed order: it sets the
 * layout, reads the URL from the intent, styles the window, and then calls initView. initView
 * binds the views and loads the URL, so currentUrl has to be set before it runs. Results are sent
 * over SimpleLocalBroadcastManager using the ACTION_WEB_AUTH_* codes to whichever sign-in task
 * registered under the same channel name. Whenever window insets are applied, the root container's
 * padding is recomputed from the screen rotation and the notch height.
 */
package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.xd.intl.common.utils.NotchUtils;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.sdk.core.utils.UIUtils;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.third.login.R;

import java.util.Collections;

/**
 *
 *  Web 授权界面的基类
 *
 */
public abstract class BaseAuthActivity extends Activity {
    /**
     * Receivers compare against these values; SteamSignInImpl, for example, treats 0 as success, 1
     * as cancel and any other code as failure.
     */
    public static final int ACTION_WEB_AUTH_CANCEL = 1;
    public static final int ACTION_WEB_AUTH_SUCCESS = 0;
    public static final int ACTION_WEB_AUTH_FAILED = -1;
    /**
     * Sign-in tasks put the authorization URL under this key when they start a subclass of this
     * activity.
     */
    public static final String EXTRA_BUNDLE_URL = "extra_bundle_url";

    protected String currentUrl;

    protected TDSWebView webView;
    protected LinearLayout llRootContainer;
    protected LinearLayout titleBar;
    protected TextView tvTitle;
    protected ImageView btnBack;
    protected ImageView btnClose;
    protected FrameLayout flContentContainer;
    protected LinearLayout llErrorView;
    protected TextView tvErrorTips;

    /**
     * -1 marks a value that has not been computed yet; the getters below fill each field on first
     * use and reuse it for the rest of the activity's life.
     */
    private int notchBarHeight = -1;

    private int landscapePaddingSize = -1;
    private int portraitPaddingSize = -1;

    /**
     * Side padding used in landscape: 35dp converted to pixels once.
     */
    private int getLandscapePaddingSize() {
        if(landscapePaddingSize == -1) {
            landscapePaddingSize = UIUtils.INSTANCE.dp2px(35);
        }
        return landscapePaddingSize;
    }

    /**
     * Notch height is read once from NotchUtils; later rotations reuse the cached value.
     */
    private int getNotchBarHeight() {
        if(notchBarHeight == -1){
            notchBarHeight = NotchUtils.INSTANCE.getNotchHeight(this);
        }
        return notchBarHeight;
    }

    /**
     * Top and bottom padding used in portrait: 5dp converted to pixels once.
     */
    private int getPortraitPaddingSize() {
        if(portraitPaddingSize == -1) {
            portraitPaddingSize = UIUtils.INSTANCE.dp2px(5);
        }
        return portraitPaddingSize;
    }

    private void handleIntentExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            currentUrl = intent.getStringExtra(EXTRA_BUNDLE_URL);
        }
    }

    private void loadWebView() {
        // Always loads the URL from the intent, so a retry restarts the flow from its first page;
        // webView has to be bound by initView first.
        webView.loadUrl(currentUrl);
    }

    /**
     * 沉浸式全屏，隐藏系统栏并延伸到刘海区域
     */
    private void setupWindowStyle() {
        // Lets content draw behind the system bars, hides those bars, and makes the status bar
        // transparent so the page fills the screen.
        Window window = getWindow();
        if(window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            View decorView = window.getDecorView();
            if(decorView != null) {
                WindowInsetsControllerCompat mWindowInsetsControllerCompat= WindowCompat.getInsetsController(window, decorView);
                if(mWindowInsetsControllerCompat != null) {
                    mWindowInsetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars());
                    mWindowInsetsControllerCompat.setAppearanceLightStatusBars(true);
                    mWindowInsetsControllerCompat.setSystemBarsBehavior(2);
                }
            }
            window.setStatusBarColor(Color.TRANSPARENT);

            // The short-edges cutout mode exists only from Android P, so on older versions the
            // window is not told to extend into the cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Puts the notch height on the side where the notch sits for the current rotation, plus fixed
     * padding. For example, with a notch of 80px and 35dp equal to 105px, ROTATION_90 gives left
     * 185, top 0, right 105 and bottom 0, while ROTATION_270 moves the 185 to the right.
     */
    private void updateViewPadding(View mView) {
        if(mView!=null) {
            Rect currentRect = new Rect(llRootContainer.getPaddingLeft(), llRootContainer.getPaddingTop(), llRootContainer.getPaddingRight(), llRootContainer.getPaddingBottom());
            final int ro =  mView.getDisplay().getRotation();
            Rect targetRect;
            switch(ro){
                case Surface.ROTATION_90:
                    targetRect = new Rect(getLandscapePaddingSize()+getNotchBarHeight(),0,getLandscapePaddingSize(),0);
                    break;
                case Surface.ROTATION_180:
                    targetRect = new Rect(0,getPortraitPaddingSize(),0,getPortraitPaddingSize() + getNotchBarHeight());
                    break;
                case Surface.ROTATION_270:
                    targetRect = new Rect(getLandscapePaddingSize(),0,getNotchBarHeight()+getLandscapePaddingSize(),0);
                    break;
                case Surface.ROTATION_0:
                default:
                    targetRect = new Rect(0,getPortraitPaddingSize() + getNotchBarHeight(),0,getPortraitPaddingSize());
            }
            // The padding is written only when the computed values differ from what the container
            // already has.
            if(!currentRect.equals(targetRect)) {
                llRootContainer.setPadding(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
            }
        }
    }

    /**
     * Channel name used for every cancel and failure sent by this class; it has to match the name
     * the sign-in task registered with.
     */
    abstract String getBroadcastName();
    /**
     * Its return value is passed back as the web view's shouldOverrideUrlLoading answer for each
     * URL.
     */
    abstract boolean handleOverrideUrlLoading(String url);

    protected void initView() {
        llRootContainer = findViewById(R.id.ll_root_container);
        titleBar = findViewById(R.id.title_bar);
        webView = findViewById(R.id.wv_auth_container);
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.iv_back);
        btnClose = findViewById(R.id.iv_close);
        flContentContainer = findViewById(R.id.fl_content_container);
        llErrorView = findViewById(R.id.ll_error_view);
        tvErrorTips = findViewById(R.id.tv_error_tips);
        // The error text is looked up by resource name through Res.
        tvErrorTips.setText(Res.getStringValue(this, "tds_network_error_retry"));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps through web history first and cancels only when there is no history.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName())
                            .sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                    finish();
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close always cancels at once, whatever the web history.
                SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName())
                        .sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                finish();
            }
        });
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickErrorViewToRefresh();
            }
        });

        // webView 圆角裁剪
        ViewOutlineProvider mViewOutlineProvider = new ViewOutlineProvider(){
            @Override
            public void getOutline(View view, Outline outline){
                int x = 0;
                int y = 0;
                int width = view.getWidth();
                int height = view.getHeight();
                // Rounds the corners with an 8dp radius; the clip-to-outline setting below is what
                // makes the web content follow that shape.
                outline.setRoundRect(x, y, width, height,UIUtils.INSTANCE.dp2px(BaseAuthActivity.this,8));
            }
        };

        webView.setOutlineProvider(mViewOutlineProvider);
        webView.setClipToOutline(true);
        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean reload) {
                // do nothing
            }

            @Override
            public void onReceivedTitle(String title) {
                // A null title is ignored, so the previous title stays shown.
                if(title != null){
                    tvTitle.setText(title);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                return handleOverrideUrlLoading(url);
            }

            @Override
            public void onPageLoadingCompleted() {
                // Dismisses the loading indicator shown by onClickErrorViewToRefresh.
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void showErrorView() {
                showContentErrorView();
            }
        });

        // An empty or missing URL is reported as ACTION_WEB_AUTH_FAILED with a reason, and the
        // activity finishes; the insets listener below is still set up.
        if (!TextUtils.isEmpty(currentUrl)) {
            loadWebView();
        } else {
            SimpleLocalBroadcastManager
                    .getBroadCastManager(getBroadcastName())
                    .sendBroadcast(ACTION_WEB_AUTH_FAILED, Collections.<String, Object>singletonMap("reason", "web authorization url is empty."));
            finish();
        }

        // 根据屏幕旋转方向和刘海高度调整内边距
        ViewCompat.setOnApplyWindowInsetsListener(llRootContainer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // The insets themselves are not read; padding comes only from rotation and notch
                // height, and returning CONSUMED keeps the insets from reaching the container's
                // children.
                updateViewPadding(llRootContainer);
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            SimpleLocalBroadcastManager
                    .getBroadCastManager(getBroadcastName())
                    .sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
            // The default back handling closes the activity after the cancel has been sent.
            super.onBackPressed();
        }
    }

    protected void onClickErrorViewToRefresh() {
        // The loading indicator shown here is dismissed by onPageLoadingCompleted.
        TDSToastManager.instance().showLoading(this);
        llErrorView.setVisibility(View.GONE);
        loadWebView();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView's findViewById calls, and handleIntentExtra has
        // to run before initView so the URL check there sees currentUrl.
        setContentView(R.layout.xd_tl_activity_base_authorization);
        handleIntentExtra();
        setupWindowStyle();
        initView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // webView is set to null after being destroyed, and the back handlers check for null
            // before using it.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Protected so that subclasses can change how a load error is shown; the base version shows
     * the tappable retry view.
     */
    protected void showContentErrorView() {
        llErrorView.setVisibility(View.VISIBLE);
    }
}
