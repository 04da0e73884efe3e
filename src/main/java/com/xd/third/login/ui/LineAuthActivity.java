/*
 * Runs a LINE login as a short-lived screen and reports the outcome to listeners on the "line"
 * local broadcast channel. onCreate reads the LINE channel id from the shared XD config, builds a
 * login intent limited to the profile scope and launches it under REQUEST_CODE. onActivityResult
 * turns the returned LineLoginResult into one of three codes and then finishes. Listeners receive
 * LINE_AUTH_SUCCESS with the access token and user id, LINE_AUTH_CANCEL with an empty map, or
 * LINE_AUTH_FAIL with either an empty map or an "error" message.
 */
package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.xd.intl.common.entities.LineConfig;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.AppUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;

public class LineAuthActivity extends Activity {

    /**
     * Keys of the success map; LINE_SECRET is filled with the profile's user id.
     */
    public static final String LINE_TOKEN = "xdg_line_token";
    public static final String LINE_SECRET = "xdg_line_secret";

    /**
     * Only results carrying this code are parsed, and this activity launches nothing else for a
     * result.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * These values differ from TwitterAuthActivity's codes, where success is 0 and failure is 1,
     * so a listener must interpret each code by the channel it arrived on.
     */
    public static final int LINE_AUTH_FAIL = 0;
    public static final int LINE_AUTH_SUCCESS = 1;
    public static final int LINE_AUTH_CANCEL = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code skips straight to finish() without broadcasting, so the listener
        // gets no answer in that case.
        if (requestCode == REQUEST_CODE) {
            try {
                // Any exception thrown from here on, including from the token or profile getters,
                // is caught below and reported as LINE_AUTH_FAIL.
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        LineCredential lineCredential = result.getLineCredential();
                        LineProfile lineProfile = result.getLineProfile();

                        // SUCCESS alone is not enough: both objects are required because the token
                        // and the user id are read from them.
                        if (lineCredential == null || lineProfile == null) {
                            SimpleLocalBroadcastManager.getBroadCastManager("line").
                                    sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
                            break;
                        }

                        HashMap<String, Object> paramMap = new HashMap<>();
                        paramMap.put(LINE_TOKEN, lineCredential.getAccessToken().getTokenString());
                        paramMap.put(LINE_SECRET, lineProfile.getUserId());
                        SimpleLocalBroadcastManager.getBroadCastManager("line").
                                sendBroadcast(LINE_AUTH_SUCCESS, paramMap);

                        break;
                    case CANCEL:
                        SimpleLocalBroadcastManager.getBroadCastManager("line").
                                sendBroadcast(LINE_AUTH_CANCEL, new HashMap<String, Object>());
                        break;
                    // Every response code other than SUCCESS and CANCEL is reported as
                    // LINE_AUTH_FAIL with an empty map.
                    default:
                        SimpleLocalBroadcastManager.getBroadCastManager("line").
                                sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
                }
            } catch (Exception e) {
                XDLogger.e(e.getMessage());
                SimpleLocalBroadcastManager.getBroadCastManager("line").
                        sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
            }
        }
        // Runs for every result, so the activity closes as soon as the login screen returns.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is read on every launch, and a missing LINE section ends the flow at once.
        LineConfig lineConfig = XDConfigManager.getInstance().getXdConfig().lineConfig;
        if (lineConfig == null) {
            // This failure carries an "error" key, unlike the empty map sent when the login result
            // itself fails.
            SimpleLocalBroadcastManager.getBroadCastManager("line").
                    sendBroadcast(LINE_AUTH_FAIL, Collections.<String, Object>singletonMap("error",
                            "line config is empty, please check XDConfig.json file"));
            finish();
            return;
        }

        // Log in through the LINE app when it is installed, otherwise without it
        Intent intent = AppUtils.checkApkExist(this, "jp.naver.line.android") ?
                LineLoginApi
                        .getLoginIntent(this,
                                lineConfig.channelId,
                                new LineAuthenticationParams.Builder()
                                        .scopes(Collections.singletonList(Scope.PROFILE))
                                        .build())
                :
                LineLoginApi
                        .getLoginIntentWithoutLineAppAuth(this,
                                lineConfig.channelId,
                                new LineAuthenticationParams.Builder()
                                        .scopes(Collections.singletonList(Scope.PROFILE))
                                        .build());
        // The REQUEST_CODE passed here is what onActivityResult checks. Both intent variants
        // request only Scope.PROFILE, which is enough to obtain the user id that is sent back.
        startActivityForResult(intent, REQUEST_CODE);
    }
}
