/*
 * Holds the inputs for opening a web page from an Activity: the page URL plus an optional function
 * name and payload. Callers get a Builder from newBuilder, set fields through its chained setters,
 * then call build. The constructor is private, so build is the only way to create WebParams.
 */
package com.xd.sdk.web.bean

import android.app.Activity

public class WebParams private constructor(
    public val activity: Activity,
    public val url: String,
    public val functionName: String = "",
    public val data: Any? = "",
) {
    public class Builder {
        internal var activity: Activity? = null
        internal var url: String = ""
        internal var functionName: String = ""
        /**
         * Defaults to an empty string rather than null, but calling data(null) replaces it with
         * null.
         */
        internal var data: Any? = ""

        public fun activity(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        public fun url(url: String): Builder {
            this.url = url
            return this
        }

        public fun functionName(functionName: String): Builder {
            this.functionName = functionName
            return this
        }

        public fun data(data: Any?): Builder {
            this.data = data
            return this
        }

        /**
         * activity must be set before this call, or the !! throws NullPointerException. url is
         * passed through unchecked, so an unset url stays empty.
         */
        public fun build(): WebParams {
            return WebParams(
                activity = activity!!,
                url = url,
                functionName = functionName,
                data = data,
            )
        }
    }

    public companion object {
        @JvmStatic
        public fun newBuilder(): Builder {
            return Builder()
        }
    }
}
