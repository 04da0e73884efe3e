/*
 * Retrofit service for arbitrary endpoints: each call passes a full URL through @Url and
 * per-request headers, and returns the response body as a Gson JsonObject wrapped in an RxJava
 * Single. GET takes query parameters from a map, while POST sends a prepared okhttp RequestBody.
 */
package com.xd.sdk.web.api;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface WebApi {
    
    @GET
    Single<JsonObject> get(@Url String url, 
                           @HeaderMap Map<String, String> headQueryMap, 
                           @QueryMap Map<String, String> queryMap);
    
    
    @POST
    Single<JsonObject> post(@Url String url,
                             @HeaderMap Map<String, String> headQueryMap, 
                             @Body RequestBody json);

}
