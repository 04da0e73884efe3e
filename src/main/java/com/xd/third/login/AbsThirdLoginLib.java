/*
 * Gives callers one shared instance, obtained from XDThirdLoginCore, whose init takes a Context.
 */
package com.xd.third.login;

import android.content.Context;

abstract class AbsThirdLoginLib {
    public static AbsThirdLoginLib getInstance(){
        return XDThirdLoginCore.getInstance();
    }

    public abstract void init(Context context);
}
