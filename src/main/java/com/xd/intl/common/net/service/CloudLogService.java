/*
 * Retrofit POST that sends a raw request body to a fixed log-store track path and ignores the
 * response type.
 */
package com.xd.intl.common.net.service;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CloudLogService {
    @POST("/logstores/sdk6-test/track?APIVersion=0.6.0")
    Observable<Object> uploadLog(@Body RequestBody body);
}
