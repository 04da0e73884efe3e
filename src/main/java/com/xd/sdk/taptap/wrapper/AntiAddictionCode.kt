/*
 * Wraps an anti-addiction Int code in a closed set of data subclasses, each of which keeps the raw
 * number. Callers can then branch exhaustively with when.
 */
package com.xd.sdk.taptap.wrapper

/**
 * TapTap 防沉迷提示码。
 *
 * 说明：适用于用户未进行实名认证、游玩时长超限、处于宵禁时段等情况下的提示。
 */
sealed class AntiAddictionCode(open val code: Int) {
    data class LoginSuccess(override val code: Int) : AntiAddictionCode(code)
    data class RealNameStop(override val code: Int) : AntiAddictionCode(code)
    data class AgeLimit(override val code: Int) : AntiAddictionCode(code)
    data class Exited(override val code: Int) : AntiAddictionCode(code)
    data class DurationLimit(override val code: Int) : AntiAddictionCode(code)
    data class PeriodRestrict(override val code: Int) : AntiAddictionCode(code)
    data class SwitchAccount(override val code: Int) : AntiAddictionCode(code)
    data class InvalidClientOrNetworkError(override val code: Int) : AntiAddictionCode(code)
    /**
     * Unknown also carries its code, so an unmatched value can still be read.
     */
    data class Unknown(override val code: Int) : AntiAddictionCode(code)
}
