/*
 * Sealed set of login failures. toLoginException returns a LoginException unchanged and wraps
 * anything else in UnknownException, using the message, else the cause's text, else "unknown
 * error".
 */
package com.xd.sdk.account.v2.domain.model

sealed class LoginException(message: String) : Exception(message) {
    class CancelException : LoginException("Login canceled")

    class ThirdPartyAuthException(originExceptionMessage: String) : LoginException(originExceptionMessage)

    class UnknownException(originExceptionMessage: String) : LoginException("An unknown error occurred: $originExceptionMessage")
}

fun Throwable.toLoginException() = this as? LoginException ?: LoginException.UnknownException(
    message ?: cause?.toString() ?: "unknown error"
)
