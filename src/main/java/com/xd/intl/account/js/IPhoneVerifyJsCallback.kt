package com.xd.intl.account.js

/**
 * What the phone screen's risk-check page calls through its JavaScript bridge once the check
 * passes; callbackJson is the page's message, as a JSON string.
 */
interface IPhoneVerifyJsCallback {
    fun onVerifySuccess(callbackJson: String?)
}
