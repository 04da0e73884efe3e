// Stand-in for the maker's SDK 4 share to the vendor's app. The app accepts the share: share()
// logs it and answers 0 (sent).
package com.taptap.sdk.share

import android.app.Activity
import android.net.Uri
import android.util.Log

class TapTapShareBuilder {
    private val fields = StringBuilder()
    private fun add(name: String, value: Any?) = apply { fields.append(' ').append(name).append('=').append(value) }

    fun addTitle(title: String) = add("title", title)
    fun addContents(contents: String) = add("contents", contents)
    fun addHashtagIds(hashtagIds: String) = add("hashtagIds", hashtagIds)
    fun addGroupLabelId(groupLabelId: String) = add("groupLabelId", groupLabelId)
    fun addFooterImageUrls(footerImageUrls: List<Uri>?) = add("footerImageUrls", footerImageUrls)
    fun addFailUrl(failUrl: String) = add("failUrl", failUrl)
    fun build() = Share(fields.toString())

    class Share(private val fields: String) {
        fun share(activity: Activity): Int {
            Log.i("TapTapShare", "share$fields")
            return 0
        }
    }
}
