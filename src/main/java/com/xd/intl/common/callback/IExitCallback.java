/*
 * Callback with one no-argument method, onExit, for implementers to react to exit.
 */
package com.xd.intl.common.callback;

/**
 * 退出回调接口
 */
public interface IExitCallback {

    void onExit();
}
