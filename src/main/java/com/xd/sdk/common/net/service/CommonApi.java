package com.xd.sdk.common.net.service;

import A0.l_2;

import com.xd.sdk.common.config.XDGServerConfig;
import com.xd.sdk.common.data.model.DevicePreferencesConfig;
import com.xd.sdk.common.entities.AgreementConfigV2;
import com.xd.sdk.common.entities.AgreementConfirmParam;
import com.xd.sdk.common.entities.AgreementConfirmResult;
import com.xd.sdk.common.entities.UploadConfigWrapper;

import e2.a_2;
import e2.f_2;
import e2.o_2;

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
    @f_2("/api/init/v1/config")
    l_2<XDGServerConfig> fetchTDSCoreConfig();

    /**
     * 获取协议内容
     * @return AgreementConfigV2
     */
    @f_2("/api/init/v2/agreement")
    l_2<AgreementConfigV2> fetchAgreementConfigV2();

    /**
     * 上传用户同意协议的日志
     * @param param 协议参数封装
     */
    @o_2("/api/account/v1/agreement/confirm")
    l_2<AgreementConfirmResult> uploadAgreementConfirm(@a_2 AgreementConfirmParam param);

    /** 上传设备配置 */
    @o_2("/api/config/v1/device/set")
    Single<Unit> updateDevicePreferences(@a_2 DevicePreferencesConfig config);

    /**
     * 更新TDS 配置文件存到自己服务器的
     *
     * @param config 要上传的TDS SDK 配置文件
     */
    @o_2("/api/v1/config/upload")
    l_2<Object> uploadConfig(@a_2 UploadConfigWrapper config);


}
