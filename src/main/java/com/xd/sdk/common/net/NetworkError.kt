package com.xd.sdk.common.net

/**
 * 网络相关错误异常类
 *
 * 封装HTTP请求失败时的错误信息,包括HTTP状态码、业务错误码、错误消息等
 * 支持携带错误详情和额外的错误数据
 *
 * @property httpCode HTTP状态码(如 200、400、500等)
 * @property bizCode 业务错误码
 * @property errorMsg 主要错误消息
 * @property detailMsg 详细错误信息,默认为errorMsg
 * @property errorDataMap 额外的错误数据,用于携带额外的上下文信息
 */
data class NetworkError(
    val httpCode: Int,
    val bizCode: Int,
    val errorMsg: String?,
    val detailMsg: String? = errorMsg,
    val errorDataMap: Map<String, Any?>? = null,
) : Exception(errorMsg)
