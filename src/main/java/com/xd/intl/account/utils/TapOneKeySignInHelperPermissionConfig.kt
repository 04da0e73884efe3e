/*
 * Maps each TapTap sign-in permission scope to a fixed Chinese description, building a new map on
 * every invoke.
 */
package com.xd.intl.account.utils

internal object TapOneKeySignInHelperPermissionConfig : () -> Map<String, String> {

    override fun invoke(): Map<String, String> =

        mapOf(
            "public_profile" to "获得您的 TapTap 头像、昵称",
            "phone"          to "获得您的 TapTap 手机号",
            "user_friends"   to "获得您的 TapTap 好友关系")
}
