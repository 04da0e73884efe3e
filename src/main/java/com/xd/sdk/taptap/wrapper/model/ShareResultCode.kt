package com.xd.sdk.taptap.wrapper.model

/**
 * Outcome of a share call, each a singleton object that can be compared by identity.
 */
sealed interface ShareResultCode {

    object Unknown : ShareResultCode

    object Success : ShareResultCode

    object Unsupported : ShareResultCode

    /**
     * Returned when the app the share needs is not installed.
     */
    object NotInstalled : ShareResultCode

}
