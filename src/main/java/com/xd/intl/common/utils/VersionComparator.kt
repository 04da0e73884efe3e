/*
 * Compares version strings; an empty receiver is never greater, and a non-empty one beats an empty
 * other.
 */
package com.xd.intl.common.utils

import com.xd.sdk.core.utils.Version
import java.text.ParseException

fun String.graterThan(other: String): Boolean {
    if (this.isEmpty()) return false
    if (other.isEmpty()) return true
    try {
        return Version(this) > Version(other)
    } catch (e: ParseException) {
        // Unparseable versions are logged and treated as not greater.
        XDLogger.w("parse version failed, me: $this, other: $other")
    }
    return false
}
