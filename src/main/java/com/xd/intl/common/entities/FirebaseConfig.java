package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Firebase
 */
public class FirebaseConfig {

    /**
     * Firebase 配置是否开启
     */
    @SerializedName("enableTrack")
    public boolean enableTrack;
}
