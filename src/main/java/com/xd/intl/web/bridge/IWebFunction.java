package com.xd.intl.web.bridge;

import androidx.annotation.NonNull;

import com.xd.sdk.web.bridge.CallbackFunction;
import com.xd.sdk.web.bridge.IBridgeWebView;

/**
 * bridge 处理器
 */
public interface IWebFunction {

    /**
     * @return 获取web端调用方法名
     */
    @NonNull
    String getName();

    /**
     * 处理web端调用
     *
     * @param webView          webview
     * @param data             自定义数据,json string
     * @param callbackFunction 需要返回数据到web端使用
     */
    void handler(@NonNull IBridgeWebView webView, @NonNull String data, @NonNull CallbackFunction callbackFunction);
}
