package com.xd.sdk.core.utils

import java.text.ParseException

/**
 * A dotted version such as "1.2.10", compared part by part as numbers; a missing part counts as 0.
 * Text that is not dotted numbers throws ParseException.
 */
class Version(version: String) : Comparable<Version> {
    private val parts: List<Int> = version.trim().split(".").mapIndexed { index, part ->
        part.toIntOrNull() ?: throw ParseException("not a version: $version", index)
    }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val diff = parts.getOrElse(i) { 0 } - other.parts.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}
