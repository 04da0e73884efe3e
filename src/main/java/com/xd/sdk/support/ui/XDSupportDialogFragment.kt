/*
 * Full-screen dialog that resolves a customer support URL and hands it off. It reads login state,
 * path and user params from its arguments, sends a Get action to the view model, and reacts to the
 * emitted states on the main thread. Loading states toggle a global loader. Success opens either a
 * web page or the support dialog manager and then dismisses the dialog, while errors reveal the
 * title bar and a tap-to-retry error view. Both the view model and the fragment's own state
 * subscription are torn down in onDestroy.
 */
package com.xd.sdk.support.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.sdk.common.R as CommonR
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.XDFullscreenDialogFragment
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.support.R
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import com.xd.sdk.support.tap.SupportDialogManager
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class XDSupportDialogFragment : XDFullscreenDialogFragment() {

    private var flTitleBar: FrameLayout? = null
    private var titleBar: LinearLayout? = null
    private var llErrorView: LinearLayout? = null

    /**
     * Created on first access; a missing argument bundle makes every request anonymous.
     */
    private val mViewModel: SupportViewModel by lazy { //Lazy模式 只在使用的时候加载一次
        SupportViewModel(arguments?.getBoolean(KEY_ARG_IS_LOGIN) ?: false)
    }
    /**
     * Kept so that the error view can resend the same request on retry.
     */
    private var reqParams: CustomerServiceReqParams? = null
    private val disposable = CompositeDisposable()

    override fun getLayoutResId(): Int {
        return R.layout.dialog_xd_support
    }

    override fun initView(view: View) {
        flTitleBar = view.findViewById(R.id.fl_title_bar)
        titleBar = view.findViewById(R.id.title_bar)
        view.findViewById<ImageButton>(CommonR.id.iv_back)?.gone()
        view.findViewById<ImageButton>(CommonR.id.iv_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(CommonR.id.tv_error_tips)?.text = Res.getStringValue(
            activity,
            "tds_network_error_retry"
        )
        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                // The error view is hidden before retrying so it cannot be tapped again while the
                // new request waits; it reappears if that request also fails.
                llErrorView?.gone()
                reqParams?.let { mViewModel.onAction(SupportAction.Get(it)) }
            }
        }
        // The subject does not replay, so the observer must be attached before the first action,
        // or the early states would be lost.
        addViewStateObserver()

        // A missing path becomes an empty string, while the user params are passed to
        // fromUserParamsJson as given, possibly null.
        val path = arguments?.getString(KEY_ARG_PATH) ?: ""
        val params = CustomerServiceReqParams.fromUserParamsJson(
            path,
            arguments?.getString(KEY_ARG_USER_PARAMS)
        )
        mViewModel.onAction(SupportAction.Get(params))
        this.reqParams = params
    }

    private fun addViewStateObserver() {
        mViewModel.viewStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is SupportViewState.Loading -> {
                        if (it.isLoading) {
                            showLoading(activity)
                        } else {
                            LoadingManager.dismissLoading()
                        }
                    }

                    is SupportViewState.GetSupportUrlSuccess -> {
                        //关闭当前界面 打开客服界面
                        activity?.also { currentActivity ->
                            if (it.isXD) {
                                // When isXD is true, the URL opens in the web page component;
                                // otherwise the support dialog manager shows it with the current
                                // activity.
                                WebRequest.openWebPage(
                                    WebParams.newBuilder().activity(currentActivity).url(it.url)
                                        .build()
                                )
                            } else {
                                SupportDialogManager.setActivity(currentActivity)
                                SupportDialogManager.showDialog(it.url)
                            }
                        }
                        // Dismisses even when the activity is already gone, in which case nothing
                        // is opened.
                        dismissAllowingStateLoss()
                    }

                    is SupportViewState.GetSupportUrlError -> {
                        //处于Error界面
                        XDLogger.e("GetSupportUrlError: ${it.error.message}")
                        // The title bar is revealed together with the error view so the error
                        // screen gets its header; tapping the error view retries.
                        flTitleBar?.visible()
                        llErrorView?.visible()
                    }
                }
            }.let {
                disposable.add(it)
            }
    }

    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(width, height)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing cancels any pending delayed action or request, so no state arrives after the
        // fragment is gone.
        mViewModel.release()
        disposable.clear()
    }

    override val titleBarContainerView: View?
        get() = flTitleBar

    override val contentContainerView: View?
        get() = llErrorView

    companion object {
        const val TAG = "XDSupportDialogFragment"

        private const val KEY_ARG_IS_LOGIN = "isLogin"
        private const val KEY_ARG_PATH = "path"
        private const val KEY_ARG_USER_PARAMS = "params"

        /**
         * Packs login state, path and user params into the arguments bundle that initView and the
         * lazy view model read.
         */
        fun newInstance(isLogin: Boolean, path: String?, params: String?): XDSupportDialogFragment {
            val fragment = XDSupportDialogFragment()
            val args = Bundle()
            args.putBoolean(KEY_ARG_IS_LOGIN, isLogin)
            args.putString(KEY_ARG_PATH, path)
            args.putString(KEY_ARG_USER_PARAMS, params)
            fragment.arguments = args
            return fragment
        }
    }
}
