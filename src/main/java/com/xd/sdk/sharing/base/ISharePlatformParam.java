package com.xd.sdk.sharing.base;

import android.os.Parcelable;

/**
 * One share's parameters. The platform picks the share implementation; the param travels to
 * ShareActivity as a Parcelable.
 */
public interface ISharePlatformParam extends Parcelable {
    SharePlatformType getPlatform();
}
