/*
 * Bridges account operations between native game code and the XDGAccount SDK. Static entry points
 * take an Activity plus integer codes, hand the SDK call to XDGThreadHelper.runOnMainThread, and
 * report results through the native methods at the bottom. Login and bind requests carry a
 * callbackId that passes unchanged into onLoginSuccess, onLoginFail or onBindComplete, so the
 * caller can pair each result with its request. Integer login types are mapped to LoginEntryType
 * by getLoginEntryTypeByType before they reach the SDK. Status changes reach onUserStatusChange
 * only after addUserStatusChangeCallback has registered a listener.
 */
package com.xd;

import android.app.Activity;

import com.xd.sdk.account.XDGAccount;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.common.entities.RoleInfo;

import java.util.Map;

/**
 * 帐号中心模块，负责登录、登出的操作
 */
public class XDGAccountUE {

    private static final String TAG = XDGAccountUE.class.getSimpleName();

    /**
     * Each call creates a new listener and hands it to the SDK; the status code and message are
     * forwarded unchanged, with the message arriving in the native parameter named uid.
     */
    public static void addUserStatusChangeCallback() {
        XDGThreadHelper.runOnMainThread(() ->
                XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
                    @Override
                    public void userStatusChange(int status, String message) {
                        onUserStatusChange(status, message);
                    }
                })
        );
    }
    public static void loginByType(Activity activity, int type, int callbackId) {
        XDGThreadHelper.runOnMainThread(() ->
                XDGAccount.loginByType(activity, getLoginEntryTypeByType(type), new Callback<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser result, XDGError error) {
                        // A non-null error decides the outcome, so each callback invocation
                        // produces exactly one of onLoginFail or onLoginSuccess for this
                        // callbackId.
                        if (error != null) {
                            onLoginFail(error, callbackId);
                        } else {
                            onLoginSuccess(result, callbackId);
                        }
                    }
                })
        );
    }

    public static void bindByType(Activity activity, int type, int callbackId) {
        XDGThreadHelper.runOnMainThread(() ->
                XDGAccount.bindByType(activity, getLoginEntryTypeByType(type), new XDGBindResultCallback() {
                    @Override
                    public void onBindResult(boolean success, XDGError error) {
                        // The success flag and the error are forwarded as received without
                        // branching, so the native side must inspect both.
                        onBindComplete(success, error, callbackId);
                    }
                })
        );
    }

    /**
     * Reads the current user synchronously on the caller's thread, unlike the entry points that go
     * through XDGThreadHelper.
     */
    public static XDGUser getUser() {
        return XDGAccount.getCurrentUser();
    }

    /**
     * Linear scan over the enum constants comparing getType(). The first declared constant with a
     * matching code wins, and a code that matches none, such as an out-of-range value, falls back
     * to LoginEntryType.DEFAULT instead of failing.
     */
    public static LoginEntryType getLoginEntryTypeByType(int type) {
        LoginEntryType[] types = LoginEntryType.values();
        for (LoginEntryType inType : types) {
            if (inType.getType() == type) {
                return inType;
            }
        }
        return LoginEntryType.DEFAULT;
    }

    public static void logout(Activity activity) {
        XDGThreadHelper.runOnMainThread(() -> XDGAccount.logout(activity));
    }

    public static void accountCancellation(Activity activity) {
        XDGThreadHelper.runOnMainThread(() -> XDGAccount.openAccountDeletion(activity));
    }

    public static void openCustomerService(Activity activity, String roleId,
                                           String roleName, String serverId,
                                           String extra, String articleId,
                                           Map<String, Object> orderInfo) {
        // The role fields are packed into a RoleInfo inside the queued action, while articleId and
        // orderInfo go to the SDK as given.
        XDGThreadHelper.runOnMainThread(() -> {
            XDGAccount.openCustomerService(activity, RoleInfo.newBuilder()
                            .setRoleId(roleId)
                            .setRoleName(roleName)
                            .setServerId(serverId)
                            .setExtra(extra).build(),
                    articleId, orderInfo);
        });
    }

    public static void openUserCenter(Activity activity) {
        XDGThreadHelper.runOnMainThread(() -> XDGAccount.openUserCenter(activity));
    }

    public static void openUserDashboard(Activity activity, String roleId,
                                         String roleName, String serverId,
                                         String extra) {
        XDGThreadHelper.runOnMainThread(() -> XDGAccount.openUserDashboard(activity, RoleInfo.newBuilder()
                .setRoleId(roleId)
                .setRoleName(roleName)
                .setServerId(serverId)
                .setExtra(extra)
                .build()));
    }

    /**
     * Implemented in native code and reached via JNI. User and error are typed Object, so the
     * native side receives the SDK objects without conversion.
     */
    public static native void onLoginSuccess(Object user, int callbackId);

    public static native void onLoginFail(Object error, int callbackId);

    public static native void onBindComplete(boolean success, Object error, int callbackId);

    public static native void onUserStatusChange(int status, String uid);
}
