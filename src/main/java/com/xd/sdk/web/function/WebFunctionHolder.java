package com.xd.sdk.web.function;

import com.xd.sdk.web.bridge.IWebFunction;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Singleton that builds the default list of IWebFunction handlers.
 */
public final class WebFunctionHolder {

    public static final WebFunctionHolder INSTANCE = new WebFunctionHolder();

    private WebFunctionHolder() {}

    /**
     * Each call creates new instances of the function classes. The four UiWebFunction members are
     * shared singletons, so they are the same objects in every returned list. The list keeps the
     * argument order below.
     */
    public final List<IWebFunction> getDefaultHandler() {
        // get, httpRequest, openPage, clipboard, getDeviceInfo, getScreenInfo, gameMessage and
        // getUserInfo are left out: their classes are not in the build (see README).
        PutStorageWebFunction putStorageFunction = new PutStorageWebFunction();
        ToastFunction toastFunction = new ToastFunction();
        LogWebFunction logFunction = new LogWebFunction();
        TrackWebFunction trackFunction = new TrackWebFunction();
        LoadingWebFunction loadingFunction = new LoadingWebFunction();
        return CollectionsKt.listOf(
                putStorageFunction, toastFunction, UiWebFunction.ClosePageWebFunction.INSTANCE,
                logFunction, trackFunction, loadingFunction, UiWebFunction.CloseButtonWebFunction.INSTANCE,
                UiWebFunction.NavigationWebFunction.INSTANCE, UiWebFunction.BackgroundColorWebFunction.INSTANCE
        );
    }
}
