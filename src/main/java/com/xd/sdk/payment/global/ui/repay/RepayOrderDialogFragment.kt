/*
 * A dialog that cannot be closed with Back lists orders needing repayment and reports one
 * RepayOrderResult through a callback. The companion show stores the initial list and callback on
 * a new instance before showing it. initView then binds views, fills the texts, sets up the list,
 * subscribes to the view model, and only then starts it. View states redraw the list, the loading
 * overlay and the retry bar. Events either finish with the callback and a dismissal, or show an
 * error toast. onDestroyView releases the subscriptions, the view model, the loading overlay and
 * the callback.
 */
package com.xd.sdk.payment.global.ui.repay

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.xd.sdk.account.XDGAccount
import com.xd.sdk.common.R
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.core.utils.UIUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult
import io.reactivex.disposables.CompositeDisposable

class RepayOrderDialogFragment : BaseDialogFragment() {

    private lateinit var titleTextView: TextView
    private lateinit var subTitleTextView: TextView
    private lateinit var customServiceTextView: TextView
    private lateinit var netErrorTextView: TextView
    private lateinit var netErrorView: LinearLayout
    private lateinit var refundListRecyclerView: RecyclerView
    private lateinit var repayOrderAdapter: RepayOrderAdapter

    private var onResult: ((RepayOrderResult) -> Unit)? = null
    private var initialRepayOrderList: List<RepayOrderItem> = emptyList()
    /**
     * The lazy delegate reads initialRepayOrderList on first access, which happens during
     * initView. Because of that, show must assign the list before the view is created; assigning
     * it later has no effect.
     */
    private val viewModel by lazy { RepayOrderViewModel(initialRepayOrderList = initialRepayOrderList) }
    private val disposables = CompositeDisposable()

    /**
     * A value of -1 means the link has not been clicked yet. The value is updated only after
     * customer service has actually been opened.
     */
    private var lastClickTime: Long = -1

    override fun getLayoutResId(): Int = R.layout.tds_view_repay_list

    override fun setupDialogSize(width: Int, height: Int) {
        // The incoming width and height are ignored, so the dialog is always sized to 335 by 320
        // dp.
        super.setupDialogSize(UIUtils.dp2px(335f), UIUtils.dp2px(320f))
    }

    override fun onDialogBackPressed() {
        // 拦截返回键，不允许关闭
    }

    override fun initView(view: View) {

        // bindViews must run first, because every later step reads lateinit views and would throw
        // if they were not yet assigned.
        bindViews(view)
        initStaticTexts()
        initRecyclerView()
        bindListeners()
        viewModel.start()
    }

    private fun bindViews(view: View) {
        // The !! makes a layout that lacks any of these ids fail right here, rather than failing
        // later.
        titleTextView = view.findViewById(R.id.titleTextView)!!
        subTitleTextView = view.findViewById(R.id.subTitleTextView)!!
        customServiceTextView = view.findViewById(R.id.customServiceTextView)!!
        netErrorTextView = view.findViewById(R.id.netErrorTextView)!!
        netErrorView = view.findViewById(R.id.netErrorView)!!
        refundListRecyclerView = view.findViewById(R.id.refundListRecyclerView)!!
    }

    /**
     * 初始化静态文案。
     */
    private fun initStaticTexts() {
        // If the fragment is detached or the activity is dead, every text keeps its layout default
        // and no link is built.
        val context = activity ?: return
        if (ActivityUtils.isActivityNotAlive(context)) {
            return
        }
        titleTextView.text = Res.getStringValue(context, "tds_refund_login_restrict_title")
        subTitleTextView.text = Res.getStringValue(context, "tds_refund_login_restrict_sub_title")
        netErrorTextView.text = Res.getStringValue(context, "tds_network_error_retry")

        // 提前定义文字
        val tip = Res.getStringValue(context, "tds_refund_custom_service_tip")
        val service = Res.getStringValue(context, "tds_refund_contact_custom_service")
        val tail = Res.getStringValue(context, "tds_refund_custom_service_tip_tail")

        val tipSpannable = SpannableString(tip).apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_222222)),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val xdConfig = XDConfigManager.getInstance().xdConfig
        // A null or empty report URL hides the link with INVISIBLE, which keeps its space in the
        // layout. onClick checks that same visibility and ignores taps.
        if (TextUtils.isEmpty(xdConfig?.reportUrl)) {
            customServiceTextView.visibility = View.INVISIBLE
        }

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (customServiceTextView.visibility == View.INVISIBLE) {
                    return
                }
                // Taps 200 ms or less after the last open are dropped. For example, opening at
                // 1000 and tapping at 1150 gives 150, which is ignored, while a tap at 1250 gives
                // 250 and opens again.
                if (lastClickTime != -1L) {
                    val duration = System.currentTimeMillis() - lastClickTime
                    if (duration <= 200) {
                        return
                    }
                }
                XDGAccount.openCustomerService(context, null, null, null)
                lastClickTime = System.currentTimeMillis()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Overriding without calling super sets only the green color, so the link is drawn
                // without the default underline.
                ds.color = resources.getColor(R.color.tds_font_green)
            }
        }

        // 创建 service 的 SpannableStringBuilder
        val serviceSpannable = SpannableStringBuilder(service).apply {
            setSpan(
                clickableSpan,
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The result reads tip, then the clickable service text, then the tail when it is
        // non-empty. Only the service part reacts to taps.
        val combined = SpannableStringBuilder()
            .append(tipSpannable)
            .append(serviceSpannable)
            .apply { if (!tail.isNullOrEmpty()) append(tail) }

        customServiceTextView.apply {
            // 设置链接高亮色为透明
            highlightColor = resources.getColor(android.R.color.transparent)
            // Without LinkMovementMethod, the ClickableSpan would never receive touch events.
            movementMethod = LinkMovementMethod.getInstance()
            text = combined
        }
    }

    /**
     * 初始化订单列表。
     */
    private fun initRecyclerView() {
        // Each row tap is passed to the view model together with the current activity, which may
        // be null if the fragment is detached.
        repayOrderAdapter = RepayOrderAdapter { item ->
            viewModel.repayProduct(activity, item)
        }
        val layoutManager = object : LinearLayoutManager(activity) {
            // Turning off predictive animations here, and change animations below, makes list
            // updates from submitList apply without cross-fades.
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }
        refundListRecyclerView.apply {
            setLayoutManager(layoutManager)
            adapter = repayOrderAdapter
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    /**
     * 绑定点击事件并订阅状态与事件。
     */
    private fun bindListeners() {
        netErrorView.setOnClickListener {
            netErrorView.visibility = View.GONE
            viewModel.dispatch(RepayOrderContract.RepayOrderAction.PollingRefresh)
        }
        disposables.add(viewModel.observeViewState().subscribe { state -> renderState(state) })
        disposables.add(viewModel.observeEvent().subscribe { event -> handleEvent(event) })
    }

    /**
     * 更新 UI 列表和错误态。
     */
    private fun renderState(state: RepayOrderContract.RepayOrderViewState) {
        when (state) {
            is RepayOrderContract.RepayOrderViewState.RefundList -> {
                repayOrderAdapter.submitList(state.items)
                // The full loading overlay stays up while the list is empty. For example, an empty
                // list keeps it shown, and a list with one item dismisses it.
                val isEmpty = repayOrderAdapter.itemCount == 0
                showLoading(isEmpty)
                // The retry bar follows showRefreshError. Tapping it hides the bar and asks the
                // view model for a PollingRefresh.
                netErrorView.visibility = if (state.showRefreshError) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 处理一次性事件，执行最终回调和反馈。
     */
    private fun handleEvent(event: RepayOrderContract.RepayOrderEvent) {
        when (event) {
            is RepayOrderContract.RepayOrderEvent.Finish -> {
                showLoading(false)
                // The callback runs before dismissal. dismissAllowingStateLoss lets the dialog
                // close even after the activity has saved its state.
                onResult?.invoke(event.result)
                dismissAllowingStateLoss()
            }

            is RepayOrderContract.RepayOrderEvent.ShowRepayError -> {
                // After a failed repayment, loading stays only if no items remain, so the user can
                // retry from the list.
                val isEmpty = repayOrderAdapter.itemCount == 0
                showLoading(isEmpty)
                showErrorToast(event.code, event.message)
            }
        }
    }

    /**
     * 根据不同错误码显示 toast。
     */
    private fun showErrorToast(code: Int, @Suppress("UNUSED_PARAMETER") message: String?) {
        val context = activity ?: return

        if (ActivityUtils.isActivityNotAlive(context)) {
            return
        }
        // Codes that are not matched fall back to the same generic failure text as 60001. The
        // message argument is never shown.
        val text = when (code) {
            60001 -> Res.getStringValue(context, "tds_refund_fail")
            60010 -> Res.getStringValue(context, "tds_refund_cancel")
            60040 -> Res.getStringValue(context, "tds_refund_net_fail")
            63002 -> Res.getStringValue(context, "tds_purchase_processing")
            else -> Res.getStringValue(context, "tds_refund_fail")
        }
        ToastUtils.showShort(context, text)
    }

    /**
     * 根据状态控制全局 loading 的展示与关闭。
     */
    private fun showLoading(show: Boolean) {
        val context = activity ?: return
        if (ActivityUtils.isActivityNotAlive(context)) {
            return
        }
        if (show) {
            // Long.MAX_VALUE keeps the overlay up until dismissLoading is called, rather than
            // letting it time out.
            LoadingManager.showLoading(context, Long.MAX_VALUE)
        } else {
            LoadingManager.dismissLoading()
        }
    }

    override fun onDestroyView() {
        // The view can be destroyed before bindViews ran, and reading an unassigned lateinit field
        // would throw.
        if (::refundListRecyclerView.isInitialized) {
            refundListRecyclerView.adapter = null
        }
        disposables.clear()
        // If the view model was never created, this access to the lazy property creates it just to
        // dispose it.
        viewModel.dispose()
        LoadingManager.dismissLoading()
        // Clearing the callback stops any later result from reaching the caller and drops the
        // reference to the caller's lambda.
        onResult = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "RepayOrderDialogFragment"

        fun show(
            activity: Activity,
            initialRepayOrderList: List<RepayOrderItem>,
            onResult: (RepayOrderResult) -> Unit
        ) {

            // A dead activity gets an immediate Error with code 60001, and no dialog is created.
            if (ActivityUtils.isActivityNotAlive(activity)) {
                onResult.invoke(RepayOrderResult.Error(60001, "activity is not alive"))
                return
            }

            val dialog = RepayOrderDialogFragment()
            dialog.initialRepayOrderList = initialRepayOrderList
            dialog.onResult = onResult
            dialog.show(activity.fragmentManager, TAG)
        }
    }
}
