package com.xd.sdk.account.utils

/**
 * 邮箱已存在错误信息类
 */
data class EmailExistsErrorInfo(
    val loginTypeName: String,
    val email: String,
    val conflicts: String,
)
