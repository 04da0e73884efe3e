/*
 * Product id and Long price carried as the extra field of a third-party check request.
 */
package com.xd.sdk.payment.data.dto.request

data class ThirdPartyExtraParams(
  val productId: String,
  val price: Long
)
