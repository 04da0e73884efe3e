package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tds.common.widgets.image.TdsImage;
import com.xd.intl.account.R;
import com.xd.sdk.account.base.AccountContract;
import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.intl.account.impl.AccountSignInPresenterImpl;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;

import i.b0;
import i.c3.v.a;
import i.c3.w.k0;
import i.c3.w.m0;
import i.c3.w.w;
import i.d0;
import i.h0;
import i.k2;
import i.s2.v;

import j.c.a.d_2;
import j.c.a.e_2;

import java.util.List;

@h0(d1 = "\0h\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\b\n\u0002\u0010!\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0016\u0018\0 /2\u00020\u00012\u00020\u0002:\u0001/B\u0005\u00a2\u0006\u0002\u0010\u0003J\u0010\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u0014H\u0002J\u0018\u0010\u0015\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0016\u001a\u00020\u0017H\u0002J\b\u0010\u0018\u001a\u00020\u0012H\u0016J\b\u0010\u0019\u001a\u00020\u001aH\u0016J\u0010\u0010\u001b\u001a\u00020\u00122\u0006\u0010\u001c\u001a\u00020\u001dH\u0016J\b\u0010\u001e\u001a\u00020\u0012H\u0016J\b\u0010\u001f\u001a\u00020\u0012H\u0014J\u001a\u0010 \u001a\u00020\u00122\u0006\u0010\u001c\u001a\u00020\u001d2\b\u0010!\u001a\u0004\u0018\u00010\"H\u0016J\u0018\u0010#\u001a\u00020\u00122\u000e\u0010$\u001a\n\u0012\u0004\u0012\u00020\n\u0018\u00010\tH\u0002J\u0018\u0010%\u001a\u00020\u00122\u0006\u0010&\u001a\u00020\u001a2\u0006\u0010\'\u001a\u00020\u001aH\u0014J\b\u0010(\u001a\u00020\u0012H\u0016J\u0018\u0010)\u001a\u00020\u00122\u000e\u0010*\u001a\n\u0012\u0004\u0012\u00020\u0014\u0018\u00010+H\u0016J\u0012\u0010,\u001a\u00020\u00122\b\u0010-\u001a\u0004\u0018\u00010.H\u0016R\u0010\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0006\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0007\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0016\u0010\b\u001a\n\u0012\u0004\u0012\u00020\n\u0018\u00010\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\u001b\u0010\u000b\u001a\u00020\f8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000f\u0010\u0010\u001a\u0004\b\r\u0010\u000e\u00a8\u00060", d2 = {"Lcom/xd/intl/account/ui/LoginFragment;",
    "Lcom/xd/intl/common/base/BaseDialogFragment;",
    "Lcom/xd/intl/account/base/AccountContract$AccountSignInView;", "()V",
    "llLogoContainer", "Landroid/widget/LinearLayout;",
    "llSignInHorContainer", "llSignInVerContainer",
    "mCallback", "Lcom/xd/intl/common/callback/CallbackStub;", "Lcom/xd/intl/common/bean/XDGUser;",
    "mSignInPresenter", "Lcom/xd/intl/account/impl/AccountSignInPresenterImpl;",
    "getMSignInPresenter", "()Lcom/xd/intl/account/impl/AccountSignInPresenterImpl;",
    "mSignInPresenter$delegate", "Lkotlin/Lazy;", "createSignInHorizontalButton", "",
    "loginEntryType", "Lcom/xd/intl/common/entities/LoginEntryType;",
    "createSignInVerticalButton", "isLastIndex", "", "dismissSignIn",
    "getLayoutResId", "", "initView", "view", "Landroid/view/View;", "onDestroy",
    "onDialogBackPressed", "onViewCreated", "savedInstanceState",
    "Landroid/os/Bundle;", "setCallback", "callback",
    "setupDialogSize", "width", "height", "showDistributionLogo",
    "showSignIn", "loginEntryList", "", "showToast", "toast", "",
    "Companion", "lib-account_release"}, k = 1, mv = {1, 5, 1},
    xi = 48)
public class LoginFragment extends BaseDialogFragment implements
        AccountContract.AccountSignInView {
    @d_2
    public static final Companion Companion = new Companion(null);
    @d_2
    public static final String TAG = "LoginFragment";
    @e_2
    private LinearLayout llLogoContainer;
    @e_2
    private LinearLayout llSignInHorContainer;
    @e_2
    private LinearLayout llSignInVerContainer;
    @e_2
    CallbackStub<XDGUser> mCallback;
    @d_2
    private final b0 mSignInPresenter$delegate;

    public LoginFragment() {
        this.mSignInPresenter$delegate = d0.c(new SignInPresenterInitializer());
    }

    private final void createSignInHorizontalButton(LoginEntryType loginEntryType) {
        LinearLayout linearLayout = llSignInHorContainer;
        if (linearLayout != null) {
            linearLayout.addView(LoginEntriesHelper.createLoginHorView(getActivity(),
                loginEntryType, view -> {
                    // Ignore repeated taps within the anti-shake window
                    if (CheckClickHelper.antiShakeClickWithTips()) {
                        return;
                    }
                    getMSignInPresenter().login(loginEntryType);
                }));
        }
    }

    private final void createSignInVerticalButton(LoginEntryType loginEntryType,
        boolean isLastIndex) {
        LinearLayout linearLayout = llSignInVerContainer;
        if (linearLayout != null) {
            linearLayout.addView(LoginEntriesHelper.createLoginVerView(getActivity(),
                loginEntryType, isLastIndex, view -> {
                    // Ignore repeated taps within the anti-shake window
                    if (CheckClickHelper.antiShakeClickWithTips()) {
                        return;
                    }
                    getMSignInPresenter().login(loginEntryType);
                }));
        }
    }

    private final AccountSignInPresenterImpl getMSignInPresenter() {
        return (AccountSignInPresenterImpl) mSignInPresenter$delegate.getValue();
    }

    // Lazily creates the presenter; its result is forwarded to mCallback
    final class SignInPresenterInitializer extends
        m0<AccountSignInPresenterImpl> implements a<AccountSignInPresenterImpl> {
        SignInPresenterInitializer() {
            super(0);
        }

        @d_2
        public final AccountSignInPresenterImpl invoke() {
            return new AccountSignInPresenterImpl(getActivity(),
                new CallbackStub<XDGUser>() {
                    public void onCallback(@e_2 XDGUser user,
                        @e_2 XDGError error) {
                        Callback callback = LoginFragment.this.mCallback;
                        if (callback != null) {
                            callback.onCallback(user, error);
                        }
                        if (user != null && error == null) {
                            LoginFragment.this.dismissAllowingStateLoss();
                        }
                    }
                });
        }
    }

    private final void setCallback(
        CallbackStub<XDGUser> callbackStub) {
        mCallback = callbackStub;
    }

    public void dismissSignIn() {
        dismissAllowingStateLoss();
    }

    public int getLayoutResId() {
        return R.layout.xd_acc_dialog_sign_in;
    }

    public void initView(@d_2 View view) {
        k0.p(view, "view");
        // Closing the dialog reports a user cancellation
        ((ImageView) view.findViewById(R.id.iv_close)).setOnClickListener(
            closeView -> {
                Callback callback = mCallback;
                if (callback != null) {
                    callback.onCallback((XDGUser) null,
                        new XDGError(4099, Res.getStringValue(getActivity(),
                            "tds_authorization_cancel"), "USER CANCELED"));
                }
                dismissAllowingStateLoss();
            });
        this.llSignInVerContainer = (LinearLayout) view.findViewById(
            R.id.ll_sign_in_ver_container);
        this.llSignInHorContainer = (LinearLayout) view.findViewById(
            R.id.ll_sign_in_hor_container);
        this.llLogoContainer = (LinearLayout) view.findViewById(R.id.ll_logo_container);
        showDistributionLogo();
    }

    public void onDestroy() {
        super.onDestroy();
        getMSignInPresenter().unAttachView();
    }

    protected void onDialogBackPressed() {
        Callback callback = mCallback;
        if (callback != null) {
            callback.onCallback((XDGUser) null,
                new XDGError(4099, Res.getStringValue(getActivity(),
                    "tds_authorization_cancel"), "USER CANCELED"));
        }
        super.onDialogBackPressed();
    }

    public void onViewCreated(@d_2 View view, @e_2 Bundle bundle) {
        k0.p(view, "view");
        super.onViewCreated(view, bundle);
        getMSignInPresenter().attachView(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            LoginEntriesConfig loginEntriesConfig = (LoginEntriesConfig) arguments.getParcelable(
                "LoginEntry");
            if (loginEntriesConfig != null) {
                getMSignInPresenter().filterLoginEntries(loginEntriesConfig);
            }
        }
    }

    protected void setupDialogSize(int width, int height) {
        super.setupDialogSize(Res.dip2px(getActivity(), 335.0f),
            Res.dip2px(getActivity(), 288.0f));
    }

    public void showDistributionLogo() {
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            List<String> gameLogos = xdConfig.gameLogos;
            if (gameLogos != null) {
                List<String> logos = !gameLogos.isEmpty() ? gameLogos : null;
                if (logos != null) {
                    for (String logoUrl : logos) {
                        LinearLayout linearLayout = llLogoContainer;
                        if (linearLayout != null) {
                            ImageView imageView = new ImageView(getActivity());
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                Res.dip2px(getActivity(), 62.0f),
                                Res.dip2px(getActivity(), 14.0f));
                            layoutParams.setMarginStart(Res.dip2px(getActivity(), 20.0f));
                            layoutParams.setMarginEnd(Res.dip2px(getActivity(), 20.0f));
                            k2 unit = k2.a;
                            imageView.setLayoutParams(layoutParams);
                            k2 unit2 = k2.a;
                            TdsImage.get(getActivity()).load(logoUrl).into(imageView);
                            k2 unit3 = k2.a;
                            linearLayout.addView(imageView);
                        }
                    }
                }
            }
        }
    }

    public void showSignIn(@e_2 List<LoginEntryType> list) {
        if (list != null && !list.isEmpty()) {
            LinearLayout linearLayout = llSignInHorContainer;
            if (linearLayout != null) {
                linearLayout.setVisibility(list.size() <= 2 ? 8 : 0);
            }
            int index = 0;
            for (LoginEntryType next : list) {
                int nextIndex = index + 1;
                if (index < 0) {
                    v.W();
                }
                LoginEntryType loginEntryType = next;
                if (index < 2) {
                    createSignInVerticalButton(loginEntryType, index == 1);
                } else {
                    createSignInHorizontalButton(loginEntryType);
                }
                index = nextIndex;
            }
        }
    }

    public void showToast(@e_2 String str) {
        Activity activity = getActivity();
        if (activity != null) {
            boolean alive = true;
            if ((ActivityUtils.isActivityAlive(activity) ? activity : null) == null) {
                alive = false;
            }
            if (alive) {
                TDSToastManager.instance().showShortMessage(activity, str);
            }
        }
    }

    @h0(d1 = {
        "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u001e\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u000e\u0010\t\u001a\n\u0012\u0004\u0012\u00020\u000b\u0018\u00010\nR\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\f"}, d2 = {
        "Lcom/xd/intl/account/ui/LoginFragment$Companion;", "", "()V", "TAG", "", "newInstance", "Lcom/xd/intl/account/ui/LoginFragment;", "config", "Lcom/xd/intl/account/entity/LoginEntriesConfig;", "callback", "Lcom/xd/intl/common/callback/CallbackStub;", "Lcom/xd/intl/common/bean/XDGUser;",
        "lib-account_release"}, k = 1, mv = {1, 5, 1},
        xi = 48)
    public static final class Companion {
        private Companion() {
        }

        public Companion(w marker) {
            this();
        }

        @d_2
        public final LoginFragment newInstance(@d_2 LoginEntriesConfig loginEntriesConfig,
            @e_2 CallbackStub<XDGUser> callbackStub) {
            k0.p(loginEntriesConfig, "config");
            LoginFragment loginFragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("LoginEntry", loginEntriesConfig);
            k2 unit = k2.a;
            loginFragment.setArguments(bundle);
            loginFragment.setCallback(callbackStub);
            return loginFragment;
        }
    }
}
