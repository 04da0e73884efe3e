/*
 * Shows the user dashboard web page after fetching an auth code, and passes that code and device
 * details into the page's script bridge. initView sets up the WebView client, subscribes to the
 * view model's states and then asks it to load. A LoadTokenSessionWeb state stores the bridge
 * script in authCodeJs and loads the dashboard URL; the script then runs on each page start and
 * finish. Loading and Error states drive the spinner, a toast and the error view.
 */
package com.xd.sdk.account.v2.ui.userdashboard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.xd.sdk.common.R
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.entities.toQueryParameterMap
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.ui.XDWebViewActivity
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.JsWebViewClientDelegate
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.json.JSONObject

class UserDashboardActivity : XDWebViewActivity() {
  companion object {
    const val TAG = "UserDashboardActivity"
    private const val EXTRA_ROLE_INFO = "extra_role_info"
    private const val URL_PATH = "personal-info"

    /**
     * The role info extra is added only when info is non-null; without it, loadTokenSessionWeb
     * adds no query parameters.
     */
    fun launchActivity(context: Context, info: RoleInfo?) {
      val intent = Intent(context, UserDashboardActivity::class.java)
      info?.let {
        intent.putExtra(EXTRA_ROLE_INFO, it)
      }
      context.startActivity(intent)
    }
  }

  /**
   * Bridge config whose unified close action from the page finishes this activity.
   */
  private val jsDelegate: WebViewConfigImpl by lazy {
    object : WebViewConfigImpl() {
      override fun handleUnifiedCloseAction() = finish()
    }
  }

  private val mViewModel: UserDashboardViewModel by lazy {
    UserDashboardViewModel()
  }

  private val disposable = CompositeDisposable()
  /**
   * Stays null until the first LoadTokenSessionWeb state, so pages that start loading before then
   * get no bridge script.
   */
  private var authCodeJs: String? = null

  /**
   * Must run before the first onAction, because the view model's PublishSubject does not replay
   * earlier states to late subscribers.
   */
  private fun addViewStateObserver() {
    disposable.add(
        mViewModel.viewStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
              when (state) {
                is UserDashboardViewState.Loading -> {
                  if (state.isLoading) showLoading()
                  else LoadingManager.dismissLoading()
                }
                is UserDashboardViewState.Error -> {
                  ToastUtils.showShort(this, state.errorMsg ?: getString(R.string.tds_network_error_retry))
                  llErrorView?.visible()
                }
                is UserDashboardViewState.LoadTokenSessionWeb -> {
                  // Set before the load starts so that onPageStarted already sees the script; a
                  // null code becomes an empty string.
                  authCodeJs = generateAuthCodeJs(state.authCode ?: "")
                  loadTokenSessionWeb()
                }
              }
            }
    )

    disposable.add(
        jsDelegate.jsDataSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { jsonObj ->
              handleJsCallbackData(jsonObj)
            }
    )
  }

  private fun handleJsCallbackData(jsonObj: JSONObject) {}

  /**
   * Returns a javascript: URL that both loadUrl and evaluateJavascript accept; each value is
   * placed inside single quotes.
   */
  private fun generateAuthCodeJs(authCode: String): String {
    return """
      javascript:;(function (window) {
        window._xd_jsbridge.env.clientId = '${XDConfigManager.getInstance().xdClientId}';
        window._xd_jsbridge.env.authCode = '$authCode';
        window._xd_jsbridge.env.platform = 'Android';
        window._xd_jsbridge.env.deviceId = '${CurrentSessionDataManager.getInstance().guestUniqueID}';
        window._xd_jsbridge.env.os = 'Android';
        window._xd_jsbridge.env.appVersion = '${DeviceUtils.getPackageVersion(this)}';
        window._xd_jsbridge.env.language = '${Locale.getDefault().language}';
        window._xd_jsbridge.env.sdkLang = '${Res.lang}';
        window._xd_jsbridge.env.sdkVer = '7.7.0';
      })(window);
    """.trimIndent()
  }

  /**
   * path() replaces any path the region endpoint had with URL_PATH, and each role-info entry
   * becomes one key=value query parameter.
   */
  private fun loadTokenSessionWeb() {
    val uri = Uri.parse(HostManager.getReplacedHost(ApiEndpoint.USER_DASHBOARD.getByRegionType()))
        .buildUpon()
        .path(URL_PATH)

    // 如果有角色信息，将其作为查询参数附加到 URL
    intent.getParcelableExtra<RoleInfo>(EXTRA_ROLE_INFO)?.let { roleInfo ->
      roleInfo.toQueryParameterMap()?.forEach { (key, value) ->
        uri.appendQueryParameter(key, value)
      }
    }

    val targetUrl = uri.build().toString()

    if (EnvHelper.isLogDebuggable()) {
      XDLogger.d("loadTokenSessionWeb: targetUrl = $targetUrl")
    }

    webView?.loadUrl(targetUrl)
  }

  // UI
  override fun errorReload() {
    // Hides the error view and requests a fresh auth code, which reloads the page after the view
    // model's one-second delay.
    llErrorView?.gone()
    mViewModel.onAction(UserDashboardAction.LoadData.INSTANCE)
  }

  override fun initView() {
    super.initView()
    webView?.let { webView ->
      jsDelegate.configure(webView, object : JsWebViewClientDelegate() {
        // Set by onReceivedError so that onPageFinished leaves the error view showing;
        // onPageStarted clears it for the next load.
        private var loadFailed = false

        override fun onPageFinished(view: WebView?, url: String?) {
          super.onPageFinished(view, url)
          LoadingManager.dismissLoading()
          if (!loadFailed) llErrorView?.gone()
          // Runs the bridge script again on the finished page, in addition to the run at page
          // start.
          authCodeJs?.let {
            view?.loadUrl(it)
          }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
          super.onPageStarted(view, url, favicon)
          loadFailed = false
          showLoading()
          authCodeJs?.let {
            view?.evaluateJavascript(it) { value ->
              XDLogger.i("evaluate value: $value")
            }
          }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
          super.onReceivedError(view, errorCode, description, failingUrl)
          loadFailed = true
          LoadingManager.dismissLoading()
          llErrorView?.visible()
        }
      })
    }

    addViewStateObserver()
    // 加载数据
    mViewModel.onAction(UserDashboardAction.LoadData.INSTANCE)
  }

  /**
   * Cancels any pending delayed action or running code request, so no state reaches this destroyed
   * activity.
   */
  override fun onDestroy() {
    super.onDestroy()
    mViewModel.clear()
    disposable.dispose()
  }
}
