package com.xd.sdk.common.net.service;


import com.xd.intl.common.config.XDGServerConfig;
import com.xd.sdk.common.data.model.DevicePreferencesConfig;
import com.xd.sdk.common.entities.AgreementConfigV2;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;
import com.xd.sdk.common.entities.UploadConfigWrapper;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import io.reactivex.Single;

import kotlin.Unit;

/**
 * XD SDK 抽象出来内部网络请求都实现的接口
 */
public interface CommonApi {
    /**
     * 获取配置文件的网络请求
     * @return 返回TDS 服务器的配置支持
     */
    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    /**
     * 获取协议内容
     * @return AgreementConfigV2
     */
    @GET("/api/init/v2/agreement")
    Observable<AgreementConfigV2> fetchAgreementConfigV2();

    /**
     * 上传用户同意协议的日志
     * @param param 协议参数封装
     */
    @POST("/api/account/v1/agreement/confirm")
    Observable<AgreementConfirmResult> uploadAgreementConfirm(@Body AgreementConfirmParam param);

    /** 上传设备配置 */
    @POST("/api/config/v1/device/set")
    Single<Unit> updateDevicePreferences(@Body DevicePreferencesConfig config);

    /**
     * 更新TDS 配置文件存到自己服务器的
     *
     * @param config 要上传的TDS SDK 配置文件
     */
    @POST("/api/v1/config/upload")
    Observable<Object> uploadConfig(@Body UploadConfigWrapper config);


}
