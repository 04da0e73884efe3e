/*
 * Turns a RoleInfo into HTTP query parameters, mapping each null string field to an empty string
 * and leaving roleLevel out.
 */
@file:JvmName("RoleInfoKt")

package com.xd.sdk.common.entities

/**
 * 转为 http 请求参数
 */
fun RoleInfo.toQueryParameterMap(): Map<String, String> {
    return mapOf(
        "roleId" to (roleId ?: ""),
        "roleName" to (roleName ?: ""),
        "serverId" to (serverId ?: ""),
        "extra" to (extra ?: "")
    )
}
