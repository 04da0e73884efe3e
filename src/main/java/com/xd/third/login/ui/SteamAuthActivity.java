/*
 * Checks each URL handed to it by the base auth activity. When a URL starts with the callback
 * prefix, it merges the query and fragment parameters and sends grantType, state and token with
 * code 0 on the Steam local broadcast channel, or code -1 with a reason on failure. Either way the
 * activity then finishes. getBroadcastName ties the base class to this same channel name.
 */
package com.xd.third.login.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.sdk.core.utils.HttpUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SteamAuthActivity extends BaseAuthActivity {

    /**
     * Any URL beginning with this prefix ends the activity, whether the login succeeded or failed.
     */
    public static final String STEAM_AUTH_CALLBACK_URL = "https://api.game-sdk.example/v1/auth/steam/callback";
    public static final String STEAM_AUTH_BROADCAST_NAME = "broadcast_steam_auth";

    public static final String KEY_GRANT_TYPE = "grantType";
    public static final String KEY_STATE = "state";
    public static final String KEY_TOKEN = "token";

    @Override
    String getBroadcastName() {
        return STEAM_AUTH_BROADCAST_NAME;
    }

    @Override
    boolean handleOverrideUrlLoading(String url) {
        // URLs without the prefix fall through to return false and send no broadcast.
        if(!TextUtils.isEmpty(url) && url.startsWith(STEAM_AUTH_CALLBACK_URL)){
            String resultUri = "";
            try {
                Uri uri = Uri.parse(url);
                if(uri != null){
                    Bundle queryBundle = HttpUtils.parseUrlQueryString(uri.getQuery(), false);
                    Bundle fragmentBundle = HttpUtils.parseUrlQueryString(uri.getFragment());
                    // Fragment values are added after query values, so a key present in both keeps
                    // the fragment's value; for example "?state=a#state=b" yields state "b".
                    queryBundle.putAll(fragmentBundle);
                    // Only a completely empty parameter set counts as failure; absent individual
                    // keys are sent as null, since Bundle.getString returns null for a missing
                    // key.
                    if(queryBundle.size() > 0){
                        Map<String, Object> map = new HashMap<>(3);
                        map.put(KEY_GRANT_TYPE, queryBundle.getString(KEY_GRANT_TYPE));
                        map.put(KEY_STATE, queryBundle.getString(KEY_STATE));
                        map.put(KEY_TOKEN, queryBundle.getString(KEY_TOKEN));
                        SimpleLocalBroadcastManager.getBroadCastManager(STEAM_AUTH_BROADCAST_NAME).sendBroadcast(0, map);
                        finish();
                        return false;
                    }
                    resultUri = "login result is empty, uri :" + uri;
                }else{
                    resultUri = "login result uri is null, current url is: " + url;
                }
            }catch (Exception e){
                e.printStackTrace();
                resultUri = e.getMessage();
            }
            // Reached for empty parameters, a null Uri or an exception; the reason is null when
            // the exception has no message.
            SimpleLocalBroadcastManager.getBroadCastManager(STEAM_AUTH_BROADCAST_NAME).sendBroadcast(-1, Collections.singletonMap("reason", resultUri));
            finish();
        }
        return false;
    }
}
