/*
 * Public entry point that passes the Context to the shared instance's init.
 */
package com.xd.third.login;

import android.content.Context;

public class XDGThirdLogin {
    public static void init(Context context) {
        AbsThirdLoginLib.getInstance().init(context);
    }
}
