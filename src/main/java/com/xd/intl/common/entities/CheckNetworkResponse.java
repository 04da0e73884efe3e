/*
 * Pairs an OkHttp Response from a network check with a delay value; both fields are final.
 */
package com.xd.intl.common.entities;

import okhttp3.Response;

/**
 * 检查网络结果封装
 */
public class CheckNetworkResponse {

    public final Response response;

    public final long delay;

    public CheckNetworkResponse(Response response, long delay) {
        this.response = response;
        this.delay = delay;
    }
}
