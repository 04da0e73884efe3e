// Stand-in for the maker's SDK 4 error.
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String?) : Exception(message)
