package com.xd.sdk.sharing.isc

import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.sharing.webkit.IsAppInstalledWebFunction
import com.xd.sdk.sharing.webkit.ShareWebFunction
import com.xd.sdk.web.bridge.IWebFunction

/** The web bridge loads this by name and registers the sharing functions it provides. */
@IscService("XDSharing")
object IscSharingService {

    @JvmStatic
    @IscMethod("providerWebFunctions")
    fun providerWebFunctions(): List<IWebFunction> = listOf(ShareWebFunction(), IsAppInstalledWebFunction())
}
