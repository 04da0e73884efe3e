/*
 * Turns a RoleInfo into query parameters, replacing null fields with empty strings.
 */
package com.xd.intl.account.v2.entity

internal fun RoleInfo.toQueryParameterMap() = mapOf(
    "roleId" to (roleId ?: ""),
    "roleName" to (roleName ?: ""),
    "serverId" to (serverId ?: ""),
    "extra" to (extra ?: ""))
