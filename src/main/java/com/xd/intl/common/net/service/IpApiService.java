/*
 * Retrofit GET of /myloc2, with the response parsed as XDGRegionInfo.
 */
package com.xd.intl.common.net.service;

import com.xd.sdk.common.bean.XDGRegionInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface IpApiService {
    @GET("/myloc2")
    Observable<XDGRegionInfo> getAreaInformation();
}
