/*
 * Runs the TapTap sign-in flow for a Fragment and reports the result through the
 * AuthorizationCallback held by AbstractSignInTask. login either shows a confirmation dialog or
 * calls startTapLogin. In the CN region it also first registers a handler so that clientLoginFail
 * moves on to getAliPhoneAuthToken. startTapLogin registers a result callback with TapLoginHelper
 * before starting; that callback turns the access token into a SignInToken and, on every outcome,
 * unregisters itself and calls i_2.c().j() and e_2.c().j(false). continueWebLogin forwards one-key
 * results, or the user's choice, to the listener from i_2.c().e().
 */
package com.xd.intl.account.impl;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.j0;
import androidx.annotation.k0;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.e_2;
import com.taptap.sdk.i_2;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.utils.TapGameUtil;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback;
import com.xd.intl.account.callback.SwitchType;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.account.ui.TapTapSignInConfirmActivity;
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment;
import com.xd.intl.account.utils.TapOneKeySignInHelper;
import com.xd.intl.account.utils.TapSignInConfirmManager;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TapTapSignInImpl extends AbstractSignInTask {

    /**
     * Constructor
     *
     * @param fragment Instance of fragment
     * @param callback Instance of callback
     */
    public TapTapSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }


    /**
     * 继续进行网页授权登录
     */
    private void continueWebLogin(@k0 String kid, @k0 SwitchType switchType,
                                  @k0 String msg, @k0 String... args) {
        // kid, switchType and msg may each be null. A non-empty kid takes the first branch
        // whatever switchType is, and the switch type is then sent as its type string or as null.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.i("onTokenResult: " + kid);
        }
        if (!TextUtils.isEmpty(kid)) {
            // When this listener is null, the kid is dropped with no logging and no callback.
            i_2.c listener = i_2.c().e();
            if (listener != null) {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", msg);
                String switchTypeString = null;
                if (switchType != null) {
                    switchTypeString = switchType.getType();
                }
                listener.b(kid, switchTypeString, args);
            }
        } else {
            // 没有获取到kid
            if (switchType != null) {
                // 切换到其他登录方式，带上切换类型继续网页登录
                i_2.c listener = i_2.c().e();
                // With no kid but a switch type, the log key follows the switch subclass:
                // Switch2Phone gives sso_phone, Switch2Email gives sso_email, and any other gives
                // sso_fail. The null or empty kid is still passed on together with the type.
                if (listener != null) {
                    String loginLogKey;
                    if (switchType instanceof SwitchType.Switch2Phone) {
                        loginLogKey = "sso_phone";
                    } else if (switchType instanceof SwitchType.Switch2Email) {
                        loginLogKey = "sso_email";
                    } else {
                        loginLogKey = "sso_fail";
                    }
                    LoginLogger.getInstance().continueTapTapWebLoginPage(loginLogKey, msg);
                    listener.b(kid, switchType.getType(), args);
                }
            } else {
                // 给出一个确认窗口
                TapSignInConfirmManager.Companion.getInstance().registerSignInConfirmListener(
                        new TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener() {
                            @Override
                            public void onOneKeySignIn(@j0 String[] permissions) {
                                // 点击了一键登录
                                i_2.c listener =
                                        i_2.c().e();
                                if (listener != null) {
                                    LoginLogger.getInstance().continueTapTapWebLoginPage("sso_fail", msg);
                                    listener.b(null, null, permissions);
                                }
                                TapSignInConfirmManager.Companion.getInstance().removeSignInConfirmListener();
                            }

                            @Override
                            public void onSignInCancel() {
                                i_2.c listener = i_2.c().e();
                                if (listener != null) {
                                    listener.a();
                                }
                                TapSignInConfirmManager.Companion.getInstance().removeSignInConfirmListener();
                            }
                        }
                );
                // The listener is registered in TapSignInConfirmManager before the activity is
                // started. Each of its two methods removes it after forwarding the choice; one-key
                // sign-in sends a null kid and type with the chosen permissions. This path needs
                // mFragment to be attached to an activity.
                mFragment.getActivity().startActivity(new Intent(
                        mFragment.getActivity(), TapTapSignInConfirmActivity.class));
            }

        }
    }

    @Override
    public void login() {
        super.login();
        // Nothing happens when the fragment is missing or detached from its activity, and the
        // callback is not told.
        if (mFragment != null && mFragment.getActivity() != null) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                // Set to true only in the CN region; dialog cancel and each of the three TapTap
                // result callbacks set it back to false.
                e_2.c().j(true);
                // 清除TapTap WebView的Cookie
                TapOneKeySignInHelper.clearTapWebAuthCookie();
                // Cases: TapTap installed gives the dialog; not installed and environment
                // unavailable gives the dialog; not installed and available falls through. With
                // the dialog, startTapLogin runs only when the user picks one-key sign-in, using
                // the permissions it supplies. The return skips the configured permission list
                // below.
                if (TapGameUtil.isTapTapInstalled(mFragment.getActivity()) ||
                        !isAliPhoneAuthEnvAvailable()) {
                    TapTapSignInConfirmDialogFragment tapTapSignInConfirmDialogFragment =
                            TapTapSignInConfirmDialogFragment
                            .newInstance(
                                    new TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener() {
                                        @Override
                                        public void onOneKeySignIn(@j0 String[] permissions) {
                                            // 点击了一键登录
                                            startTapLogin(permissions);
                                        }

                                        @Override
                                        public void onSignInCancel() {
                                            if (mCallback != null) {
                                                mCallback.signInCancel(LoginEntryType.TAP_TAP);
                                            }
                                            e_2.c().j(false);
                                        }
                                    });
                    if (!tapTapSignInConfirmDialogFragment.isAdded()) {
                        tapTapSignInConfirmDialogFragment.show(mFragment.getActivity().getFragmentManager(),
                                "TapTapSignInConfirmDialogFragment");
                    }
                    return;
                }
                if (isAliPhoneAuthEnvAvailable()) {
                    // Registered before startTapLogin below, so a later clientLoginFail call hands
                    // its permission info to getAliPhoneAuthToken.
                    i_2.c()
                            .g(new i_2.a() {
                                @Override
                                public void clientLoginFail(String[] tapQuickLoginPermissionInfo) {
                                    getAliPhoneAuthToken(tapQuickLoginPermissionInfo);
                                }
                            });
                }
            }
            // Reached outside the CN region, and inside it when no dialog was shown; the
            // permissions come from TapOneKeySignInHelper.getXDConfigTapPermissionList.
            String[] permissions = TapOneKeySignInHelper.getXDConfigTapPermissionList();
            startTapLogin(permissions);
        }
    }

    private boolean isAliPhoneAuthEnvAvailable() {
        // Defaults to true. If the XDThirdLoginCN service call throws IscException, the
        // environment counts as available, and that check alone does not lead login to show the
        // dialog.
        boolean isAliAuthEnvAvailable = true;
        try {
            isAliAuthEnvAvailable = (boolean) IscServiceManager.service(
                    "XDThirdLoginCN").method("isEnvAvailable").call();
        } catch (IscException e) {
            TDSLogger.w("get ali phone auth current process available error: " + e);
        }
        return isAliAuthEnvAvailable;
    }

    private void getAliPhoneAuthToken(String[] permissions) {
        try {
            // Each outcome goes back through continueWebLogin: a token result passes its kid and
            // message with no switch type, and a switch passes a null kid. A cancel skips
            // continueWebLogin and calls the listener's a() directly.
            IGetOneKeySignInTokenCallback oneKeySignInTokenCallback = new IGetOneKeySignInTokenCallback() {
                @Override
                public void onTokenResult(@k0 String kid, @k0 String msg, @k0 String... permissions) {
                    continueWebLogin(kid, null, msg, permissions);
                }

                @Override
                public void onLoginSwitch(@j0 SwitchType switchType) {
                    continueWebLogin(null, switchType, null);
                }

                @Override
                public void onLoginCancel() {
                    i_2.c listener = i_2.c().e();
                    if (listener != null) {
                        listener.a();
                    }
                }
            };
            IscServiceManager.service("XDThirdLoginCN").method("startAliOneKeySignIn").
                    call(mFragment.getActivity(), permissions, oneKeySignInTokenCallback);
        } catch (IscException e) {
            // On a failed service call, continueWebLogin gets neither kid nor switch type, so it
            // takes the confirmation-activity path with the error text as msg.
            String errorMsg = "get ali phone auth token error: " + e;
            TDSLogger.w(errorMsg);
            continueWebLogin(null, null, errorMsg);
        }
    }

    private void startTapLogin(String[] permissions) {
        // The result callback must be registered before the login starts, and each of its outcomes
        // unregisters it. Tracking runs after the start, and any Throwable it raises is only
        // logged.
        TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback());
        TapLoginHelper.startTapLogin(mFragment.getActivity(), permissions);
        try {
            LoginTrackerHelper.authorizationStart();
        } catch (Throwable t){
            TDSLogger.e(t.getMessage());
        }
    }

    /**
     * All three outcomes follow the same order: tracking guarded against any Throwable, then the
     * AuthorizationCallback, then unregistering and the two j() calls.
     */
    private TapLoginHelper.TapLoginResultCallback generateTapLoginResultCallback(){
        return new TapLoginHelper.TapLoginResultCallback(){

            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                TDSLogger.i("TDSUser login success");
                try {
                    LoginTrackerHelper.authorizationSuccess();
                } catch (Throwable t){
                    TDSLogger.e(t.getMessage());
                }

                // A null accessToken means no callback at all, though cleanup still runs. Scopes
                // are joined with commas in the set's iteration order; for example, a set holding
                // basic_info and email gives "basic_info,email" or the reverse. A null or empty
                // set gives an empty string.
                if (mCallback != null && accessToken != null) {
                    Set<String> scopes = accessToken.scopeSet;
                    StringBuilder stringBuilder;
                    if (scopes != null && !scopes.isEmpty()) {
                        List<String> tmp = new ArrayList<>(scopes.size());
                        tmp.addAll(scopes);
                        stringBuilder = new StringBuilder();

                        for (int i = 0; i < tmp.size(); ++i) {
                            stringBuilder.append(tmp.get(i));
                            if (i != tmp.size() - 1) {
                                stringBuilder.append(",");
                            }
                        }
                    } else {
                        stringBuilder = new StringBuilder("");
                    }

                    // The SignInToken is built from the TapTap type, kid, mac_key, an empty string
                    // and the joined scopes.
                    mCallback.signInSuccess(LoginEntryType.TAP_TAP,
                            new SignInToken(LoginEntryType.TAP_TAP.getType(), accessToken.kid,
                                    accessToken.mac_key, "", stringBuilder.toString()));
                }
                TapLoginHelper.unregisterLoginCallback();
                i_2.c().j();
                e_2.c().j(false);
            }

            @Override
            public void onLoginCancel() {
                TDSLogger.w("login taptap cancelled");
                try {
                    LoginTrackerHelper.authorizationCancel();
                } catch (Throwable t){
                    TDSLogger.e(t.getMessage());
                }

                if (mCallback != null) {
                    mCallback.signInCancel(LoginEntryType.TAP_TAP);
                }
                TapLoginHelper.unregisterLoginCallback();
                i_2.c().j();
                e_2.c().j(false);
            }

            @Override
            public void onLoginError(AccountGlobalError e) {
                TDSLogger.e("login taptap failed by reason: " + e.getMessage());
                try {
                    LoginTrackerHelper.authorizationFail(e.getMessage());
                } catch (Throwable t){
                    TDSLogger.e(t.getMessage());
                }

                if (mCallback != null) {
                    mCallback.signInFailed(LoginEntryType.TAP_TAP, e.getMessage());
                }
                TapLoginHelper.unregisterLoginCallback();
                i_2.c().j();
                e_2.c().j(false);
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        super.release();
    }
}
