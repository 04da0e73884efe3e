/*
 * Builds the default set of bridge handlers a web page can call: storage get and put, toast,
 * logging, tracking, HTTP requests, page opening, loading, clipboard, device and screen info, game
 * messages, user info, plus four UI handlers taken from UiWebFunction singletons.
 */
package com.xd.sdk.web.function;

import com.xd.sdk.web.bridge.IWebFunction;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class WebFunctionHolder {

    /**
     * Single shared holder; the private constructor below leaves this as the only instance.
     */
    public static final WebFunctionHolder INSTANCE = new WebFunctionHolder();

    private WebFunctionHolder() {}

    /**
     * Each call creates 13 fresh handler objects and adds the four UiWebFunction singletons,
     * giving 17 entries in a fixed order, so the UI handlers are shared between every list
     * returned.
     */
    public final List<IWebFunction> getDefaultHandler() {
        GetStorageWebFunction getStorageFunction = new GetStorageWebFunction();
        PutStorageWebFunction putStorageFunction = new PutStorageWebFunction();
        ToastFunction toastFunction = new ToastFunction();
        LogWebFunction logFunction = new LogWebFunction();
        TrackWebFunction trackFunction = new TrackWebFunction();
        HttpRequestWebFunction httpRequestFunction = new HttpRequestWebFunction();
        OpenPageWebFunction openPageFunction = new OpenPageWebFunction();
        LoadingWebFunction loadingFunction = new LoadingWebFunction();
        ClipboardWebFunction clipboardFunction = new ClipboardWebFunction();
        DeviceInfoWebFunction deviceInfoFunction = new DeviceInfoWebFunction();
        GetScreenInfoWebFunction getScreenInfoFunction = new GetScreenInfoWebFunction();
        GameMessageWebFunction gameMessageFunction = new GameMessageWebFunction();
        GetUserInfoWebFunction getUserInfoFunction = new GetUserInfoWebFunction();
        return CollectionsKt.listOf(
                getStorageFunction, putStorageFunction, toastFunction, UiWebFunction.ClosePageWebFunction.INSTANCE,
                logFunction, trackFunction, httpRequestFunction, openPageFunction, loadingFunction,
                clipboardFunction, deviceInfoFunction, UiWebFunction.CloseButtonWebFunction.INSTANCE,
                UiWebFunction.NavigationWebFunction.INSTANCE, UiWebFunction.BackgroundColorWebFunction.INSTANCE,
                getScreenInfoFunction, gameMessageFunction, getUserInfoFunction
        );
    }
}
