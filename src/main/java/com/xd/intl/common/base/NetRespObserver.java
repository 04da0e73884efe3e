/*
 * Adapts an RxJava stream of network results to an optional OnNetReqResultListener. A value
 * reaching onNext goes to onSuccess, unless it is a Retrofit Response with a non-2xx status; that
 * case goes to onFailure with an XDGError built from the JSON error body. In onError, an
 * HttpException is parsed the same way, an IOException maps to code 1029 and any other throwable
 * maps to code 1028. The body parsing lives in the single Companion instance, so it can also be
 * called statically without an observer.
 */
package com.xd.intl.common.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;

import io.reactivex.observers.DisposableObserver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 网络请求结果的回调监听，用于给RxJava做回调处理
 *
 */
public final class NetRespObserver<T> extends DisposableObserver<T> {

    /**
     * May be null when built with the no-arg constructor; every callback checks it, so results are
     * then only logged or dropped.
     */
    private final OnNetReqResultListener<T> listener;

    public static final int UNAUTHORIZED_ERROR_CODE = 401;

    /**
     * Used both as the onFailure code for unexpected throwables and as the XDGError code when an
     * error body has no "code" field.
     */
    public static final int NET_UNKNOWN_ERROR_CODE = 1028;

    public static final int BAD_NETWORK_ERROR_CODE = 1029;

    public static final int ANTI_ADDICTION_NO_REAL_NAME = 40023;
    public static final int ANTI_ADDICTION_PAY_LIMIT_BIZ_CODE = 42902;

    /**
     * The only instance, since Companion's constructor is private; it holds no state.
     */
    @NotNull
    public static final Companion Companion = new Companion();

    public NetRespObserver() {
        this(null);
    }

    public NetRespObserver(OnNetReqResultListener<T> listener) {
        this.listener = listener;
    }

    @NotNull
    public static final XDGError parseResponseBody(@Nullable Response<?> response) {
        return Companion.parseResponseBody(response);
    }

    @Override
    public void onNext(@NotNull T t) {
        // Only a Response value has its HTTP status checked; any other type of t goes straight to
        // onSuccess. A 200 Response is itself passed to onSuccess, not its body.
        if (t instanceof Response<?>) {
            Response<?> res = (Response<?>) t;
            if (!res.isSuccessful()) {
                if (listener != null) {
                    // The first argument is the HTTP status, while the XDGError's code comes from
                    // the body's "code" field. For example, a 400 response with {"code":40023}
                    // gives onFailure(400, error with code 40023).
                    listener.onFailure(res.code(), parseResponseBody(res));
                }
                return;
            }
        }
        if (listener != null) {
            listener.onSuccess(t);
        }
    }

    @Override
    public void onError(@NotNull Throwable th) {
        // The stack trace is printed only in debug builds, but the error is always logged.
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace();
        }
        TDSLogger.e("onNetResponse error: " + th);
        if (th instanceof HttpException) {
            if (listener != null) {
                HttpException httpException = ((HttpException) th);
                listener.onFailure(httpException.code(), parseResponseBody(httpException.response()));
            }
        } else if (th instanceof IOException) {
            if (listener != null) {
                listener.onFailure(BAD_NETWORK_ERROR_CODE, new XDGError(BAD_NETWORK_ERROR_CODE, th.getMessage()));
            }
        } else {
            if (listener != null) {
                listener.onFailure(NET_UNKNOWN_ERROR_CODE, new XDGError(NET_UNKNOWN_ERROR_CODE, th.getMessage()));
            }
        }
    }

    /**
     * Nothing happens on completion; all results are delivered from onNext or onError.
     */
    @Override
    public void onComplete() {
    }


    public static final class Companion {
        private Companion() {
        }

        /**
         * Recursively converts a JSON object into a HashMap. Nested objects become maps, arrays
         * become Object[] of maps, primitives become String, Number or Boolean, and JSON null
         * stays a JsonNull instance. For example, {"a":1,"b":{"c":"x"}} becomes {a=1, b={c=x}}.
         * Any exception returns null for this whole level.
         */
        private Map<String, Object> parseErrorData(JsonObject jsonObject) {
            try {
                Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
                // An empty object yields null rather than an empty map, so callers cannot tell
                // "{}" apart from a parse failure.
                if (entries == null || entries.isEmpty()) {
                    return null;
                } else {
                    Map<String, Object> data = new HashMap<>(entries.size());
                    for (Map.Entry<String, JsonElement> entry : entries) {
                        String key = entry.getKey();
                        JsonElement valueElement = entry.getValue();
                        if (valueElement.isJsonObject()) {
                            data.put(key, parseErrorData(valueElement.getAsJsonObject()));
                        } else if (valueElement.isJsonArray()) {
                            JsonArray jsonArray = valueElement.getAsJsonArray();
                            // Empty arrays are skipped, so their key is missing from the map.
                            if (jsonArray != null && jsonArray.size() > 0) {
                                Object[] datas = new Object[jsonArray.size()];
                                int index = 0;
                                for (JsonElement ii : jsonArray) {
                                    // Every array element must be an object. A string or number
                                    // element throws here, and the catch below then returns null
                                    // for the whole enclosing object.
                                    JsonObject jjo = ii.getAsJsonObject();
                                    datas[index] = parseErrorData(jjo);
                                    index++;
                                }
                                data.put(key, datas);
                            }
                        } else if (valueElement.isJsonPrimitive()) {
                            data.put(key, parseJsonPrimitive(valueElement.getAsJsonPrimitive()));
                        } else {
                            data.put(key, valueElement.getAsJsonNull());
                        }
                    }
                    return data;
                }
            } catch (Exception e) {
                TDSLogger.w("parse error data failed: " + e);
                return null;
            }
        }

        private Object parseJsonPrimitive(JsonPrimitive jsonPrimitive) {
            if (jsonPrimitive.isString()) {
                return jsonPrimitive.getAsString();
            } else if (jsonPrimitive.isNumber()) {
                // Returned as a Number without choosing int or double; callers must convert it
                // themselves.
                return jsonPrimitive.getAsNumber();
            } else if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else {
                return null;
            }
        }

        @NotNull
        public final XDGError parseResponseBody(@Nullable Response<?> response) {
            // These defaults are used for every field that the body does not supply or that fails
            // to parse: the localized retry message, code 1028, and a detail equal to the message.
            String msg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
            int errCode = NET_UNKNOWN_ERROR_CODE;
            String detailDebugMsg = msg;
            Map<String, Object> errorData = null;
            if (response != null) {
                // Retrofit sets errorBody only for unsuccessful responses, so a successful
                // Response keeps all the defaults.
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    // Reading the char stream consumes the one-shot response body, so it cannot be
                    // read again elsewhere.
                    JsonReader jsonReader = GsonUtils.getGson().newJsonReader(errorBody.charStream());
                    try {
                        JsonObject jsonObject = GsonUtils.getGson().fromJson(jsonReader, JsonObject.class);
                        if (jsonObject != null) {
                            JsonElement jsonElement = jsonObject.get("code");
                            if (jsonElement != null) {
                                // getAsInt throws on a non-numeric value. Fields assigned before
                                // the exception are kept. For example,
                                // {"code":5,"msg":"m","detail":{}} keeps code 5 and msg "m", but
                                // detail falls back to the default because getAsString fails on an
                                // object.
                                errCode = jsonElement.getAsInt();
                            }
                            jsonElement = jsonObject.get("msg");
                            if (jsonElement != null) {
                                String altMsg = jsonElement.getAsString();
                                if (altMsg != null) {
                                    msg = altMsg;
                                }
                            }
                            jsonElement = jsonObject.get("detail");
                            if (jsonElement != null) {
                                String ddmsg = jsonElement.getAsString();
                                if (ddmsg != null) {
                                    detailDebugMsg = ddmsg;
                                }
                            }
                            jsonElement = jsonObject.get("data");
                            // Only an object under "data" is parsed; an array or primitive there
                            // leaves errorData null.
                            if (jsonElement != null && jsonElement.isJsonObject()) {
                                JsonObject jjo = jsonElement.getAsJsonObject();
                                if (jjo != null) {
                                    errorData = parseErrorData(jjo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        TDSLogger.w("parseResponseBody error: " + e);
                    }
                }
            }
            // errorData stays null when "data" is absent, not an object, empty, or unparseable.
            XDGError error = new XDGError(errCode, msg, detailDebugMsg);
            error.setErrorDataMap(errorData);
            return error;
        }
    }
}
