/*
 * Holds the activity, url, bridge function name and payload that WebRequest needs. Instances come
 * only from Builder, whose setters chain and whose build call freezes the values into read-only
 * properties.
 */
package com.xd.intl.web.bean

import android.app.Activity

/**
 * activity
 * url 表示要加载的页面
 * functionName 表示bridge方法名称
 * data 表示传递的数据，可以是任何数据
 */
class WebParams private constructor(val activity: Activity, val url: String, val functionName: String = "", val data: Any? = ""){

    /**
     * Callers outside the module get a Builder only through newBuilder, because this constructor
     * is internal.
     */
    class Builder internal constructor() {
        /**
         * Activity must be set before build, because the !! there throws a NullPointerException
         * when it is still null.
         */
        internal var activity: Activity? = null
        internal var url = ""
        internal var functionName = ""
        /**
         * Data defaults to an empty string rather than null, and null appears only if data(null)
         * is called.
         */
        internal var data: Any? = ""
        fun activity(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun functionName(functionName: String): Builder {
            this.functionName = functionName
            return this
        }

        fun data(data: Any?): Builder {
            this.data = data
            return this
        }

        fun build(): WebParams {
            return WebParams(
                    activity!!, url, functionName, data
            )
        }
    }

    companion object {
        /**
         * JvmStatic lets Java code call WebParams.newBuilder() directly.
         */
        @JvmStatic fun newBuilder(): Builder {
            return Builder()
        }
    }
}
