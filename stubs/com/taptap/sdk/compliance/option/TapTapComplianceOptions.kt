// Stand-in for the maker's SDK 4 anti-addiction settings.
package com.taptap.sdk.compliance.option

import com.taptap.sdk.core.TapTapSdkBaseOptions

class TapTapComplianceOptions(val showSwitchAccount: Boolean, val useAgeRange: Boolean) : TapTapSdkBaseOptions
