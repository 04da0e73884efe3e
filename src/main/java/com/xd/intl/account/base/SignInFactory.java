/*
 * Maps a login entry type to an ISignInTask. Guest and TapTap tasks are built directly. PHONE
 * comes from the XDThirdLoginCN ISC service and the other social types from XDThirdLogin, so those
 * modules are looked up by name at run time. Any type without a match, and any lookup that throws
 * IscException, ends in IllegalArgumentException.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.isc.Service;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.impl.GuestSignInImpl;
import com.xd.intl.account.impl.TapTapSignInImpl;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.TDSLogger;

public class SignInFactory {

    /**
     * 创建 ISignInTask
     */
    public static ISignInTask create(Fragment fragment, LoginEntryType entry,
        AuthorizationSaveThirdTokenStub stub) {
        // Stays null for unmatched types or failed service calls, which the check at the end turns
        // into an exception.
        ISignInTask signInTask = null;

        if (entry == LoginEntryType.GUEST) {
            signInTask = new GuestSignInImpl(stub);
        } else if (entry == LoginEntryType.TAP_TAP) {
            signInTask = new TapTapSignInImpl(fragment, stub);
        } else if (entry == LoginEntryType.PHONE) {
            // An IscException is only logged, so the caller sees IllegalArgumentException rather
            // than the ISC error.
            try {
                final Service service1 = IscServiceManager.service("XDThirdLoginCN");
                signInTask = (ISignInTask) service1.method("getPhoneVerificationCodeSignInImpl")
                    .call(fragment, stub);
            } catch (IscException e) {
                e.printStackTrace();
                TDSLogger.w("get XDThirdLoginCN impl error: " + e.getMessage());
            }
        } else {
            try {
                // Each branch passes the same fragment and stub to a provider-specific method.
                // Adding a provider needs a branch here and a method with the matching name in
                // that service.
                final Service service = IscServiceManager.service("XDThirdLogin");
                if (entry == LoginEntryType.GOOGLE) {
                    signInTask = (ISignInTask) service.method("getGoogleImpl")
                        .call(fragment, stub);
                } else if (entry == LoginEntryType.FACEBOOK) {
                    signInTask = (ISignInTask) service.method("getFacebookImpl")
                        .call(fragment, stub);
                } else if (entry == LoginEntryType.TWITTER) {
                    signInTask = (ISignInTask) service.method("getTwitterImpl")
                        .call(fragment, stub);
                } else if (entry == LoginEntryType.LINE) {
                    signInTask = (ISignInTask) service.method("getLineImpl")
                        .call(fragment, stub);
                }else if (entry == LoginEntryType.APPLE) {
                    signInTask = (ISignInTask) service.method("getAppleImpl")
                            .call(fragment, stub);
                } else if (entry == LoginEntryType.STEAM) {
                    signInTask = (ISignInTask) service.method("getSteamImpl")
                            .call(fragment, stub);
                }
            } catch (IscException e) {
                TDSLogger.w("get XDThirdLogin impl error: " + e.getMessage());
            }
        }

        // Throwing instead of returning null means callers such as AuthorizationTask always get a
        // non-null task; the exception carries no message.
        if (signInTask != null) {
            return signInTask;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
