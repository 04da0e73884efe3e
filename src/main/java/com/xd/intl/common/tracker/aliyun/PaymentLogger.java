/*
 * The older payment logger's calls, logged against the active web payment trace.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.sdk.payment.analytics.PaymentLogTrace;

/**
 * A stateless facade: each method forwards to the newer PaymentLogger singleton, passing the web
 * payment trace that is active when the call is made.
 */
public class PaymentLogger {

    private static final PaymentLogger INSTANCE = new PaymentLogger();

    public static PaymentLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up again on every call rather than stored, so each log line goes to whichever trace
     * is active at that moment.
     */
    private static PaymentLogTrace trace() {
        return com.xd.sdk.payment.analytics.PaymentLogger.INSTANCE.getActiveWebTrace();
    }

    public void callPaymentPage() {
        com.xd.sdk.payment.analytics.PaymentLogger.INSTANCE.callPaymentPage(trace());
    }

    public void logWebCreateOrder(String orderNo, String xdOrderNo, String cpOrderNo) {
        com.xd.sdk.payment.analytics.PaymentLogger.INSTANCE.logWebCreateOrder(trace(), null, null, null);
    }

    public void logWebOrderCreateSuccess(String orderNo, String xdOrderNo, String cpOrderNo) {
        com.xd.sdk.payment.analytics.PaymentLogger.INSTANCE.logWebOrderCreateSuccess(trace(), null, null, null);
    }

    public void logWebOrderCreateFailed(String orderNo, String xdOrderNo, String cpOrderNo, String msg) {
        com.xd.sdk.payment.analytics.PaymentLogger.INSTANCE.logWebOrderCreateFailed(trace(), null, null, null, msg);
    }

    public void receivedWebSchemeData(String url) {
        // This call goes through the newer logger's class rather than its INSTANCE, passing the
        // trace and the url received.
        com.xd.sdk.payment.analytics.PaymentLogger.receivedWebSchemeData(trace(), url);
    }
}
