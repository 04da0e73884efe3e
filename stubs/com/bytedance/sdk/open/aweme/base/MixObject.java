package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the Douyin open SDK's mixed image and video media. */
public class MixObject implements IMediaObject {
    public ArrayList<String> mMediaPaths;
}
