/*
 * Exposes this module's sign-in providers through the "XDThirdLogin" IscService, with each
 * IscMethod name mapped to a static method. Each get*Impl method builds a new sign-in task bound
 * to the given fragment and callback and keeps no instance. init and isTwitterTokenActive forward
 * to XDGThirdLogin and TwitterApiHelper.
 */
package com.xd.third.login.isc;

import android.content.Context;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.third.login.XDGThirdLogin;
import com.xd.third.login.impl.AppleSignInImpl;
import com.xd.third.login.impl.FacebookSignInImpl;
import com.xd.third.login.impl.GoogleSignImpl;
import com.xd.third.login.impl.LineSignInImpl;
import com.xd.third.login.impl.SteamSignInImpl;
import com.xd.third.login.impl.TwitterSignInImpl;
import com.xd.third.login.utils.TwitterApiHelper;

/**
 * Callers go by the annotation names, not the Java method names; for example, getAppleSignInImpl
 * is reached as "getAppleImpl" and getSteamSignInImpl as "getSteamImpl".
 */
@IscService("XDThirdLogin")
@Keep
public class IscThirdLoginService {

    @IscMethod("init")
    public static void init(Context context){
        XDGThirdLogin.init(context);
    }

    @IscMethod("getLineImpl")
    public static LineSignInImpl getLineImpl(android.app.Fragment fragment, AuthorizationSaveThirdTokenStub callback){
        return new LineSignInImpl(fragment,callback);
    }

    @IscMethod("getAppleImpl")
    public static AppleSignInImpl getAppleSignInImpl(android.app.Fragment fragment, AuthorizationSaveThirdTokenStub callback){
        return new AppleSignInImpl(fragment,callback);
    }

    @IscMethod("getFacebookImpl")
    public static FacebookSignInImpl getFacebookImpl(android.app.Fragment fragment, AuthorizationSaveThirdTokenStub callback){
        return new FacebookSignInImpl(fragment,callback);
    }

    @IscMethod("getGoogleImpl")
    public static GoogleSignImpl getGoogleImpl(android.app.Fragment fragment, AuthorizationSaveThirdTokenStub callback){
        return new GoogleSignImpl(fragment,callback);
    }

    @IscMethod("getSteamImpl")
    public static SteamSignInImpl getSteamSignInImpl(android.app.Fragment fragment, AuthorizationSaveThirdTokenStub callback){
        // Each call creates a separate task, so every task keeps its own state value and broadcast
        // receiver from its own login() call.
        return new SteamSignInImpl(fragment,callback);
    }

    @IscMethod("getTwitterImpl")
    public static TwitterSignInImpl getTwitterImpl(android.app.Fragment fragment, AuthorizationSaveThirdTokenStub callback){
        return new TwitterSignInImpl(fragment,callback);
    }

    @IscMethod("isTwitterTokenActive")
    public static boolean isTwitterTokenActive(){
        // Result comes straight from TwitterApiHelper, with no extra check here.
        return TwitterApiHelper.isTwitterTokenActive();
    }

}
