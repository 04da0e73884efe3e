/*
 * Starts Sign in with Apple by first registering a one-shot receiver on the "broadcast_apple_auth"
 * channel and then opening AppleAuthActivity with an authorization URL built from the configured
 * region and environment. The result never comes through onActivityResult, which is empty. It
 * arrives as a broadcast, which the receiver turns into exactly one AuthorizationCallback call:
 * code 0 means success, 1 means cancel and any other code means failure. The receiver then
 * unregisters itself.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.ui.AppleAuthActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AppleSignInImpl extends AbstractSignInTask {
    public AppleSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * When no config is present, baseUrl and serviceId stay empty, so the redirect URI is only the
     * path and client_id is empty. Returns null if UTF-8 encoding throws.
     */
    private String getAppleAuthUrl() {
        String baseUrl = "";
        String serviceId = "";
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            // Region chooses the CN or international host family, and the release flag chooses
            // production or test within it, which gives four possible hosts.
            if (xdConfig.getRegionType() == RegionType.CN) {
                if (EnvHelper.isReleaseEnv()) {
                    baseUrl = "https://xdsdk-6.xd.cn";
                } else {
                    baseUrl = "https://test-xdsdk-6.xd.cn";
                }
            } else if (EnvHelper.isReleaseEnv()) {
                baseUrl = "https://xdsdk-intnl-6.xd.com";
            } else {
                baseUrl = "https://test-xdsdk-intnl-6.xd.com";
            }
            if (xdConfig.appleConfig != null) {
                serviceId = xdConfig.appleConfig.serviceId;
            }
        }
        String redirectUri = baseUrl + "/api/login/v1/apple/web/callback";
        try {
            // Each parameter value is URL-encoded, so "code id_token" becomes "code+id_token"
            // because URLEncoder encodes a space as '+'.
            String authUrl = "https://appleid.apple.com/auth/authorize?client_id=" + URLEncoder.encode(serviceId, "utf-8") + "&redirect_uri=" + URLEncoder.encode(redirectUri, "utf-8") + "&response_type=" + URLEncoder.encode("code id_token", "utf-8") + "&response_mode=form_post&scope=" + URLEncoder.encode("name email", "utf-8");
            return authUrl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void login() {
        Activity activity;
        super.login();
        TDSLogger.i("[AuthorizationLogger] Apple SignIn");
        // If there is no fragment or it has no activity, login returns without calling any
        // callback.
        if (this.mFragment != null && this.mFragment.getActivity() != null) {
            final SimpleLocalBroadcastManager simpleLocalBroadcastManager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth");
            // Unregistering first drops a receiver left over from an earlier attempt that never
            // got a result, so only this attempt's receiver is live.
            simpleLocalBroadcastManager.unRegisterReceiver();
            simpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
                public void onReceive(int resultCode, Map<String, Object> map) {
                    if (resultCode == 0) {
                        String code = (String) map.get("xdg_apple_code");
                        String token = (String) map.get("xdg_apple_token");
                        // The token goes in the second SignInToken argument and the code in the
                        // fourth, with an empty string between them.
                        AppleSignInImpl.this.mCallback.signInSuccess(LoginEntryType.APPLE, new SignInToken(LoginEntryType.APPLE.getType(), token, "", code));
                    } else if (resultCode == 1) {
                        AppleSignInImpl.this.mCallback.signInCancel(LoginEntryType.APPLE);
                    } else {
                        String reasonStr;
                        // With a null map the failure reason is "invalid result". Otherwise it is
                        // whatever is stored under "reason", which may be null.
                        if (map != null) {
                            reasonStr = (String) map.get("reason");
                        } else {
                            reasonStr = "invalid result";
                        }
                        AppleSignInImpl.this.mCallback.signInFailed(LoginEntryType.APPLE, reasonStr);
                    }
                    // Runs after every outcome so later broadcasts on this channel do not reach
                    // this finished task.
                    simpleLocalBroadcastManager.unRegisterReceiver();
                }
            });
            // Despite its name, this variable holds the full authorization URL and may be null. It
            // is logged only when log debugging is enabled.
            String redirectUri = getAppleAuthUrl();
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("Apple authorization url: " + redirectUri);
            }
            Intent in = new Intent(this.mFragment.getActivity(), AppleAuthActivity.class);
            // The receiver is registered before this launch, so a result broadcast by the activity
            // already has a listener.
            in.putExtra("extra_bundle_url", redirectUri);
            activity = this.mFragment.getActivity();
            activity.startActivity(in);
        }
    }
}
