package com.tapsdk.moment;

import android.content.Intent;

import com.google.gson.Gson;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.reactor.Observable;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.net.config.ApiEndpoint;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the moment library's link to the publisher's SDK, which is this program (not in the
 * tree): it reaches the account module ("XDAccount") and the TapTap login ("TapLogin") through the
 * service registry. Code 0 is success, -2 a cancel, -1 any other failure.
 */
public class XDSDKHelper {
    public abstract static class InvokeHandler {
        public abstract void onResult(int code, String message);
    }

    private static Object call(String service, String method, Object... args) throws IscException {
        return IscServiceManager.service(service).method(method).call(args);
    }

    public static boolean hasXDSdk() {
        return IscServiceManager.hasService("XDAccount");
    }

    public static void getUserInfo(InvokeHandler handler) {
        try {
            XDGUser user = (XDGUser) call("XDAccount", "getCurrentUser");
            handler.onResult(user == null ? -1 : 0, user == null ? "not logged in" : new Gson().toJson(user));
        } catch (IscException e) {
            handler.onResult(-1, e.getMessage());
        }
    }

    /** Binds TapTap to the signed-in account through the account module's bind. */
    public static void openBindTapDialog(InvokeHandler handler) {
        try {
            call("XDAccount", "bindByType", TapTapMomentPlatform.getActivity(), LoginEntryType.TAP_TAP,
                    (Callback<Boolean>) (bound, error) -> handler.onResult(Boolean.TRUE.equals(bound) ? 0 : -1,
                            error != null ? error.getMessage() : ""));
        } catch (IscException e) {
            handler.onResult(-1, e.getMessage());
        }
    }

    /** forceRefresh: tokens of the TapTap login never expire here, so there is nothing to refresh. */
    public static void getCurrentTapToken(boolean forceRefresh, InvokeHandler handler) {
        try {
            String token = (String) call("TapLogin", "getCurrentToken");
            handler.onResult(token.isEmpty() ? -1 : 0, token.isEmpty() ? "no TapTap login" : token);
        } catch (IscException e) {
            handler.onResult(-1, e.getMessage());
        }
    }

    /** The current TapTap token, after a TapTap login when there is none. */
    @SuppressWarnings("unchecked")
    public static void getTapToken(InvokeHandler handler) {
        getCurrentTapToken(false, new InvokeHandler() {
            @Override
            public void onResult(int code, String message) {
                if (code == 0) {
                    handler.onResult(0, message);
                    return;
                }
                try {
                    ((Observable<Intent>) call("TapLogin", "login", TapTapMomentPlatform.getActivity(), "xdsdk",
                            new String[]{"public_profile"}))
                            .subscribe(data -> handler.onResult(0, data.getStringExtra("token")),
                                    e -> handler.onResult(e instanceof CancellationException ? -2 : -1, e.getMessage()));
                } catch (IscException e) {
                    handler.onResult(-1, e.getMessage());
                }
            }
        });
    }

    /** Valid when it is the token of the current TapTap login (same kid). */
    public static void validateTapToken(JSONObject token, InvokeHandler handler) {
        getCurrentTapToken(false, new InvokeHandler() {
            @Override
            public void onResult(int code, String message) {
                try {
                    boolean valid = code == 0 && new JSONObject(message).getString("kid").equals(token.optString("kid"));
                    handler.onResult(valid ? 0 : -1, valid ? message : "not the current TapTap token");
                } catch (JSONException e) {
                    handler.onResult(-1, e.getMessage());
                }
            }
        });
    }

    /** Binds the current TapTap login, named by its token, to the signed-in account. */
    public static void bindTapAccount(JSONObject token, InvokeHandler handler) {
        validateTapToken(token, new InvokeHandler() {
            @Override
            public void onResult(int code, String message) {
                if (code != 0) {
                    handler.onResult(code, message);
                    return;
                }
                openBindTapDialog(new InvokeHandler() {
                    @Override
                    public void onResult(int bindCode, String error) {
                        handler.onResult(bindCode, bindCode == 0 ? message : error);
                    }
                });
            }
        });
    }

    /** Sends the player's real name and ID number to the publisher's server. */
    public static void sendRealNameInfo(String name, String idCard) {
        Map<String, String> body = new HashMap<>();
        body.put("name", name);
        body.put("idCard", idCard);
        Request request = new Request.Builder()
                .url(HostReplaceUtil.getInstance().getReplacedHost(ApiEndpoint.MAJOR.getByRegionType()) + "/api/account/v1/real-name")
                .post(RequestBody.create(new JSONObject(body).toString(), MediaType.get("application/json")))
                .build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
