/*
 * Defines the bridge's error types as a sealed family, each carrying a fixed diagnostic message
 * that caller-supplied detail can extend.
 */
package com.xd.sdk.enginebridge

sealed class BridgeException private constructor(message: String) : RuntimeException(message) {
    companion object {
        /**
         * Detail is appended only when non-empty: ArgsError("x") gives the base text plus ",
         * expandMessage:x", while ArgsError() keeps the base text alone.
         */
        private fun appendExpandMessage(message: String, expandMessage: String): String {
            val expand = if (expandMessage.isNotEmpty()) ", expandMessage:$expandMessage" else ""
            return "$message$expand"
        }
    }

    class ParseError (expandMessage: String = "") : BridgeException(appendExpandMessage("json解析错误，检查Command是否符合规则", expandMessage))
    class ArgsError (expandMessage: String = "") : BridgeException(appendExpandMessage("参数匹配错误或者执行方法错误，检查参数以及桥接方法执行是否正确", expandMessage))
    class ServiceError (expandMessage: String = "") : BridgeException(appendExpandMessage("Service异常，检查Service是否注册或者符合规则", expandMessage))
    class MethodError (expandMessage: String = "") : BridgeException(appendExpandMessage("Method异常，检查Method命名是否正确", expandMessage))
}
