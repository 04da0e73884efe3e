package com.xd.sdk.enginebridge;

import android.app.Activity;

/**
 * Services are registered by their class as key plus a handler instance; callbacks are registered
 * by handler name.
 */
public interface IBridge {

    /**
     * 注册 bridge 服务（IBridgeService 子类注册到bridge通道）
     *
     * @param templClass 待注册的 IBridgeService 子类
     * @param handler    服务的实例
     */
    void register(Class<? extends IBridgeService> templClass,
            IBridgeService handler);

    /**
     * 初始化 Bridge 通道
     */
    public void init(Activity activity);

    /**
     * 注册 Bridge 通道的回调
     */
    public void registerHandler(String handlerName, IBridgeCallback bridgeCallback);

    void callHandler(String message);
}
