package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

/**
 * Stand-in for the Kuaishou open SDK's API, on a device where the Kuaishou app is installed: the
 * app accepts a request and replies on the main looper with code 1 (done).
 */
public class KwaiOpenAPI {
    private IKwaiAPIEventListener listener;

    public KwaiOpenAPI(Activity activity) {
    }

    public void setOpenSdkConfig(OpenSdkConfig config) {
    }

    public void updateKwaiAppId(String appId) {
    }

    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        this.listener = listener;
    }

    public void removeKwaiAPIEventListerer() {
        listener = null;
    }

    public String getOpenAPISessionId() {
        return String.valueOf(System.identityHashCode(this));
    }

    public boolean sendReq(BaseReq req, Activity activity) {
        final BaseResp resp = new BaseResp();
        resp.errorCode = 1;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRespResult(resp);
            }
        });
        return true;
    }
}
