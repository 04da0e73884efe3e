/*
 * Normalizes a hex color string to a leading '#' form: it adds a missing '#', expands three-digit
 * shorthand, passes six-digit colors through, reorders eight-digit colors, and throws
 * IllegalArgumentException for any other length.
 */
package com.xd.intl.web.kit

object ColorUtil {

    fun colorString2ARGBFormat(color: String): String {
        var color = color
        if (!color.startsWith("#")) {
            color = "#$color"
        }
        if (color.length == 4) {
            val r = color[1]
            val g = color[2]
            val b = color[3]
            return "#" + r + r + g + g + b + b
        } else if (color.length == 5) {
            val a = color[1]
            val r = color[2]
            val g = color[3]
            val b = color[4]
            return "#" + b + b + a + a + r + r + g + g
        } else if (color.length == 7) {
            return color
        } else if (color.length == 9) {
            val r = color.substring(1, 3)
            val g = color.substring(3, 5)
            val b = color.substring(5, 7)
            val a = color.substring(7, 9)
            // Eight digits are read as RRGGBBAA and returned as AARRGGBB, so "#11223344" becomes
            // "#44112233".
            return "#$a$r$g$b"
        } else {
            throw IllegalArgumentException("Unknown color")
        }
    }

}
