package com.xd.sdk.common.net.service;

import A0.l_2;

import com.xd.sdk.common.bean.XDGRegionInfo;

import e2.f_2;

/**
 * XD SDK 抽象出来内部网络请求都实现的接口
 */
public interface IpApiService {

    /**
     * 获取当前用户的地区信息
     */
    @f_2("/myloc2")
    l_2<XDGRegionInfo> getAreaInformation();
}
