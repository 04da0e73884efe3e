/*
 * Serves as the base for dialog fragments that open as frameless dialogs matching the host
 * Activity's fullscreen state. onCreate records whether the host's status and navigation bars are
 * hidden. onStart sizes the window, applies edge-to-edge, the cutout mode and bar hiding once from
 * those records, and then clears the decor padding; onResume sends window focus to the host again.
 * Layout inflation and getLocalizedString go through a localized context, back presses are routed
 * to an overridable hook, and show() commits with state loss allowed so it still works after the
 * host has saved its state.
 */
package com.xd.sdk.core.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.XDEdgeToEdgeUtil

/**
 * 基础DialogFragment抽象类
 */
abstract class BaseDialogFragment : DialogFragment() {

    // 状态栏是否需要隐藏
    private var isStatusBarsHide = false

    // 导航栏是否需要隐藏
    private var isNavigationBarsHide = false

    // 是否已经设置过窗口样式
    private var isSetupWindowStyle = false

    // 用于获取本地化资源的 Resources 实例
    private var mLocalizedResources: Resources? = null

    /**
     * 适配黑屏
     * */
    private fun adapterBlackScreenOnUnity() {
        // 适配黑屏：模拟获取一次焦点
        activity?.let { activity ->
            if (ActivityUtils.isActivityAlive(activity)) activity.onWindowFocusChanged(true)
        }
    }

    /**
     * 适配手机兼容性问题
     *
     * 统一将 decorView 的上下左右内边距置为 0
     * */
    private fun adapterPhoneCompatibility() {
        // Runs from onStart after the dialog is shown, so that any padding the theme gives the
        // decor view does not inset the full-size content.
        dialog?.window?.decorView?.let { decor ->
            decor.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * 获取使用实际配置语言得到的资源
     */
    private val localizedResources: Resources
        get() = resourcesInternal


    /**
     * 获取关联的资源，首次使用时创建并缓存
     */
    private val resourcesInternal: Resources
        get() {
            // The Resources are created once from the host Activity on first access and cached.
            // Later calls return the same instance even if the host's configuration changes
            // afterwards.
            return if (mLocalizedResources == null) {
                mLocalizedResources = Res.wrapInLocalizedContext(activity)?.resources
                mLocalizedResources
            } else {
                mLocalizedResources
            }!!
        }

    /**
     * 获取 res/strings 目录下定义的字符串资源
     */
    fun getLocalizedString(@StringRes resId: Int): String {
        // Resolves the string against the localized Resources rather than the fragment's default
        // ones.
        return localizedResources.getString(resId)
    }

    /**
     * 获取布局资源ID
     */
    abstract fun getLayoutResId(): Int

    /**
     * 初始化视图
     */
    abstract fun initView(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置dialog样式,这里使用STYLE_NO_FRAME,并使用Theme_Material_Dialog_Alert主题
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert)
        // 记录宿主 Activity 的状态栏、导航栏是否处于隐藏状态
        activity?.window?.decorView?.run {
            // If getRootWindowInsets returns null, for example because the decor view is not yet
            // attached, null compares unequal to false. The bar then counts as visible and will
            // not be hidden on the dialog.
            isStatusBarsHide =
                ViewCompat.getRootWindowInsets(this)?.isVisible(WindowInsetsCompat.Type.statusBars()) == false
            isNavigationBarsHide =
                ViewCompat.getRootWindowInsets(this)?.isVisible(WindowInsetsCompat.Type.navigationBars()) == false
        }

    }

    /**
     * 返回按键时回调
     *
     * 默认关闭弹框，如有需要可重写
     */
    @CallSuper
    protected open fun onDialogBackPressed() {
        // Overrides are marked to call super, so this dismissal still happens in them. Allowing
        // state loss means the dismissal does not fail after the host has saved its state.
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The anonymous Dialog uses the theme set by setStyle in onCreate, and it sends the back
        // key to onDialogBackPressed instead of cancelling directly.
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                onDialogBackPressed()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Cloning the inflater with the localized context makes strings and other resources
        // referenced by the layout resolve in the configured language.
        return inflater.cloneInContext(Res.wrapInLocalizedContext(inflater.context)).inflate(
            getLayoutResId(), container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses receive the inflated root here so they can look up and bind their views.
        initView(view)
    }

    /**
     * 设置对话框样式
     */
    private fun setupWindowStyle() {
        // setupDialogSize runs on every onStart, so this flag limits window styling to the first
        // call for this fragment instance.
        if (isSetupWindowStyle) {
            return
        }
        dialog?.window?.run {
            // 1. 启用边到边模式，处理刘海屏
            XDEdgeToEdgeUtil.enableEdgeToEdge(this)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 1.2 刘海屏模式与宿主 Activity 保持一致
                attributes = attributes?.apply {
                    // Copies the host window's cutout mode, and falls back to DEFAULT when the
                    // host window or its attributes are unavailable.
                    layoutInDisplayCutoutMode = activity?.window?.attributes?.layoutInDisplayCutoutMode
                        ?: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                }
            }

            // 1.3 设置控制器，按宿主 Activity 的状态隐藏状态栏、导航栏
            WindowCompat.getInsetsController(this, decorView)?.run {
                // Only the bars that were recorded as hidden on the host in onCreate are hidden
                // here, so the dialog keeps the same bar state as the screen beneath it.
                if (isStatusBarsHide) {
                    hide(WindowInsetsCompat.Type.statusBars())
                }
                if (isNavigationBarsHide) {
                    hide(WindowInsetsCompat.Type.navigationBars())
                }
                setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
            }

            // 3. 开启硬件加速
            setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        isSetupWindowStyle = true
    }

    /**
     * 设置对话框大小
     */
    protected open fun setupDialogSize(width: Int = WindowManager.LayoutParams.MATCH_PARENT, height: Int = WindowManager.LayoutParams.MATCH_PARENT) {
        // Skipped when the host Activity is no longer alive, which leaves the size, the style and
        // the outside-touch setting unchanged.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return
        }
        dialog?.window?.run {
            // The window style is applied before sizing so that both are in place when the dialog
            // is shown.
            setupWindowStyle()

            attributes?.run {
                this.width = width
                this.height = height
            }

            // Writing the attributes back makes the window apply the new width and height.
            this.attributes = attributes

            // 2. 设置背景透明
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // 4. never cancel on touch outside
        dialog?.setCanceledOnTouchOutside(false)
    }

    @SuppressLint("PrivateApi")
    private fun internalShowAllowingStateLoss(manager: FragmentManager?, tag: String?) {
        // The private dismissed and shown flags are set by reflection before the fragment is
        // added, so it is treated as shown and not dismissed. commitAllowingStateLoss then lets
        // the transaction go through after the host has saved its state instead of throwing. With
        // a null manager only the flags are set and nothing is added.
        try {
            val mDismissedField =
                DialogFragment::class.java.getDeclaredField("mDismissed") // 得到类声明的字段(包括私有的)
            mDismissedField.isAccessible = true // 暴力反射,使可以访问私有变量
            mDismissedField[this] = false // 给该字段赋值
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val field =
                DialogFragment::class.java.getDeclaredField("mShownByMe") // 得到类声明的字段(包括私有的)
            field.isAccessible = true // 暴力反射,使可以访问私有变量
            field[this] = true // 给该字段赋值
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager?.beginTransaction()
        ft?.let {
            it.add(this, tag)
            it.commitAllowingStateLoss()
        }
    }

    /*
     * 允许在 onSaveInstanceState() 之后显示弹窗
     * */
    override fun show(manager: FragmentManager, tag: String?) {
        internalShowAllowingStateLoss(manager, tag)
    }


    override fun onStart() {    // 配置环境
        // Sizing and styling run before super.onStart, which shows the dialog, and the decor
        // padding is cleared after it.
        setupDialogSize()
        super.onStart()
        adapterPhoneCompatibility()
    }

    override fun onDestroyView() {
        // A retained dialog is only hidden while its activity is recreated; its dismiss message
        // would otherwise remove the fragment once it is shown again.
        if (retainInstance) dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Calls the host Activity's onWindowFocusChanged(true) each time the dialog resumes, but
        // only while the host is alive.
        adapterBlackScreenOnUnity()
    }

    /*
     * 捕获 onActivityCreated 中的异常并记录日志
     * */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Any exception from the superclass is swallowed and logged by its message only, so the
        // lifecycle continues.
        runCatching {
            super.onActivityCreated(savedInstanceState)
        }.exceptionOrNull()?.let { throwable ->
            XDLogger.w("onActivityCreated error: ${throwable.message}")
        }
    }
}
