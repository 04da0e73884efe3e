/*
 * Runs a dialog that signs a user in, or binds or unbinds a phone, with an SMS code.
 * updateStepView switches between three step views: phone number, code entry and a web risk page.
 * It also remembers which step opened the risk page. Clicks and the six-digit text watcher call
 * the presenter, which talks back through the PhoneVerificationView overrides here. The risk page
 * reports through a JavaScript bridge, and mHandler moves that report to the main thread, where it
 * triggers a new code request. Results leave through mCallback, and the dialog then dismisses
 * itself.
 */
package com.xd.intl.account.ui

import android.content.Context
import android.graphics.Outline
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tds.common.net.util.HostReplaceUtil
import com.xd.intl.account.R
import com.xd.sdk.account.base.PhoneVerificationContract
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.intl.account.callback.AuthorizationCallback
import com.xd.sdk.account.entity.SignInToken
import com.xd.intl.account.impl.PhoneVerificationPresenterImpl
import com.xd.intl.account.js.IPhoneVerifyJsCallback
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.constants.Constants
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.TDSLogger
import com.xd.sdk.core.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView

import org.json.JSONObject

import java.util.Locale

/**
 * Both flows run in one fragment. The factory arguments, read back in initView, decide which flow
 * runs.
 */
class PhoneVerificationCodeSignInFragment : BaseDialogFragment(), PhoneVerificationContract.PhoneVerificationView,
    View.OnClickListener {
    companion object {
        const val TAG = "PhoneVerificationCodeSignInFragment"

        /**
         * Bundle keys, written only by the two factories and read once in initView.
         */
        private const val ARGS_CUSTOM_STEP = "custom_step"
        private const val ARGS_IS_HANDLE_BIND_PROCESS = "args_is_handle_bind_process"
        private const val ARGS_IS_BIND_REQUEST = "args_is_bind_request"
        private const val ARGS_UNBIND_OPEN_ID = "args_unbind_open_id"

        /**
         * Third step value handled by updateStepView. Unlike steps 1 and 2, it is not public.
         */
        private const val STEP_WEB_RISK = 3

        const val STEP_INPUT_PHONE_NUMBER = 1
        const val STEP_INPUT_VERIFICATION_CODE = 2

        /**
         * Put in front of the typed number when the code is checked, so "5550100" becomes "86
         * 5550100".
         */
        private const val PHONE_NUM_AREA_CODE_PREFIX = "86 "
        /**
         * Seconds of resend countdown when no send result is given.
         */
        private const val TOTAL_COUNT_DOWN_TIME = 60

        /**
         * Name under which the native callback object is exposed to the page. The injected script
         * calls window.xd_android.onVerifySuccess.
         */
        private const val JS_BRIDGE_NAME = "xd_android"
        /**
         * Only JSON whose "name" field equals this value is acted on in handleJSCallbackData; any
         * other name is ignored.
         */
        private const val NAME_AWSC_SUCCESS = "awsc_success"
        /**
         * Message.what used to carry the bridge JSON from the WebView thread to mHandler.
         */
        private const val CODE_VERIFY_SUCCESS = 1
        /**
         * Loaded as a javascript: URL after each page finish. It defines
         * window._xd_jsbridge.invoke, which passes its argument to the native onVerifySuccess and
         * logs to the console if that call throws.
         */
        private const val ANDROID_JAVASCRIPT_INTERFACE_METHOD = """javascript:;(function (window) {
  window._xd_jsbridge = {
    invoke: function (json) {
      try {
             window.$JS_BRIDGE_NAME.onVerifySuccess(json)      } catch (error) {
        console.error('xd-jsbridge error::', error)
      }
    },
  };
})(window);"""

        /**
         * 使用方法：
         * PhoneVerificationCodeSignInFragment.newLoginProcessInstance(callback)
         *     .show(fm, PhoneVerificationCodeSignInFragment.TAG)
         *
         */
        fun newLoginProcessInstance(callback: AuthorizationCallback?): PhoneVerificationCodeSignInFragment {
            // Login flow sets only the start step, so both bind flags read back false and
            // unbindOpenId reads back null.
            return PhoneVerificationCodeSignInFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_CUSTOM_STEP, STEP_INPUT_PHONE_NUMBER) // 登录流程默认从输入手机号码步骤开始
                }
                setAuthorizationCallback(callback)
            }
        }

        /**
         * 使用方法：
         * PhoneVerificationCodeSignInFragment.newBindProcessInstance(false/true, unbindOpenId, callback)
         *     .show(fm, PhoneVerificationCodeSignInFragment.TAG)
         */
        fun newBindProcessInstance(
            isBind: Boolean,
            unbindOpenId: String? = null,
            callback: AuthorizationCallback?
        ): PhoneVerificationCodeSignInFragment {
            // Bind starts at phone entry. Unbind starts on the code step, and onViewCreated sends
            // its code at once without a typed number.
            return PhoneVerificationCodeSignInFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_CUSTOM_STEP, if (isBind) STEP_INPUT_PHONE_NUMBER else STEP_INPUT_VERIFICATION_CODE)
                    putBoolean(ARGS_IS_BIND_REQUEST, isBind)
                    // Shown in the "sent to" tip during unbind instead of the typed number. When
                    // it is null, the typed text is shown.
                    putString(ARGS_UNBIND_OPEN_ID, unbindOpenId)
                    // Marks the bind or unbind flow, which reports through onPhoneBindStatusResult
                    // instead of onPhoneSignInResult.
                    putBoolean(ARGS_IS_HANDLE_BIND_PROCESS, true)
                }
                setAuthorizationCallback(callback)
            }
        }
    }

    private val mHandler = Handler(Looper.getMainLooper()) { msg: Message ->
        val what = msg.what
        if (what == CODE_VERIFY_SUCCESS) {
            handleJSCallbackData(msg.obj as? String?)
        } else {
            // unsupported
            TDSLogger.w("unsupported msg: $what")
        }
        return@Handler false
    }

    private var mCallback: AuthorizationCallback? = null
    /**
     * Created and attached in onViewCreated and detached in onDestroy. Until then it is null, and
     * every call through it is skipped.
     */
    private var mPresenter: PhoneVerificationContract.PhoneVerificationPresenter? = null

    private var llStepInputPhoneNumberContainer: LinearLayout? = null
    private var llPhoneNumInputContainer: LinearLayout? = null
    private var etPhoneNumInput: EditText? = null
    private var tvErrorPhoneNumTips: TextView? = null

    private var llStepInputVerificationCodeContainer: LinearLayout? = null
    private var etVerifyCodeInput: EditText? = null
    private var tvErrorVerifyCodeTips: TextView? = null
    private var tvSendPhoneNumberTips: TextView? = null
    private var btnResendCode: Button? = null
    private var countDownTimer: CountDownTimer? = null

    private var flWebRiskContainer: FrameLayout? = null
    private var webRiskVerify: TDSWebView? = null
    var llErrorView: LinearLayout? = null // 错误视图容器

    // 处理绑定流程，请求绑定参数标识
    private var isHandlePhoneBindProcess: Boolean = false
    /**
     * True when binding a new phone, false when unbinding. It only matters when
     * isHandlePhoneBindProcess is set.
     */
    private var isBindRequest: Boolean = false
    private var unbindOpenId: String? = null

    /**
     * The step now shown. It decides what back-press does and when the code-page event is logged.
     */
    private var currentStepIndex = STEP_INPUT_PHONE_NUMBER
    /**
     * Changes only when step 3 is entered from another step, so reopening the risk page keeps the
     * first return target.
     */
    private var webRiskViewPreIndex = STEP_INPUT_PHONE_NUMBER

    override fun getLayoutResId(): Int {
        return R.layout.fragment_phone_verification_code_sign_in
    }

    /**
     * Binds views and listeners, sets up both text watchers and the WebView, and then reads the
     * arguments. The arguments must be read before updateStepView, because it uses the bind flags
     * and unbindOpenId.
     */
    override fun initView(view: View) {
        llStepInputPhoneNumberContainer = view.findViewById(R.id.ll_step_input_phone_number_container)
        llPhoneNumInputContainer = view.findViewById(R.id.ll_phone_num_input_container)
        etPhoneNumInput = view.findViewById(R.id.et_phone_num_input)
        tvErrorPhoneNumTips = view.findViewById(R.id.tv_error_phone_num_tips)

        llStepInputVerificationCodeContainer = view.findViewById(R.id.ll_step_input_verification_code_container)
        etVerifyCodeInput = view.findViewById(R.id.et_verify_code_input)
        tvErrorVerifyCodeTips = view.findViewById(R.id.tv_error_verify_code_tips)
        btnResendCode = view.findViewById(R.id.btn_resend_code)

        flWebRiskContainer = view.findViewById(R.id.fl_web_risk_container)
        webRiskVerify = view.findViewById(R.id.web_risk_verify)
        llErrorView = view.findViewById(R.id.ll_error_view)

        view.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_dismiss_risk)?.setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_next_step)?.setOnClickListener(this)
        btnResendCode?.setOnClickListener(this)
        llErrorView?.setOnClickListener(this)

        tvSendPhoneNumberTips = view.findViewById(R.id.tv_send_phone_number_tips)

        // Clears the red error state as soon as the number field has text.
        // showPhoneNumberFormatErrorTips sets it again.
        etPhoneNumInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    // 第一次弹出错误就变更编辑样式
                    tvErrorPhoneNumTips?.visibility = View.INVISIBLE
                    llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
                }
            }

        })

        // Submits the code without a button press once the field holds exactly six characters.
        etVerifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    // 第一次弹出错误就变更编辑样式
                    tvErrorVerifyCodeTips?.visibility = View.INVISIBLE
                    etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)

                    // Runs on every edit that leaves length 6, so replacing one digit of a full
                    // code submits it again.
                    if (s?.length == 6) {
                        // The token carries the prefixed number and the typed code. The other
                        // fields are empty and the sub type is "text".
                        val signInToken = SignInToken(
                            LoginEntryType.PHONE.type, "$PHONE_NUM_AREA_CODE_PREFIX${etPhoneNumInput?.editableText ?: ""}",
                            s.toString(), "", "", "", "", "text"
                        )

                        // Bind and unbind use one check that takes isBindRequest to tell them
                        // apart. Login has its own check.
                        if (isHandlePhoneBindProcess) {
                            mPresenter?.checkVerifyCode4BindOrUnbindProcess(signInToken, isBindRequest)
                        } else {
                            mPresenter?.checkVerifyCode4LoginProcess(signInToken)
                        }

                    }
                }
            }

        })

        // Runs before the arguments are read; the WebView setup is the same for every flow.
        initWebView()

        // 读取初始步骤与绑定流程参数
        val customInitStep = arguments?.getInt(ARGS_CUSTOM_STEP) ?: STEP_INPUT_PHONE_NUMBER
        isHandlePhoneBindProcess = arguments?.getBoolean(ARGS_IS_HANDLE_BIND_PROCESS) ?: false
        isBindRequest = arguments?.getBoolean(ARGS_IS_BIND_REQUEST) ?: false
        unbindOpenId = arguments?.getString(ARGS_UNBIND_OPEN_ID)

        // Shows only the starting container, sets currentStepIndex and fills the "sent to" tip.
        updateStepView(customInitStep)
    }

    /**
     * 手机号码输入 view ：step 1
     * 验证码输入 view ： step 2
     * web 风控认证 view ： step 3
     */
    private fun updateStepView(currentIndex: Int) {
        // The old step is kept to detect entry into the code page and to remember where the risk
        // page was opened from.
        val oldIndex = currentStepIndex
        // Logs the code page only in the login flow and only on entry from another step. Showing
        // step 2 again while on step 2 does not log.
        if (!isHandlePhoneBindProcess && oldIndex != STEP_INPUT_VERIFICATION_CODE && currentIndex == STEP_INPUT_VERIFICATION_CODE) {
            // 进入验证码输入页打点
            LoginLogger.getInstance().codeInputPage()
        }

        currentStepIndex = currentIndex

        llStepInputPhoneNumberContainer?.visibility = if (currentIndex == STEP_INPUT_PHONE_NUMBER) View.VISIBLE else View.GONE

        llStepInputVerificationCodeContainer?.visibility = if (currentIndex == STEP_INPUT_VERIFICATION_CODE) View.VISIBLE else View.GONE

        // Example: opening the risk page from step 2 stores 2. A second call with step 3 while
        // already on 3 keeps 2, so closing the page returns to the code step.
        flWebRiskContainer?.visibility = if (currentIndex == STEP_WEB_RISK) {
            if (oldIndex != STEP_WEB_RISK) webRiskViewPreIndex = oldIndex
            View.VISIBLE
        } else View.GONE

        // 绑定流程没有输入发送对应的手机号码提示动态显示处理
        tvSendPhoneNumberTips?.text = "已发送至 ${if (isHandlePhoneBindProcess && !isBindRequest && unbindOpenId != null) {
            unbindOpenId
        } else {
            etPhoneNumInput?.editableText?.toString() ?: ""
        }}"
    }

    /**
     * Prepares the risk WebView with an 8dp rounded clip, a client that hides loading and injects
     * the bridge script, and the native object that script calls.
     */
    private fun initWebView() {
        // Remote debugging is a process-wide WebView setting. It is turned on only outside the
        // release environment.
        if (!EnvHelper.isReleaseEnv()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        webRiskVerify?.apply {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The outline is rebuilt from the view's current size, so the rounding follows
                    // layout changes.
                    outline.setRoundRect(0, 0, view.width, view.height, UIUtils.dp2px(8f).toFloat())
                }
            }
            clipToOutline = true
            webViewClient = object : WebViewClient() {
                // Injection repeats after every page finish, because a new page load drops the
                // window object the script defined.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    hideLoading()
                    // 注入 JS 桥接方法
                    this@apply.loadUrl(ANDROID_JAVASCRIPT_INTERFACE_METHOD)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    // Only a failed main-frame load shows the tap-to-retry error view. Failed
                    // subresources are ignored.
                    if (request?.isForMainFrame == true) {
                        hideLoading()
                        llErrorView?.visibility = View.VISIBLE
                    }
                }
            }
            // Registered here, before showStepWebRiskView loads any URL.
            addJavascriptInterface(object : IPhoneVerifyJsCallback {
                @JavascriptInterface
                override fun onVerifySuccess(callbackJson: String?) {
                    TDSLogger.i("onVerifySuccess")
                    if (EnvHelper.isLogDebuggable()) {
                        TDSLogger.d("callbackJson: $callbackJson")
                    }
                    // The JSON travels in obj and is read back in mHandler.
                    mHandler.sendMessage(Message.obtain().apply {
                        what = CODE_VERIFY_SUCCESS
                        obj = callbackJson
                    })
                }
            }, JS_BRIDGE_NAME)
        }
    }

    /**
     * Acts only on JSON whose name is awsc_success and whose data is not empty, then asks for a
     * code again with that data as risk proof. Unbind passes no number; login and bind pass the
     * typed number and the flow flag. Malformed JSON is caught and printed, and the current step
     * stays shown.
     */
    private fun handleJSCallbackData(callbackJson: String?) {
        callbackJson?.let {
            try {
                val jsonObject = JSONObject(it)
                val nameValue = jsonObject.optString("name")
                if (NAME_AWSC_SUCCESS == nameValue) {
                    // optString returns an empty string for a missing key, takeIf drops it, and no
                    // request is made.
                    jsonObject.optString("data")?.takeIf { data ->
                        data.isNotEmpty()
                    }?.let { dataValue ->
                        if (EnvHelper.isLogDebuggable()) {
                            TDSLogger.d("data value: $it")
                        }
                        // Re-applies the current step, which refreshes the "sent to" tip from the
                        // number field before the request.
                        updateStepView(currentStepIndex)
                        if (isHandlePhoneBindProcess && !isBindRequest) {
                            // Unbind passes null for the first argument and the risk data in the
                            // second position.
                            mPresenter?.sendCode4UnbindProcess(null, dataValue)
                        } else {
                            val phoneNumInput = "${etPhoneNumInput?.editableText ?: ""}"
                            mPresenter?.sendCode4LoginOrBindProcess(phoneNumInput, null, dataValue, isHandlePhoneBindProcess)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setAuthorizationCallback(callback: AuthorizationCallback?) {
        this.mCallback = callback
    }

    /**
     * Hides the keyboard from whichever view has focus. It does nothing without an activity or an
     * active input method.
     */
    private fun hideSoftInput() {
        val activity = activity
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (imm?.isActive == true) {
            val focusedView = activity?.currentFocus
            imm.hideSoftInputFromWindow(focusedView?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Every click hides the keyboard first and then branches on the view id.
     */
    override fun onClick(v: View?) {
        hideSoftInput()
        when (v?.id) {
            // In unbind mode the back arrow reports a cancel, which also dismisses. In every mode
            // it then switches to phone entry.
            R.id.iv_back -> {
                // 判断处理绑定流程
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    onBindProcessResultCall(
                        null, XDGError(Constants.LoginErrorCode.CANCEL, "user cancel", "user cancel")
                    )
                }
                // 返回上一个步骤
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }

            // Close always ends the dialog. Bind flows report a bind cancel, and login reports a
            // sign-in cancel with a localized message. Only the login phone step logs the cancel
            // button event.
            R.id.iv_close -> {
                // 判断处理绑定流程
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(
                        null, XDGError(Constants.LoginErrorCode.CANCEL, "user cancel", "user cancel")
                    )
                } else {
                    // 输入手机号码页的 close 点击时间回传
                    if (currentStepIndex == STEP_INPUT_PHONE_NUMBER) {
                        LoginLogger.getInstance().phoneBtnClick(3)  // 取消
                    }
                    sendSignInResult(
                        xdgUser = null, xdgError = XDGError(
                            Constants.LoginErrorCode.CANCEL,
                            Res.getStringValue(activity, "tds_authorization_cancel"),
                            "user cancel"
                        )
                    )
                }

                dismissAllowingStateLoss()
            }

            // Next and resend share one path that asks the presenter to send a code with no risk
            // data. Only Next in the login flow is logged.
            R.id.btn_next_step, R.id.btn_resend_code -> {
                // 登录流程返回结果打点
                if (!isHandlePhoneBindProcess && v?.id == R.id.btn_next_step) {
                    LoginLogger.getInstance().phoneBtnClick(1)  // 下一步
                }
                // 判断处理绑定流程
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    // Same no-argument call that onViewCreated makes for unbind.
                    mPresenter?.sendCode4UnbindProcess()
                } else {
                    val phoneNumInput = "${etPhoneNumInput?.editableText ?: ""}"
                    mPresenter?.sendCode4LoginOrBindProcess(phoneNumInput, null, null, isHandlePhoneBindProcess)
                }
            }

            // Closing the risk page returns to the step it was opened from.
            R.id.iv_dismiss_risk -> {
                updateStepView(webRiskViewPreIndex)
            }

            // Retry reloads the risk page only when a network is available. Otherwise a toast is
            // shown and the error view stays.
            R.id.ll_error_view -> {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    llErrorView?.visibility = View.GONE
                    showStepWebRiskView()
                } else {
                    showToast("请检查网络")
                }
            }
        }
    }

    /**
     * Dismisses whatever TDSToastManager is showing, including the loading indicator from
     * showLoading.
     */
    override fun hideLoading() {
        TDSToastManager.instance().dismiss()
    }

    /**
     * Bind and unbind results go to the callback with the status or the error, and the dialog then
     * closes.
     */
    override fun onBindProcessResultCall(bindStatusBean: BindStatusBean?, xdgError: XDGError?) {
        mCallback?.onPhoneBindStatusResult(bindStatusBean, xdgError)
        dismissAllowingStateLoss()
    }

    /**
     * Removes pending bridge messages so handleJSCallbackData cannot run after teardown. It then
     * stops the countdown, detaches the presenter and destroys the WebView.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        (mPresenter as? PhoneVerificationPresenterImpl)?.detachView()
        webRiskVerify?.apply {
            destroy()
        }
        // Set to null so later calls through the field skip the destroyed WebView.
        webRiskVerify = null
        super.onDestroy()
    }

    /**
     * System back acts like the buttons. On step 1 it cancels the flow as close does, on step 2 it
     * acts like the back arrow, and on step 3 it closes the risk page.
     */
    override fun onDialogBackPressed() {
        when (currentStepIndex) {
            STEP_INPUT_PHONE_NUMBER -> {
                // 判断处理绑定流程
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(
                        null, XDGError(Constants.LoginErrorCode.CANCEL, "user cancel", "user cancel")
                    )
                } else {
                    LoginLogger.getInstance().phoneBtnClick(3)  // 取消
                    sendSignInResult(
                        xdgUser = null, xdgError = XDGError(
                            Constants.LoginErrorCode.CANCEL,
                            Res.getStringValue(activity, "tds_authorization_cancel"),
                            "user cancel"
                        )
                    )
                }

                // Only step 1 passes the press on to the base class; steps 2 and 3 handle it here.
                super.onDialogBackPressed()
            }

            STEP_INPUT_VERIFICATION_CODE -> {
                // 判断处理绑定流程
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    onBindProcessResultCall(
                        null, XDGError(Constants.LoginErrorCode.CANCEL, "user cancel", "user cancel")
                    )
                }
                // 返回手机号码输入步骤
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }

            STEP_WEB_RISK -> updateStepView(webRiskViewPreIndex)
        }
    }

    /**
     * The presenter is built and attached here. In unbind mode a code is sent right away, which
     * matches the factory starting unbind on the code step.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenterImpl = PhoneVerificationPresenterImpl()
        presenterImpl.attachView(this)
        mPresenter = presenterImpl

        if (isHandlePhoneBindProcess && !isBindRequest) {
            presenterImpl.sendCode4UnbindProcess()
        }
    }

    /**
     * Login result: the token has only the type and "text" filled in, the user or error is passed
     * alongside, and then the dialog closes.
     */
    override fun sendSignInResult(xdgUser: XDGUser?, xdgError: XDGError?) {
        mCallback?.onPhoneSignInResult(
            SignInToken(LoginEntryType.PHONE.type, "", "", "", "", "", "", "text"),
            xdgUser,
            xdgError
        )
        dismissAllowingStateLoss()
    }

    /**
     * Ignores the requested size and always uses 335 by 288 dp.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        val dialogWidth = UIUtils.dp2px(335f)
        val dialogHeight = UIUtils.dp2px(288f)
        super.setupDialogSize(dialogWidth, dialogHeight)
    }

    override fun showLoading() {
        // No loading indicator is shown without an attached activity.
        activity?.let { activity -> TDSToastManager.instance().showLoading(activity) }
    }

    /**
     * Red border and message under the number field. The number watcher clears them once the field
     * has text.
     */
    override fun showPhoneNumberFormatErrorTips(errorMsg: String) {
        llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorPhoneNumTips?.visibility = View.VISIBLE
        tvErrorPhoneNumTips?.text = errorMsg
    }

    /**
     * Goes back to phone entry, enables resend at once, stops the countdown and clears the code
     * field. Clearing does not resubmit, because empty text fails the non-empty check.
     */
    override fun showStepInputPhoneNumViewWhenVerifyCodeError() {
        // 处理绑定流程校验验证码错误也需要显示错误网页处理
        updateStepView(STEP_INPUT_PHONE_NUMBER)

        btnResendCode?.isEnabled = true
        btnResendCode?.setBackgroundResource(R.drawable.xdg_agreement_positive_enable_button_bg)
        countDownTimer?.cancel()
        etVerifyCodeInput?.setText("")
    }

    /**
     * Switches to the code step and disables resend until the countdown ends.
     */
    override fun showStepInputVerificationCodeView(codeSendResult: CodeSendResult) {
        updateStepView(STEP_INPUT_VERIFICATION_CODE)

        btnResendCode?.isEnabled = false
        btnResendCode?.setBackgroundResource(R.drawable.xdg_agreement_positive_disable_button_bg)
        countDownResendButton(codeSendResult)
    }

    /**
     * Cancels any earlier timer so only one updates the button. Example: resendTime 30 gives a
     * 30000 ms timer that ticks every 1000 ms with a falling seconds label, and onFinish then
     * enables the button. A null result uses 60 seconds.
     */
    private fun countDownResendButton(codeSendResult: CodeSendResult?) {
        countDownTimer?.cancel()

        val totalTime = codeSendResult?.resendTime ?: TOTAL_COUNT_DOWN_TIME
        countDownTimer = object : CountDownTimer(totalTime * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                btnResendCode?.text = "${millisUntilFinished / 1000} 秒后可重新发送"
            }

            override fun onFinish() {
                btnResendCode?.text = "重新发送"
                btnResendCode?.isEnabled = true
                btnResendCode?.setBackgroundResource(R.drawable.xdg_agreement_positive_enable_button_bg)
            }

        }.apply {
            start()
        }
    }

    /**
     * Switches to step 3 first, so the previous step is saved, then builds the URL with query
     * parameters. It loads the page under the loading indicator, which onPageFinished or a
     * main-frame error hides.
     */
    override fun showStepWebRiskView() {
        updateStepView(STEP_WEB_RISK)

        // load url
        val clientId = XDConfigManager.getInstance().xdConfig?.clientId ?: ""
        val signParams = mapOf(
            "platform" to "Android",
            "eventSessionId" to LoginLogger.getInstance().getEventSessionId(),
            "login_type" to LoginEntryType.PHONE.getName(),
            "sub_login_type" to "text",
            "xd_client_id" to clientId,
            "device_id" to CurrentSessionDataManager.getInstance().guestUniqueID,
            "os" to "Android",
            "app_version" to DeviceUtils.getPackageVersion(activity),
            "language" to Locale.getDefault().language,
        )

        // The host goes through HostReplaceUtil before HttpUtils.buildUri appends the parameters.
        val webRiskUrl = HttpUtils.buildUri(
            Uri.parse(HostReplaceUtil.getInstance().getReplacedHost("https://login-sdk.example/awsc")),
            signParams
        ).toString()

        TDSLogger.i("sign risk verify: $webRiskUrl")

        showLoading()
        webRiskVerify?.loadUrl(webRiskUrl)
    }

    /**
     * Skipped when no activity is attached.
     */
    override fun showToast(msg: String) {
        activity?.let { TDSToastManager.instance().showShortMessage(it, msg) }
    }

    /**
     * Red border and message on the code field. The code watcher clears them on the next non-empty
     * edit.
     */
    override fun showVerificationErrorTips(errorMsg: String) {
        etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorVerifyCodeTips?.visibility = View.VISIBLE
        tvErrorVerifyCodeTips?.text = errorMsg
    }

}
