/*
 * States the view model emits: a loader toggle, a resolved URL with its isXD flag, or a failure.
 */
package com.xd.sdk.support.ui

internal sealed interface SupportViewState {
    data class Loading(val isLoading: Boolean) : SupportViewState

    data class GetSupportUrlSuccess(val url: String, val isXD: Boolean) : SupportViewState

    data class GetSupportUrlError(val error: Throwable) : SupportViewState
}
