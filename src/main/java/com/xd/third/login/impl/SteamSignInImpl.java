/*
 * Starts a Steam sign-in by opening a web authorization screen and turns the result that screen
 * sends back into callbacks. login() first registers a receiver on the "broadcast_steam_auth"
 * local broadcast channel. It then builds the authorization URL from a region-dependent host, the
 * configured client and app ids, and a fresh random state, and starts SteamAuthActivity with that
 * URL. The receiver accepts a success result only when the returned "state" equals the value
 * generated for this attempt. release() clears that stored state.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tds.common.net.util.HostReplaceUtil;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.ui.BaseAuthActivity;
import com.xd.third.login.ui.SteamAuthActivity;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Steam 授权实现类
 */

public class SteamSignInImpl extends AbstractSignInTask {

    private static final String GLOBAL_STEAM_AUTH_HOST = "https://login-sdk.global.example/";
    private static final String CN_STEAM_AUTH_HOST = "https://login-sdk.cn.example/";
    /**
     * Regenerated on every login() call, sent as the "state" query parameter, and compared with
     * the "state" entry of the broadcast result; any mismatch fails the sign-in.
     */
    private String randomStateSignature;

    public SteamSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    /**
     * Chooses the CN or global host from the configured region, then passes it through
     * HostReplaceUtil, which may return a different host; login() appends its query parameters to
     * whatever comes back.
     */
    private String getSteamAuthUrl(){
        boolean isRegionTypeCN = XDConfigManager.getInstance().isRegionTypeCN();
        if (isRegionTypeCN) {
            return HostReplaceUtil.getInstance().getReplacedHost(CN_STEAM_AUTH_HOST);
        } else {
            return HostReplaceUtil.getInstance().getReplacedHost(GLOBAL_STEAM_AUTH_HOST);
        }
    }

    @Override
    public void login() {
        super.login();

        TDSLogger.i("[AuthorizationLogger] Steam SignIn");
        // Without an attached activity the auth screen cannot be started, so login() returns
        // without invoking any callback.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        // A new value per attempt means a result carrying an earlier attempt's state fails the
        // comparison below.
        randomStateSignature = UUID.randomUUID().toString();
        final SimpleLocalBroadcastManager simpleLocalBroadcastManager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_steam_auth");
        // Removing any receiver left on this channel by an earlier attempt, before registering,
        // leaves a single listener for the coming result.
        simpleLocalBroadcastManager.unRegisterReceiver();
        simpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> params) {
                // The receiver removes itself first, so it handles only one result.
                simpleLocalBroadcastManager.unRegisterReceiver();
                // 登录失败
                String errorMessage;
                // The codes follow BaseAuthActivity: 0 is success, 1 is cancel, and any other
                // value is a failure that may carry a "reason" entry.
                if(resultCode == 0){
                    try {
                        if(params != null){
                            String stateSignature = (String) params.get("state");
                            // equals is called on the stored value, so a missing or null "state"
                            // in params compares false and takes the mismatch branch.
                            if(randomStateSignature.equals(stateSignature)) {
                                String grantType = (String) params.get("grantType");
                                String token = (String) params.get("token");
                                if (!TextUtils.isEmpty(token)) {
                                    // This is the only success path, and it returns so the shared
                                    // signInFailed call below is skipped; the three middle token
                                    // fields are passed as empty strings.
                                    mCallback.signInSuccess(LoginEntryType.STEAM, new SignInToken(LoginEntryType.STEAM.getType(), token, "", "", "", grantType));
                                    return;
                                } else {
                                    errorMessage = "Steam login token is empty";
                                }
                            }else{
                                errorMessage = "Steam login state is empty or not match";
                            }
                        }else{
                            errorMessage = "Steam login params is empty";
                        }
                    } catch (Exception e) {
                        // A params value of an unexpected type makes the String cast throw, which
                        // ends up here and is reported as a failure.
                        errorMessage = "Steam login on receive error: " + e.getMessage();
                        TDSLogger.e(errorMessage);
                    }
                    mCallback.signInFailed(LoginEntryType.STEAM, errorMessage);
                }else if(resultCode==1){
                    mCallback.signInCancel(LoginEntryType.STEAM);
                }else{
                    if(params != null){
                        // If the map has no "reason" entry, the failure message passed on is null.
                        errorMessage = (String) params.get("reason");
                    }else {
                        errorMessage = "invalid result";
                    }
                    mCallback.signInFailed(LoginEntryType.STEAM, errorMessage);
                }
            }
        });
        String stringUrl = getSteamAuthUrl();
        Uri baseUri = null;
        try {
            // A URL that cannot be parsed is reported as a sign-in failure, and no auth screen is
            // opened.
            baseUri = Uri.parse(stringUrl);
        } catch (Exception e) {
            mCallback.signInFailed(LoginEntryType.STEAM, "parse steam authorization url error, please check.");
            return;
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        Uri.Builder builder = baseUri.buildUpon();
        // With no config loaded, client_id and app_id are left out and only auth_type, state and
        // callback_url are sent.
        if (xdConfig != null) {
            builder.appendQueryParameter("client_id", xdConfig.clientId);
            builder.appendQueryParameter("app_id", xdConfig.appId);
        }
        // Locale.US makes the lowercasing independent of the device language, so letters such as
        // "I" do not turn into locale-specific forms.
        builder.appendQueryParameter("auth_type", LoginEntryType.STEAM.getName().toLowerCase(Locale.US));
        builder.appendQueryParameter("state", randomStateSignature);
        builder.appendQueryParameter("callback_url", "https://api.example/v1/auth/steam/callback");
        String steamAuthUrl = builder.build().toString();

        // The full URL, including the state value, is logged only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("Steam authorization url: " + steamAuthUrl);
        }

        Intent intent = new Intent(mFragment.getActivity(), SteamAuthActivity.class);
        intent.putExtra(BaseAuthActivity.EXTRA_BUNDLE_URL, steamAuthUrl);
        // The outcome arrives through the broadcast receiver registered above rather than through
        // onActivityResult, which is why that method is empty.
        mFragment.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing!
    }

    @Override
    public void release() {
        super.release();
        // Clears the state of the last attempt along with the base class cleanup.
        randomStateSignature = null;
    }
}
