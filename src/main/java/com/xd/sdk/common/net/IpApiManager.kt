/*
 * Requests the device's IP-based region from the ip service of the shared Api instance. The
 * network work runs on an IO thread, and the single result goes to the supplied NetworkObserver on
 * the main thread.
 */
package com.xd.sdk.common.net

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.utils.LocalCacheManager

/**
 * IP地址相关API管理类
 *
 * 提供获取设备IP所在区域信息的功能
 */
object IpApiManager {
    /**
     * 获取设备IP所在地理区域信息
     *
     * 请求IP地址服务API,获取设备的区域信息
     * 获取成功后会自动将区域信息缓存到本地
     *
     * @param networkObserver 网络请求回调观察者,用于处理请求结果
     */
    fun fetchIpRegionInfo(networkObserver: NetworkObserver<XDGRegionInfo>) {
        Api.getInstance().ipApiService
            .areaInformation
            .map {
                // Tags the region as IP-derived and caches it before delivery. Because this step
                // sits upstream of observeOn, it runs on the IO thread.
                it.also {
                    it.locationInfoType = "ip"
                    LocalCacheManager.saveRegionInfo(it) // 缓存区域信息
                }
            }.singleOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(networkObserver)
    }
}
