package com.xd.sdk.payment.service;

import io.reactivex.Observable;

import com.xd.sdk.payment.entities.WebSchemesConfig;

import retrofit2.http.GET;

/**
 * OSS WebScheme 配置服务接口
 */
public interface OSSWebSchemeApiService {

    /**
     * 获取 webScheme 配置数据
     * @return 配置数据
     */
    @GET("/sdk6.0/webview/android-scheme.json")
    Observable<WebSchemesConfig> fetchOSSWebSchemesData();
}
