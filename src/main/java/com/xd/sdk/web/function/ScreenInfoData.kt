/*
 * Holds an orientation code and four edge values as integers.
 */
package com.xd.sdk.web.function

data class ScreenInfoData(
    val orientation: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
)
