package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the Douyin open SDK's image media. */
public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
