package com.xd.sdk.web.api;

import com.google.gson.JsonObject;

import e2.Body;
import e2.GET;
import e2.HeaderMap;
import e2.POST;
import e2.QueryMap;
import e2.Url;

import io.reactivex.Single;

import java.util.Map;

import s1.JsonBody;

public interface WebApi {
    
    /**
     * The full URL is supplied per call, with headers and query parameters taken from the maps.
     */
    @GET
    Single<JsonObject> get(@Url String url, 
                           @HeaderMap Map<String, String> headQueryMap, 
                           @QueryMap Map<String, String> queryMap);
    
    
    /**
     * Same as get, but sends the body as JSON.
     */
    @POST
    Single<JsonObject> post(@Url String url,
                             @HeaderMap Map<String, String> headQueryMap, 
                             @Body JsonBody json);

}
