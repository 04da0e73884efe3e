// Stand-in for the maker's SDK 4 anti-addiction results.
package com.taptap.sdk.compliance.bean

class CheckPaymentResult(val status: Boolean, val description: String)

class TapTapAntiAddictionWallowResult(val roleId: String?, val popUpWindow: Boolean, val hoverMessage: String?)
