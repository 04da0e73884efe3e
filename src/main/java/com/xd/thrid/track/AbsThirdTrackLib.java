/*
 * Abstract contract for the third-party tracking calls: AppsFlyer UID, Firebase instance ID, init,
 * customer ID and events. getInstance returns the XDThirdTrackCore singleton behind this type.
 */
package com.xd.thrid.track;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

abstract class AbsThirdTrackLib {

    public static AbsThirdTrackLib getInstance() {
        return XDThirdTrackCore.getInstance();
    }

    public abstract String getAppsFlyerUID(Context context);

    public abstract String getFirebaseAppInstanceId();

    public abstract void init(Activity activity);

    public abstract void setAFCustomerId(String uid);

    public abstract void trackThirdEvent(String eventName, Map<String, Object> params);
}
