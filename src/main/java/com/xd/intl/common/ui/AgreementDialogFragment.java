/*
 * Shows a terms-of-agreement dialog whose body is a web page, with region-specific checkbox rows
 * and accept/decline buttons. newInstance packs the first-check flag and an AgreementConfig into
 * arguments, onCreate unpacks them into fields, and initView binds views, wires the clicks, then
 * sets up and loads the WebView. Page events drive visibility: until the page finishes, the
 * buttons and rule rows stay invisible, and a load error shows a tappable retry view. Accept
 * checks the required box for US and KR, records the KR optional choice and reports through
 * AgreementCallback. Decline or the back key opens AgreementDisagreeTipsDialogFragment, whose exit
 * choice reports onDisagreeConfirm.
 */
package com.xd.intl.common.ui;

import android.app.Activity;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xd.sdk.core.utils.UIUtils;
import com.xd.intl.common.R;
import com.xd.intl.common.XDConfig;
import com.xd.sdk.core.ui.BaseDialogFragment;
import com.xd.intl.common.callback.AgreementCallback;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.common.utils.D4MUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.HttpUtils;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.sdk.common.widget.WebViewDialogFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 协议弹窗
 */
public class AgreementDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys; the callback is not stored under any key: the fragment is retained across
     * its activity's recreation, so the callback stays in its field.
     */
    private static final String AGREEMENT_FIRST_CHECK = "agreement_first_check";
    private static final String AGREEMENT_CONFIG = "agreement_config";
    /**
     * Timeout handed to TDSToastManager.showLoading when a load starts; onPageLoadingCompleted
     * dismisses the indicator earlier on success.
     */
    private static final int TIME_OUT = 30000;
    /**
     * Sent to the page as the firstCheck query parameter; initAgreementConfig overwrites it from
     * the arguments, where a missing key yields false.
     */
    private boolean isFirstCheck = true; // 是否为首次勾选

    // view
    private LinearLayout llCommonSpecialRegionRule; // 特殊国家的必选项：美国《成人同意声明》
    private LinearLayout llKrRule; // 韩国特殊的可选项
    private TextView tvCommonRuleText;
    private TextView tvKrRuleText;
    private ImageView ivCommonRule;
    private ImageView ivKrRule; // 可选项图标
    private Button btnDisagree;
    private Button btnAgree;
    private TDSWebView webAgreementContainer;
    private LinearLayout llErrorView;
    private LinearLayout llBottomButton;

    // data
    private boolean isSpecialRegionRuleChecked = false; // 特殊国家的必选项图表是否被选中
    /**
     * Only consulted for KR: when false the optional row is GONE, its icon stays unselected, and
     * accepting reports kr_push_disable.
     */
    private boolean isKRPushServiceSwitchEnable; // 韩国推送服务总开关
    /**
     * Set in initView when the region is KR or US, ignoring case; only the accept handler reads
     * it, to decide whether the required box must be checked.
     */
    private boolean isSpecialRegionRuleNeedShow = false; // 韩国、美国需要确认成人状态
    private String agreementUrl; // 协议链接
    private String agreementCountryOrRegion; // 协议地区标识 (韩国: KR, 美国: US)
    private AgreementCallback mAgreementCallback; // 点击同意或不同意协议回调

    /**
     * Runs from onCreate, so it must finish before initView reads agreementCountryOrRegion.
     * Because the instance is retained, onCreate is not repeated when the activity is recreated,
     * and these fields keep their values. A null config leaves the region null, which every region
     * check treats as neither US nor KR.
     */
    private void initAgreementConfig() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            //获取首次弹窗标识
            isFirstCheck = bundle.getBoolean(AGREEMENT_FIRST_CHECK);
            AgreementConfig agreementConfig = bundle.getParcelable(AGREEMENT_CONFIG);
            if (agreementConfig != null) {
                agreementUrl = agreementConfig.agreementUrl;
                agreementCountryOrRegion = agreementConfig.agreementRegion;
                isKRPushServiceSwitchEnable = agreementConfig.isKRPushServiceSwitchEnable;
            }
        }
    }

    /**
     * isFirstCheck is forwarded to the page as the firstCheck parameter, and the config must be a
     * Parcelable AgreementConfig, because it travels in the Bundle.
     */
    public static AgreementDialogFragment newInstance(boolean isFirstCheck,
            AgreementConfig agreementConfig, AgreementCallback agreementCallback) {
        AgreementDialogFragment fragment = new AgreementDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(AGREEMENT_FIRST_CHECK, isFirstCheck);
        bundle.putParcelable(AGREEMENT_CONFIG, agreementConfig);
        fragment.setArguments(bundle);
        fragment.setAgreementCallback(agreementCallback);
        fragment.setRetainInstance(true);
        return fragment;
    }

    private void setAgreementCallback(AgreementCallback agreementCallback) {
        this.mAgreementCallback = agreementCallback;
    }

    /**
     * Mirrors the required box onto its icon and picks the accept button's background. Because &&
     * binds tighter than ||, the enabled look is used for any region other than US or KR, or when
     * the box is checked; e.g. region "kr" with the box unchecked gives false and the disabled
     * background. Only the look changes: clicks still reach the accept handler, which enforces the
     * check itself.
     */
    private void updateButtonStatus() {
        // 图标
        ivCommonRule.setSelected(isSpecialRegionRuleChecked);
        // 按钮颜色
        boolean ruleChecked = !"US".equalsIgnoreCase(agreementCountryOrRegion) && !"KR"
                .equalsIgnoreCase(agreementCountryOrRegion) || isSpecialRegionRuleChecked;
        btnAgree.setBackgroundResource(ruleChecked ? R.drawable.xdg_agreement_positive_enable_button_bg : R.drawable.xdg_agreement_positive_disable_button_bg);
    }

    /**
     * 配置可选项、店里入门提醒部分的tips和点击
     */
    private void updateKrRulesOptionsView() {
        // 入门必选项
        String requiredText = String.format(Locale.US, "(%s)", Res.getStringValue(getActivity(), "xdg_common_required"));
        // The required line reads "(<required>) <tips>", and the generated span greys just the
        // parenthesised label.
        String requiredTips = String
                .format(Locale.US, "%s %s", requiredText, Res.getStringValue(getActivity(), "xdg_kr_rule_tips"));
        tvCommonRuleText.setText(UIUtils
                .generateForegroundColorSpanned(requiredTips, requiredText, R.color.xdg_color_888888));
        // 入门可选项
        String optionalText = String.format(Locale.US, "(%s)", Res.getStringValue(getActivity(), "xdg_common_optional"));
        String krAgreementTitle = Res.getStringValue(getActivity(), "xdg_kr_agreement_title");
        String optionalTips = String.format(Locale.US, "%s %s", optionalText, Res.getStringValue(getActivity(), "xdg_agree_kr_agreement"));
        SpannableString spannable = new SpannableString(optionalTips);
        // The span bounds come from finding the label and the agreement title inside the localized
        // sentence, so the title must appear verbatim in xdg_agree_kr_agreement. If indexOf
        // returns -1, setSpan throws and the catch swallows it; the text is still set, without the
        // spans not yet applied.
        int startIndex = optionalTips.indexOf(optionalText);
        int endIndex = optionalTips.indexOf(krAgreementTitle);
        try {
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.xdg_color_888888)), startIndex,
                    startIndex + optionalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // A new fragment is created on each tap, so isAdded is false and every tap
                    // opens a web dialog for the data-collection page.
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogFragment
                            .newInstance("", "https://protocol.example/kr/sdk-data-collection.html");
                    if (!webViewDialogFragment.isAdded()) {
                        webViewDialogFragment.show(getActivity().getFragmentManager(), WebViewDialogFragment.TAG);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Draws the link in the accent colour with no underline.
                    ds.setColor(getActivity().getResources().getColor(R.color.xdg_color_15c5ce));
                    ds.setUnderlineText(false);
                }
            }, endIndex, endIndex + krAgreementTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvKrRuleText.setText(spannable);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvKrRuleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 更新特殊国家必选项（美国：成人条款）及韩国可选项的展示和点击
     *
     * @param isPageFinished 页面是否加载完成
     */
    private void updateSpecialRuleCheckView(boolean isPageFinished) {
        // Called with false before loading and on a load error, and with true once the page
        // finishes. INVISIBLE keeps the rows' space so the layout does not jump when they appear,
        // while GONE removes rows a region never uses. KR rebuilds its spanned texts on every
        // call.
        if ("KR".equalsIgnoreCase(agreementCountryOrRegion)) {
            llCommonSpecialRegionRule.setVisibility(isPageFinished ? View.VISIBLE : View.INVISIBLE);
            llKrRule.setVisibility(isKRPushServiceSwitchEnable ? (isPageFinished ? View.VISIBLE
                    : View.INVISIBLE) : View.GONE);
            updateKrRulesOptionsView();
        } else if ("US".equalsIgnoreCase(agreementCountryOrRegion)) {
            //特殊地区展示
            llCommonSpecialRegionRule.setVisibility(isPageFinished ? View.VISIBLE : View.INVISIBLE);
            //文字展示
            tvCommonRuleText.setText(Res.getStringValue(getActivity(), "tds_is_adult_agreement"));
            //韩国地区隐藏推送开关
            llKrRule.setVisibility(View.GONE);
        } else {
            llCommonSpecialRegionRule.setVisibility(View.GONE);
            llKrRule.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_agreement;
    }

    @Override
    public void initView(View contentView) {
        llCommonSpecialRegionRule = contentView.findViewById(R.id.ll_common_special_region_rule);
        llKrRule = contentView.findViewById(R.id.ll_kr_rule);
        tvCommonRuleText = contentView.findViewById(R.id.tv_common_rule_text);
        tvKrRuleText = contentView.findViewById(R.id.tv_kr_rule_text);
        ivCommonRule = contentView.findViewById(R.id.iv_common_rule);
        ivKrRule = contentView.findViewById(R.id.iv_kr_rule);
        btnDisagree = contentView.findViewById(R.id.btn_disagree);
        btnAgree = contentView.findViewById(R.id.btn_agree);
        webAgreementContainer = contentView.findViewById(R.id.web_agreement_container);
        llErrorView = contentView.findViewById(R.id.ll_error_view);
        llBottomButton = contentView.findViewById(R.id.ll_bottom_button);
        TextView errorTips = contentView.findViewById(R.id.tv_error_tips);

        // Tapping this view queries D4MUtils and shows a toast only when it reports that upload is
        // enabled.
        View vDM = contentView.findViewById(R.id.v_d_m);
        vDM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean getConfigUploadEnable = D4MUtils.getConfigUploadEnable(10);
                if (getConfigUploadEnable){
                    TDSToastManager.instance().showShortMessage(getActivity(),"已开启参数上报");
                }
            }
        });


        btnAgree.setText(Res.getStringValue(getActivity(), "xdg_common_accept"));
        btnDisagree.setText(Res.getStringValue(getActivity(), "xdg_common_decline"));
        errorTips.setText(Res.getStringValue(getActivity(), "xdg_agreement_error_tips"));

        // Retry: hides the error and keeps the buttons invisible until the reload completes.
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llErrorView.setVisibility(View.GONE);
                llBottomButton.setVisibility(View.INVISIBLE);
                loadWebView();
            }
        });

        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline takes the same path as the back key.
                onDialogBackPressed();
            }
        });

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null outside KR, so US and other regions call onAgree(null).
                String pushServiceEnable = null;
                if (isSpecialRegionRuleNeedShow) {
                    if ("US".equalsIgnoreCase(agreementCountryOrRegion)) {
                        // With the box unchecked, a toast is shown and the dialog stays open.
                        if (!isSpecialRegionRuleChecked) {
                            TDSToastManager.instance()
                                    .showShortMessage(getActivity(), Res.getStringValue(getActivity(), "xdg_confirm_age_tips"));
                            return;
                        }
                    } else if ("KR".equalsIgnoreCase(agreementCountryOrRegion)) {
                        // KR also stores the optional icon's selection in the local cache and the
                        // session, and encodes it for the callback; e.g. icon selected gives
                        // "kr_push_enable".
                        if (!isSpecialRegionRuleChecked) {
                            TDSToastManager.instance()
                                    .showShortMessage(getActivity(), Res.getStringValue(getActivity(), "xdg_confirm_age_tips"));
                            return;
                        }
                        //缓存当前勾选到可选项的配置状态
                        LocalCacheManager.setCurrentAgreementPushServiceEnable(ivKrRule.isSelected());
                        CurrentSessionDataManager.getInstance().setKrOptionalRuleSelected(ivKrRule.isSelected());
                        pushServiceEnable = ivKrRule.isSelected() ? "kr_push_enable" : "kr_push_disable";
                    }
                }
                //回调sdk
                if (mAgreementCallback != null) {
                    // The callback runs before dismissAllowingStateLoss, which closes the dialog
                    // even after the state has been saved.
                    mAgreementCallback.onAgree(pushServiceEnable);
                }
                //关闭弹窗
                dismissAllowingStateLoss();
            }
        });

        //中间特殊国家必选项（成人声明）的点击事件
        ivCommonRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle state lives in the field; updateButtonStatus copies it onto the icon.
                isSpecialRegionRuleChecked = !isSpecialRegionRuleChecked;
                updateButtonStatus();
            }
        });

        //韩国可选项的点击事件
        ivKrRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The optional row keeps its state only in the icon's selected flag, which the
                // accept handler reads back.
                ivKrRule.setSelected(!ivKrRule.isSelected());
            }
        });

        isSpecialRegionRuleNeedShow =
                "KR".equalsIgnoreCase(agreementCountryOrRegion) || "US".equalsIgnoreCase(agreementCountryOrRegion);

        // Order matters: the rule rows start hidden but sized, the button look is set, and the
        // WebView client is installed before the first load so that its callbacks can reveal the
        // rows.
        updateSpecialRuleCheckView(false);
        updateButtonStatus();
        initWebView();
        loadWebView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAgreementConfig();
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and clears the field; the null check covers a destroy before
        // initView ran.
        if (webAgreementContainer != null) {
            webAgreementContainer.destroy();
            webAgreementContainer = null;
        }
        super.onDestroy();
    }

    /**
     * This method never dismisses the agreement dialog. The tips dialog's back choice (onCheck)
     * does nothing here, leaving the agreement open, and its exit choice only reports
     * onDisagreeConfirm.
     */
    @Override
    protected void onDialogBackPressed() {
        //外层拦截返回键点击，若点击了返回键，则认为是点击【不同意】按钮
        //弹窗提示检查协议
        Activity activity = getActivity();
        // Skipped when the activity is gone, since the tips dialog is shown through its
        // FragmentManager.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        AgreementDisagreeTipsDialogFragment fragment = AgreementDisagreeTipsDialogFragment
                .newInstance(new AgreementDisagreeTipsDialogFragment.IButtonClickListener() {
                    @Override
                    public void onDisagree() {
                        if (mAgreementCallback != null) {
                            mAgreementCallback.onDisagreeConfirm();
                        }
                    }

                    @Override
                    public void onCheck() {

                    }
                });

        if (!fragment.isAdded()) {
            fragment.show(activity.getFragmentManager(), "AgreementDisagreeTipsDialogFragment");
        }
    }

    private void initWebView() {
        //set radius
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webAgreementContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Clips the WebView to an 8dp rounded rectangle, sized to the view each time
                    // the outline is queried.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.dp2px(getActivity(), 8));
                }
            });
            webAgreementContainer.setClipToOutline(true);
        }

        webAgreementContainer.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onPageLoadingCompleted() {
                //页面加载完成
                TDSToastManager.instance().dismiss();
                llBottomButton.setVisibility(View.VISIBLE);
                // Page finished: clear the loading indicator, show the buttons and reveal the
                // region rows.
                updateSpecialRuleCheckView(true);
            }

            @Override
            public void showErrorView() {
                // This error view is the retry target wired in initView.
                llErrorView.setVisibility(View.VISIBLE);
                llBottomButton.setVisibility(View.INVISIBLE);
                updateSpecialRuleCheckView(false);
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // http and https links open in a separate web dialog and return true, so the
                // agreement page stays put; other schemes return false, and the WebView handles
                // them itself.
                if (URLUtil.isNetworkUrl(url)) {
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogFragment.newInstance("", url);
                    if (!webViewDialogFragment.isAdded()) {
                        webViewDialogFragment.show(getActivity().getFragmentManager(), WebViewDialogFragment.TAG);
                    }
                    return true;
                }
                return false;
            }
        });
        WebSettings settings = webAgreementContainer.getSettings();
        if (settings != null) {
            settings.setCacheMode(2);
        }
    }

    /**
     * Builds the agreement URL from agreementUrl plus query parameters and loads it. A parse
     * exception leaves builder null; that or a missing XDConfig shows the error view instead, and
     * no loading indicator starts. Example parameters: firstCheck=true, client_id from XDConfig,
     * region only when EnvHelper returns a non-empty value, and language from Res.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if(ActivityUtils.isActivityNotAlive(activity)){
            return;
        }
        Uri builder = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        try {
            builder = Uri.parse(agreementUrl);
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e(e.getMessage());
        }
        if (builder == null || xdConfig == null) {
            if(xdConfig  == null){
                TDSLogger.w("XDConfig is null, please check!");
            }
            llErrorView.setVisibility(View.VISIBLE);
            llBottomButton.setVisibility(View.INVISIBLE);
            return;
        }

        TDSToastManager.instance().showLoading(activity, TIME_OUT);

        Map<String, String> params = new HashMap<>();
        params.put("firstCheck", isFirstCheck ? "true" : "false");
        params.put("client_id", xdConfig.clientId);
        String region = EnvHelper.getTargetCountryOrRegion();
        if (!TextUtils.isEmpty(region)) {
            params.put("region", region);
        }
        params.put("language", Res.INSTANCE.getLang());

        // HttpUtils merges the params into the parsed URI; the full URL is logged only in
        // debuggable builds.
        Uri loadUri = HttpUtils.buildUri(builder, params);
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.i("agreement url: " + loadUri.toString());
        }
        webAgreementContainer.loadUrl(loadUri.toString());
    }
}
