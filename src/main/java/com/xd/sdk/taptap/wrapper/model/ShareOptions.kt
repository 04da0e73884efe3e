package com.xd.sdk.taptap.wrapper.model

import android.net.Uri

/** One share to the vendor app, in the order its share builder takes the fields. */
data class ShareOptions(
    val title: String?,
    val contents: String?,
    val hashtagIds: String?,
    val appId: String?,
    val groupLabelId: String?,
    val footerImageUrls: List<Uri>?,
    val failUrl: String?
)
