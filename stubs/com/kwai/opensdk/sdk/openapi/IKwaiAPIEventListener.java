package com.kwai.opensdk.sdk.openapi;

import com.kwai.opensdk.sdk.model.base.BaseResp;

/** Stand-in for the Kuaishou open SDK's listener of the app's replies. */
public interface IKwaiAPIEventListener {
    void onRespResult(BaseResp resp);
}
