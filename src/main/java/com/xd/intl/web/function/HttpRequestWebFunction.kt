/*
 * Parses JSON into T via GsonUtils; null or empty input yields null.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.GsonUtils

inline fun <reified T> json2Obj(json: String?): T? {
    return if (json.isNullOrEmpty()) null else GsonUtils.json2Obj(json, T::class.java)
}
