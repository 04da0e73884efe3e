package com.xd.sdk.support.data.api

import com.xd.sdk.common.net.Api
import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.Single

/**
 * Asks the server for the support page of the logged-in user or of an anonymous player.
 */
object SupportApiManager {
    private val supportApi: SupportApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(SupportApi::class.java)
    }

    @JvmStatic
    fun getUserCustomerSupportUrl(params: CustomerServiceReqParams): Single<SupportBean> =
        supportApi.getCustomerSupportUrl(null, params)

    @JvmStatic
    fun getAnonymousCustomerSupportUrl(anonymousId: String, params: CustomerServiceReqParams): Single<SupportBean> =
        supportApi.getCustomerSupportUrl(anonymousId, params)
}
