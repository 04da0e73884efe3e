package com.xd.sdk.support.data.api

import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Support requests on the business host; a null anonymousId (a logged-in user) is left out.
 */
interface SupportApi {
    @POST("/api/support/v1/url")
    fun getCustomerSupportUrl(@Query("anonymousId") anonymousId: String?, @Body params: CustomerServiceReqParams): Single<SupportBean>
}
