package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

/** Stand-in for the Kuaishou open SDK's media of a post: file URIs and tags. */
public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
    public String mTag;
}
