package com.xd.sdk.common.net.service;

import io.reactivex.Observable;

import com.xd.sdk.common.bean.XDGRegionInfo;

import retrofit2.http.GET;

/**
 * XD SDK 抽象出来内部网络请求都实现的接口
 */
public interface IpApiService {

    /**
     * 获取当前用户的地区信息
     */
    @GET("/myloc2")
    Observable<XDGRegionInfo> getAreaInformation();
}
