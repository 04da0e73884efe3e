/*
 * Server answer holding the repay order list, which may be null.
 */
package com.xd.sdk.payment.data.dto.response

data class RepayOrdersResponse(
    val list: List<RepayOrderDto>?
)
