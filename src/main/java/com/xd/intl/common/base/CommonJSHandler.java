package com.xd.intl.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xd.intl.common.utils.TDSLogger;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;

/**
 * Delivers JSON strings coming from JS calls to the referenced handler on the main thread.
 */
@Metadata(mv = {1, 5, 1}, k = 1, xi = 48, d1 = {"\u00000\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000e\n\u0002\b\u0002\u0018\0 \u0011*\b\b\0\u0010\u0001*\u00020\u00022\u00020\u0003:\u0001\u0011B\r\u0012\u0006\u0010\u0004\u001a\u00028\0\u00a2\u0006\u0002\u0010\u0005J\u0010\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\fH\u0016J\u0006\u0010\r\u001a\u00020\nJ\u0010\u0010\u000e\u001a\u00020\n2\b\u0010\u000f\u001a\u0004\u0018\u00010\u0010R\u001c\u0010\u0006\u001a\u0010\u0012\f\u0012\n \b*\u0004\u0018\u00018\08\u00000\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0012"}, d2 = {"Lcom/xd/intl/common/base/CommonJSHandler;", "T", "Lcom/xd/intl/common/base/ICommonMessageHandler;", "Landroid/os/Handler;", "reference", "(Lcom/xd/intl/common/base/ICommonMessageHandler;)V", "weakReference", "Ljava/lang/ref/WeakReference;", "kotlin.jvm.PlatformType", "handleMessage", "", "msg", "Landroid/os/Message;", "release", "sendJSMethodInvokeData", "jsonStr", "", "Companion", "lib-common_release"})
public final class CommonJSHandler<T extends ICommonMessageHandler> extends Handler {
    @NotNull private final WeakReference<T> weakReference;
    private static final int MSG_WHAT = 1;
    @NotNull public static final Companion Companion = new Companion(null);

    @Override
    public void handleMessage(@NotNull Message msg) {
        ICommonMessageHandler handler = weakReference.get();
        if (handler != null) {
            int what = msg.what;
            if (what == MSG_WHAT) {
                try {
                    Object obj = msg.obj;
                    handler.onJSJsonDataCall(obj instanceof String ? (String) obj : null);
                } catch (Exception e) {
                    TDSLogger.e("call Message result error: " + e.getMessage());
                }
            } else {
                TDSLogger.w("handle js Message: unknown message what = " + what);
            }
        }
    }

    public final void sendJSMethodInvokeData(@Nullable String jsonStr) {
        Message message = Message.obtain();
        message.what = MSG_WHAT;
        message.obj = jsonStr;
        sendMessage(message);
    }

    public final void release() {
        removeCallbacksAndMessages(null);
    }

    public CommonJSHandler(@NotNull T reference) {
        super(Looper.getMainLooper());
        weakReference = new WeakReference<>(reference);
    }

    @Metadata(mv = {1, 5, 1}, k = 1, xi = 48, d1 = {"\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005"}, d2 = {"Lcom/xd/intl/common/base/CommonJSHandler$Companion;", "", "()V", "MSG_WHAT", "", "lib-common_release"})
    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
