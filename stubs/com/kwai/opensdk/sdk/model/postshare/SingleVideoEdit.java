package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

/** Stand-in for the Kuaishou open SDK's single-video post. */
public class SingleVideoEdit {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;
    }
}
