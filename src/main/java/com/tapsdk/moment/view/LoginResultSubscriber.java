/*
 * Success half of TapTokenListener's login subscription: replies to the page with the intent's
 * token extra, then broadcasts the same token under the local login-success action so other
 * listeners receive it.
 */
package com.tapsdk.moment.view;

import android.content.Intent;

import com.tapsdk.moment.utils.SimpleLocalBroadcastManager;
import com.tds.common.reactor.functions.Action1;

import java.util.HashMap;
import java.util.Map;

class LoginResultSubscriber implements Action1<Intent>{
    final TapTokenListener outter;

    LoginResultSubscriber(TapTokenListener outter){
        this.outter = outter;
    }

    @Override
    public void call(Intent data) {
        String accessToken = data.getStringExtra("token");
        outter.callback.onResult(accessToken);
        Map<String, String> configs = new HashMap<>();
        configs.put("token", accessToken);
        SimpleLocalBroadcastManager.getInstance().sendBroadcast("login_success.moment.taptap.action",
                configs);
    }
}
