/*
 * Collects string constants that name services by a short name and a fully qualified class name,
 * together with method-name strings for push, share, login, account, payment and tracking. Each
 * SIMPLE_NAME and CLASS_NAME pair belongs together. The compiler does not check the class-name
 * strings, so they must match the target classes' packages and names exactly.
 */
package com.xd.intl.common.constants;

import androidx.annotation.NonNull;

public final class IscConstants {

    /**
     * Single shared instance; the private constructor below blocks any other instantiation, and
     * all other members are static.
     */
    @NonNull
    public static final IscConstants INSTANCE = new IscConstants();

    private IscConstants(){}


    @NonNull
    public static final String SERVICE_SIMPLE_NAME_PUSH = "XDPush";
    @NonNull
    public static final String SERVICE_NAME_PUSH = "com.xd.sdk.push.isc.IscPushService";
    @NonNull
    public static final String METHOD_INIT = "init";
    @NonNull
    public static final String METHOD_REGISTER_PUSH = "registerPush";

    @NonNull
    public static final String ISC_SHARE_CN_SERVICE_SIMPLE_NAME = "XDShare";
    @NonNull
    public static final String ISC_SHARE_CN_CLASS_NAME = "com.xd.share.cn.isc.IscXDShareService";

    @NonNull
    public static final String ISC_THIRD_LOGIN_SERVICE_SIMPLE_NAME = "XDThirdLogin";
    @NonNull
    public static final String ISC_THIRD_LOGIN_CLASS_NAME = "com.xd.third.login.isc.IscThirdLoginService";

    @NonNull
    public static final String ISC_THIRD_LOGIN_CN_SERVICE_SIMPLE_NAME = "XDThirdLoginCN";
    @NonNull
    public static final String ISC_THIRD_LOGIN_CN_CLASS_NAME = "com.xd.third.logincn.isc.IscThirdLoginCNService";

    @NonNull
    public static final String ISC_ACCOUNT_SERVICE_SIMPLE_NAME = "XDAccount";
    @NonNull
    public static final String ISC_ACCOUNT_CLASS_NAME = "com.xd.intl.account.IscXDAccountService";

    @NonNull
    public static final String ISC_PAYMENT_SERVICE_SIMPLE_NAME = "XDPayment";
    @NonNull
    public static final String ISC_PAYMENT_CLASS_NAME = "com.xd.intl.payment.IscXDPaymentService";

    /**
     * Method-name strings, spelled exactly as the methods they name, including the digit 4 in the
     * first.
     */
    @NonNull
    public static final String ISC_CHECK_INCOMPLETE_TRANSACTION_4_UPLOAD_METHOD_NAME = "checkIncompleteTransaction4Upload";
    @NonNull
    public static final String ISC_CHECK_REFUND_STATUS_WITH_UI_METHOD_NAME = "checkRefundStatusWithUI";
    @NonNull
    public static final String ISC_START_ALI_ONE_KEY_SIGN_IN_METHOD_NAME = "startAliOneKeySignIn";
    /**
     * Its value, isEnvAvailable, differs from the constant's name, so search by value when tracing
     * callers.
     */
    @NonNull
    public static final String ISC_ALI_PHONE_AUTH_ENV_AVAILABLE_METHOD_NAME = "isEnvAvailable";

    @NonNull
    public static final String ISC_THIRD_TRACK_SERVICE_SIMPLE_NAME = "XDThirdTrack";
    @NonNull
    public static final String ISC_THIRD_TRACK_CLASS_NAME = "com.xd.thrid.track.isc.IscThirdTrackService";

    @NonNull
    public static final String ISC_PAYMENT_UPPAY_SERVICE_SIMPLE_NAME = "XDPaymentUPPay";
    @NonNull
    public static final String ISC_PAYMENT_UPPAY_CLASS_NAME = "com.xd.sdk.payment.uppay.isc.IscPaymentUPPay";

}
