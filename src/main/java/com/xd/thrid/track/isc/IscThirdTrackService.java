/*
 * Exposes the third-party tracking calls as static methods, under the service name given in
 * @IscService and the method names given in each @IscMethod. Every method forwards its arguments
 * unchanged to the static XDGThirdTrack method of the same name and returns its result, if any.
 */
package com.xd.thrid.track.isc;

import android.app.Activity;
import android.content.Context;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.thrid.track.XDGThirdTrack;

import java.util.Map;

@IscService("XDThirdTrack")
@Keep
public class IscThirdTrackService {
    /**
     * Unlike the Context-taking getter below, init needs an Activity, which is passed straight
     * through.
     */
    @IscMethod("init")
    public static void init(Activity activity){
        XDGThirdTrack.init(activity);
    }

    @IscMethod("getFirebaseAppInstanceId")
    public static String getFirebaseAppInstanceId(){
        return XDGThirdTrack.getFirebaseAppInstanceId();
    }

    @IscMethod("getAppsFlyerUID")
    public static String getAppsFlyerUID(Context mContext){
        return XDGThirdTrack.getAppsFlyerUID(mContext);
    }

    @IscMethod("setAFCustomerId")
    public static void setAFCustomerId(String roleId){
        XDGThirdTrack.setAFCustomerId(roleId);
    }

    @IscMethod("trackThirdEvent")
    public static void trackThirdEvent(String eventName, Map<String, Object> eventValue){
        XDGThirdTrack.trackThirdEvent(eventName, eventValue);
    }
}
