// Stand-in for the LINE SDK's models (com.linecorp.linesdk). Only the members the tree calls.
package com.linecorp.linesdk

class Scope private constructor(val code: String) {
    companion object {
        @JvmField
        val PROFILE = Scope("profile")
    }
}

enum class LineApiResponseCode { SUCCESS, CANCEL, INTERNAL_ERROR }

class LineAccessToken(val tokenString: String)

class LineCredential(val accessToken: LineAccessToken)

class LineProfile(val userId: String, val displayName: String)
