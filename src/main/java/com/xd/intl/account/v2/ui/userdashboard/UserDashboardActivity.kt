/*
 * Shows an account personal-info web page in a WebView and passes it session values through
 * JavaScript. On start, the view model is asked to load data. Its view-state stream then drives a
 * loading indicator, an error view or the page load. When an auth code arrives, a script that
 * fills the page bridge's environment fields is built and stored. The page URL is then built from
 * the host plus any role info passed in. The page client runs that script on each page start and
 * finish, so the script must be stored before the URL is loaded.
 */
package com.xd.intl.account.v2.ui.userdashboard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.entity.toQueryParameterMap
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardViewState
import com.xd.intl.common.R_2
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.sdk.common.net.HostManager
import com.xd.intl.common.ui.XDWebViewActivity
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Locale

/**
 * 个人信息管理页面
 */
class UserDashboardActivity : XDWebViewActivity() {

    /**
     * Close requests from the page's bridge finish this activity. The value is lazy, so it is
     * created when initView configures the WebView.
     */
    private val jsDelegate: WebViewConfigImpl by lazy {
        object : WebViewConfigImpl() {
            override fun handleUnifiedCloseAction() {
                finish()
            }
        }
    }

    private val mViewModel: UserDashboardViewModel by lazy { UserDashboardViewModel() }

    /**
     * Holds both subscriptions made in addViewStateObserver and is cleared in onDestroy, so no
     * callback reaches a destroyed activity.
     */
    private val disposable = CompositeDisposable()
    /**
     * Stays null until the first auth code arrives, and while it is null the page client injects
     * nothing.
     */
    private var  authCodeJs: String? = null

    private fun addViewStateObserver(){
        // Results are observed on the main thread because every branch touches views or the toast
        // manager.
        disposable.add(mViewModel.viewStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{viewState ->
                when (viewState){
                    is UserDashboardViewState.Loading -> {
                        if (viewState.isLoading) {
                            TDSToastManager.instance().showLoading(this)
                        } else {
                            TDSToastManager.instance().dismiss()
                        }
                    }
                    is UserDashboardViewState.LoadTokenSessionWeb -> {
                        // A null auth code becomes an empty string, so the script still sets every
                        // field. It is stored before loading because onPageStarted reads it.
                        authCodeJs = generateAuthCodeJs(viewState.authCode ?: "")
                        loadTokenSessionWeb()
                    }
                    is UserDashboardViewState.Error -> {
                        // Falls back to a generic retry message when the state carries none. The
                        // visible error view leads to errorReload.
                        ToastUtils.showShort(this, viewState.errorMsg ?: getString(R_2.string.tds_network_error_retry))
                        llErrorView?.visible()
                    }
                }
            })

        disposable.add(jsDelegate.getJsDataSubject()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                handleJsCallbackData(it)
            })
    }

    /**
     * Builds a javascript: URL that writes the client id, device id, app version, languages and
     * platform into window._xd_jsbridge.env, each value placed between single quotes.
     */
    private fun generateAuthCodeJs(authCode: String): String {
        return """
            javascript:;(function (window) {
              window._xd_jsbridge.env.clientId = '${XDConfigManager.getInstance().getXDClientId()}';
              window._xd_jsbridge.env.authCode = '${authCode}';
              window._xd_jsbridge.env.platform = 'Android';
              window._xd_jsbridge.env.deviceId = '${CurrentSessionDataManager.getInstance().getGuestUniqueID()}';
              window._xd_jsbridge.env.os = 'Android';
              window._xd_jsbridge.env.appVersion = '${DeviceUtils.getPackageVersion(this)}';
              window._xd_jsbridge.env.language = '${Locale.getDefault().language}';
              window._xd_jsbridge.env.sdkLang = '${Res.getLang()}';
              window._xd_jsbridge.env.sdkVer = '6.30.0';
            })(window);
        """.trimIndent()
    }

    private fun loadTokenSessionWeb(){
        // The fixed host goes through HostManager.getReplacedHost before parsing, and path then
        // sets the page path.
        val uri = (Uri.parse(HostManager.getReplacedHost("https://accounts.publisher.example")).buildUpon())
            .path("personal-info")
        val roleInfo = intent.getParcelableExtra<RoleInfo>(EXTRA_ROLE_INFO)
        // Each map entry becomes one query parameter, for example {a=1} gives …/personal-info?a=1.
        // With no role extra, the URL has no query.
        roleInfo?.toQueryParameterMap()?.let{
            for ((k, v) in it) {
                uri.appendQueryParameter(k, v)
            }
        }
        val targetUrl = uri.build().toString()
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadTokenSessionWeb: targetUrl = $targetUrl")
        }
        // Nothing loads if the base activity has no WebView.
        webView?.loadUrl(targetUrl)
    }

    /**
     * Hides the error view and repeats the same LoadData action that initView sends.
     */
    override fun errorReload() {
        llErrorView?.gone()
        mViewModel.onAction(UserDashboardAction.LoadData.INSTANCE)
    }

    override fun initView() {
        super.initView()
        webView?.let {
            jsDelegate.configure(it, object : JsWebViewClientDelegate() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    TDSToastManager.instance().dismiss()
                    llErrorView?.gone()
                    // The script runs at page start through evaluateJavascript and again here
                    // through loadUrl, so the fields are set both before and after the page
                    // content loads.
                    authCodeJs?.let {
                        view?.loadUrl(it)
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Each page start shows the loader, and onPageFinished or onReceivedError
                    // dismisses it.
                    TDSToastManager.instance().showLoading(this@UserDashboardActivity)

                    authCodeJs?.let {
                        view?.evaluateJavascript(it){
                            XDLogger.i("evaluate value: $it")
                        }
                    }
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    TDSToastManager.instance().dismiss()
                    llErrorView?.visible()
                }
            })
        }

        // Subscribing before LoadData is sent lets the states produced by that load reach an
        // active observer.
        addViewStateObserver()

        mViewModel.onAction(UserDashboardAction.LoadData.INSTANCE)
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
        disposable.clear()
    }

    private fun handleJsCallbackData(json: JSONObject){

    }

    companion object {
        private const val EXTRA_ROLE_INFO = "extra_role_info"

        private const val URL_PATH = "personal-info"

        /**
         * A null role leaves the extra out, so loadTokenSessionWeb later reads null and adds no
         * parameters.
         */
        fun launchActivity(context: Context, info: RoleInfo?) {
            val intent = Intent(context, UserDashboardActivity::class.java)
            if (info != null){
                intent.putExtra(EXTRA_ROLE_INFO, info)
            }
            context.startActivity(intent)
        }

        const val TAG = "UserDashboardActivity"
    }
}
