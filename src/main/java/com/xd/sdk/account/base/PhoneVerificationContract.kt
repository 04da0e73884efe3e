/*
 * Declares the view and presenter sides of a phone-number verification flow used for sign-in,
 * binding and unbinding. The presenter sends codes and checks them with a SignInToken. The view
 * receives the outcomes: the code-entry step with a CodeSendResult, a web risk step, error tips,
 * loading state, toasts, a sign-in result and a bind result.
 */
package com.xd.sdk.account.base

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.entity.SignInToken
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser

interface PhoneVerificationContract {
    /**
     * View Interface
     */
    interface PhoneVerificationView {
        //验证码输入步骤
        fun showStepInputVerificationCodeView(result: CodeSendResult)

        fun showStepWebRiskView()
        fun showPhoneNumberFormatErrorTips(tips: String)
        fun showVerificationErrorTips(tips: String)

        /**
         * Both user and error are nullable, so an implementation has to check each one.
         */
        fun sendSignInResult(user: XDGUser?, error: XDGError?)

        fun showLoading()

        fun hideLoading()

        fun showStepInputPhoneNumViewWhenVerifyCodeError()

        fun showToast(message: String)

        /**
         * Both the bind status and the error are nullable, so an implementation has to check each
         * one.
         */
        fun onBindProcessResultCall(bindStatus: BindStatusBean?, error: XDGError?)

    }

    /**
     * Presenter Interface
     */
    interface PhoneVerificationPresenter {
        //检查验证码,用于绑定或解绑流程
        fun checkVerifyCode4BindOrUnbindProcess(signInToken: SignInToken, isBind: Boolean)

        //检查验证码,用于登录流程
        fun checkVerifyCode4LoginProcess(signInToken: SignInToken)

        //发送验证码
        fun sendCode4LoginOrBindProcess(
            phoneNumber: String, areaCode: String? = null, sig: String? = null, isBindProcess: Boolean = false
        )

        /**
         * Unlike the login or bind variant, no phone number and no isBind flag are taken.
         */
        fun sendCode4UnbindProcess(
            areaCode: String? = null, sig: String? = null
        )
    }
}
