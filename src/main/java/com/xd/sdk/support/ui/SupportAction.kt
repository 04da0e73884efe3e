/*
 * Defines the single action type that asks the view model for a customer support URL.
 */
package com.xd.sdk.support.ui

import com.xd.sdk.support.domain.model.CustomerServiceReqParams

/**
 * 请求客服地址
 */
internal sealed interface SupportAction {
    data class Get(val params: CustomerServiceReqParams) : SupportAction
}
