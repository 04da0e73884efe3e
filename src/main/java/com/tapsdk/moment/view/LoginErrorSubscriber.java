/*
 * Error half of TapTokenListener's login subscription: replies to the page with an err JSON built
 * from the throwable's message.
 */
package com.tapsdk.moment.view;

import com.tds.common.reactor.functions.Action1;

class LoginErrorSubscriber implements Action1<Throwable> {
    final TapTokenListener outter;

    LoginErrorSubscriber(TapTokenListener outter){
        this.outter = outter;
    }

    @Override
    public void call(Throwable throwable) {
        outter.callback.onResult(outter.handler.dialog
                .errResponse2Json(throwable.getMessage()));
    }
}
