// Stand-in for Twitter Kit's user model: the fields the local account service fills.
package com.twitter.sdk.android.core.models

class User(val id: Long, val screenName: String)
