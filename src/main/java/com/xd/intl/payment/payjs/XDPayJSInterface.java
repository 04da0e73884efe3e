/*
 * What the web pay page reports about the orders it creates.
 */
package com.xd.intl.payment.payjs;

public interface XDPayJSInterface {

    void logCreateOrder(String orderNo, String xdOrderNo, String cpOrderNo);

    void logOrderCreateSuccess(String orderNo, String xdOrderNo, String cpOrderNo);

    void logOrderCreateFailed(String orderNo, String xdOrderNo, String cpOrderNo, String msg);
}
