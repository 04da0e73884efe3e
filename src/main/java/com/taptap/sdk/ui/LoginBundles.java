/*
 * Converts login data between Android Bundles and JSON. One method flattens any Bundle into a
 * JSONObject. The other packs a LoginRequest, plus global SdkConfig values, into a Bundle under
 * fixed com.taptap.sdk.request keys. Both are stateless static helpers.
 */
package com.taptap.sdk.ui;

import android.os.Bundle;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.SdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;

public class LoginBundles {
  /**
   * Copies each key of the bundle into the JSON object. If one key fails, the error is printed and
   * that key is skipped, so the remaining keys are still copied.
   */
  public static JSONObject bundleToJson(Bundle bundle) {
    JSONObject json = new JSONObject();
    Set<String> keys = bundle.keySet();
    for (String key : keys) {
      Object value = bundle.get(key);
      try {
        // String arrays become a JSONArray, so {"a","b"} gives ["a","b"]. The continue skips the
        // generic put below.
        if (value instanceof String[]) {
          JSONArray array = new JSONArray();
          for (String str : (String[]) value) {
            array.put(str);
          }
          json.put(key, array);
          continue;
        }
        json.put(key, value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return json;
  }

  public static Bundle requestToBundle(LoginRequest request) {
    Bundle bundle = new Bundle();
    // Client id and screen orientation come from the global SdkConfig, not from the request.
    bundle.putString("com.taptap.sdk.request.client_id", SdkConfig.getClientId());
    bundle.putStringArray("com.taptap.sdk.request.permissions", request.getPermissions());
    bundle.putString("com.taptap.sdk.request.state", request.getState());
    bundle.putString("com.taptap.sdk.request.sdk_version", request.getVersionCode());
    bundle.putBoolean("com.taptap.sdk.request.screen.portrait", SdkConfig.screenPortrait);
    bundle.putString("com.taptap.sdk.request.info", request.getInfo());
    bundle.putString("com.taptap.sdk.request.login_version", request.getLoginVersion());
    bundle.putString("com.taptap.sdk.request.response_type", request.getResponseType());
    bundle.putString("com.taptap.sdk.request.redirect_uri", request.getRedirectUri());
    bundle.putString("com.taptap.sdk.request.code_challenge", request.getCodeChallenge());
    bundle.putString("com.taptap.sdk.request.code_challenge_method", request.getCodeChallengeMethod());

    // Extra options travel as a JSON string, so a pre-approved request gives {"preapproved":1}. If
    // building it fails, the extra key is left out but the bundle is still returned.
    JSONObject extra = new JSONObject();
    try {
      extra.put("preapproved", request.isPreApproved() ? 1 : 0);
      bundle.putString("com.taptap.sdk.request.extra", extra.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bundle;
  }
}
