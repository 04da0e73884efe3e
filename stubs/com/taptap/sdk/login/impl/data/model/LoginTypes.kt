// Stand-in for the maker's SDK 4 login kinds: through the vendor's app, or a web page.
package com.taptap.sdk.login.impl.data.model

enum class LoginTypes { APP, WEB }
