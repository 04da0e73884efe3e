/*
 * Supplies the default set of web bridge handlers through one shared instance. Each call to
 * getDefaultHandler builds a new fixed-size list. Most handlers in it are freshly constructed per
 * call, while the UiWebFunction entries are the same INSTANCE objects every time.
 */
package com.xd.intl.web.function;

import androidx.annotation.NonNull;

import com.xd.sdk.web.bridge.IWebFunction;
import com.xd.sdk.web.function.ClipboardWebFunction;
import com.xd.sdk.web.function.DeviceInfoWebFunction;
import com.xd.sdk.web.function.GameMessageWebFunction;
import com.xd.sdk.web.function.GetScreenInfoWebFunction;
import com.xd.sdk.web.function.GetStorageWebFunction;
import com.xd.sdk.web.function.GetUserInfoWebFunction;
import com.xd.sdk.web.function.HttpRequestWebFunction;
import com.xd.sdk.web.function.ToastFunction;

import java.util.Arrays;
import java.util.List;

public final class WebFunctionHolder {

    @NonNull
    public static final WebFunctionHolder INSTANCE = new WebFunctionHolder();

    private WebFunctionHolder() {
    }

    @NonNull
    public final List<IWebFunction> getDefaultHandler() {
        // Arrays.asList returns a fixed-size list, so add or remove throws
        // UnsupportedOperationException. Callers wanting extra handlers must copy it into a
        // modifiable list first.
        return Arrays.asList(
                new GetStorageWebFunction(),
                new PutStorageWebFunction(),
                new ToastFunction(),
                UiWebFunction.ClosePageWebFunction.INSTANCE,
                new LogWebFunction(),
                new TrackWebFunction(),
                new HttpRequestWebFunction(),
                new OpenPageWebFunction(),
                new LoadingWebFunction(),
                new ClipboardWebFunction(),
                new DeviceInfoWebFunction(),
                UiWebFunction.CloseButtonWebFunction.INSTANCE,
                UiWebFunction.NavigationWebFunction.INSTANCE,
                UiWebFunction.BackgroundColorWebFunction.INSTANCE,
                new GetScreenInfoWebFunction(),
                new GameMessageWebFunction(),
                new GetUserInfoWebFunction()
        );
    }

}
