package com.tapsdk.moment;

import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.IscTapLoginService;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.reactor.exceptions.FlowException;

/**
 * Stand-in for the moment library's model (not in the tree): it reads the TapTap token of the
 * current login through the service registry ("TapLogin"), registering that service when missing.
 * The token is "" when nobody is logged in.
 */
public class TapTapMomentModel {
    public interface GetTapTokenListener {
        void onFail(FlowException e);

        void onSuccess(String token);
    }

    public TapTapMomentModel() {
        try {
            if (!IscServiceManager.hasService("TapLogin")) {
                IscServiceManager.register(IscTapLoginService.class);
            }
        } catch (IscException e) {
            e.printStackTrace();
        }
    }

    public void getTapTokenByISCAsync(GetTapTokenListener listener) {
        getAccessToken(true, listener);
    }

    /** async: answer later, on the main thread, rather than before returning. */
    public void getAccessToken(boolean async, GetTapTokenListener listener) {
        if (async) {
            new Handler(Looper.getMainLooper()).post(() -> getAccessToken(false, listener));
            return;
        }
        String token;
        try {
            token = (String) IscServiceManager.service("TapLogin").method("getCurrentToken").call();
        } catch (IscException e) {
            listener.onFail(new FlowException(e.getMessage(), e));
            return;
        }
        listener.onSuccess(token);
    }
}
