package com.xd.intl.payment.js;

/**
 * 站内支付WebView与Javascript交互桥梁
 */
public abstract class XDGInlineWebPayJavascriptInterface {
    /**
     * App端直接拉起Toast等无前端逻辑消息
     *
     * @param messageJson 消息格式
     */
    public abstract void showToast(String messageJson);

    /**
     * 前端提交订单之后，调用此接口，App开始后续逻辑处理流程
     */
    public abstract void submitOrder(String messageJson);
}
