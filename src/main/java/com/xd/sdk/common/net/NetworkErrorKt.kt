@file:JvmName("NetworkErrorKt")

package com.xd.sdk.common.net

import com.xd.intl.common.base.XDGError

/**
 * 扩展函数: 将网络错误转换为SDK错误
 *
 * 将网络层抛出的NetworkError转换为业务层使用的XDGError
 *
 * @receiver NetworkError 网络错误对象
 * @return XDGError SDK统一错误对象
 */
fun NetworkError.convert2XDGError(): XDGError {
    // httpCode is dropped; only bizCode, the messages and errorDataMap carry over.
    val xdgError = XDGError(bizCode, errorMsg, detailMsg)
    xdgError.errorDataMap = errorDataMap
    return xdgError
}
