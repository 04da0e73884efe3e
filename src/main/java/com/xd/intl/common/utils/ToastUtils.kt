/*
 * Shows short or long toasts on the main thread from any caller thread, built from plain text or a
 * string resource and optionally formatted with String.format. Every public entry point drops a
 * null context with a warning and logs any exception instead of throwing it. The private show
 * method posts work to a main-looper handler, which creates a Toast into the shared _mToast,
 * restyles it with a custom TextView and then shows it. On API 25 the toast view's context is
 * swapped by reflection for a wrapper whose WindowManager swallows errors when the window is
 * added.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Region
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes

import com.xd.intl.common.R
import com.xd.sdk.core.utils.UIUtils

import java.lang.reflect.Field

object ToastUtils {
    /**
     * Computed on first use by converting dp to pixels through UIUtils, so the value is not
     * evaluated at object load; the horizontal value pads start and end, the vertical one top and
     * bottom.
     */
    private val paddingHorizontalValue by lazy { UIUtils.dp2px(20f) }
    private val paddingVerticalValue by lazy { UIUtils.dp2px(8f) }
    /**
     * Holds only the most recently created toast; it is written and read inside posted main-thread
     * blocks, and each new show replaces the reference without cancelling the earlier toast.
     */
    private var _mToast: Toast? = null
    /**
     * Bound to the main looper so toast creation and display run on the UI thread even when a
     * background thread calls in.
     */
    private val HANDLER = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showShort(context: Context?, text: CharSequence?, vararg args: Any?) {
        context ?: run {
            XDLogger.w("ToastUtils: showShort context is null")
            return
        }
        try {
            if(args.isEmpty()) {
                show(context, text, Toast.LENGTH_SHORT)
            } else {
                // Text "Hi %s" with args ["Ann"] becomes "Hi Ann"; a mismatched format specifier
                // throws and is logged by the catch below.
                val str = String.format(text.toString(), *args)
                show(context, str, Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    @JvmStatic
    fun showLong(context: Context?, text: CharSequence?, vararg args: Any?) {
        context ?: run {
            XDLogger.w("ToastUtils: showLong context is null")
            return
        }
        try {
            if (args.isEmpty()) {
                show(context, text, Toast.LENGTH_LONG)
            } else {
                val str = String.format(text.toString(), *args)
                show(context, str, Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }


    @JvmStatic
    fun showShort(context: Context?, @StringRes resId: Int, vararg args: Any?) {
        context ?: run {
            XDLogger.w("ToastUtils: showShort context is null")
            return
        }
        try {
            if (args.isEmpty()) {
                // The resource text is turned into a plain String here, so any styling spans in
                // the resource are lost.
                val str = context.resources.getText(resId).toString()
                show(context, str, Toast.LENGTH_SHORT)
            } else {
                val str = String.format(context.resources.getText(resId).toString(), *args)
                show(context, str, Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showShort error: $e")
        }
    }

    @JvmStatic
    fun showLong(context: Context?, @StringRes resId: Int, vararg args: Any?) {
        context ?: run {
            XDLogger.w("ToastUtils: showLong context is null")
            return
        }
        try {
            if (args.isEmpty()) {
                val str = context.resources.getText(resId).toString()
                show(context, str, Toast.LENGTH_LONG)
            } else {
                val str = String.format(context.resources.getText(resId).toString(), *args)
                show(context, str, Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            XDLogger.w("ToastUtils: showLong error: $e")
        }
    }


    private fun show(context: Context, charSequence: CharSequence?, duration: Int) {
        // Null or empty text returns before anything is posted, so no blank toast is ever created.
        if (charSequence == null || charSequence.isEmpty()) return
        HANDLER.post {
            _mToast = Toast.makeText(context, charSequence, duration)
            // Styling must run before showToast, because the API 25 reflection patches the context
            // of whatever view the toast holds at that moment, which has to be the custom
            // TextView.
            setupToastStyle(context, charSequence)
            showToast(context)
        }
    }

    private fun showToast(context: Context) {
        _mToast?.let {
            // On API 25 the toast view's context is wrapped so failures while adding the window are caught
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                try {
                    // If View has no mContext field or it cannot be set, the Throwable is logged
                    // and the toast is still shown with its original context.
                    val field: Field = View::class.java.getDeclaredField("mContext")
                    field.isAccessible = true
                    field.set(it.view, ApplicationContextWrapper4Api25(context))
                } catch (th: Throwable) {
                    XDLogger.w("ToastUtils: [showToast] $th")
                }
            }
            it.show()
        }
    }

    private fun setupToastStyle(context: Context, charSequence: CharSequence?) {
        _mToast?.apply {
            val textView = TextView(context)
            textView.text = charSequence
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            textView.setTextColor(Color.WHITE)
            textView.setBackgroundResource(R.drawable.tds_toast)
            textView.setPaddingRelative(paddingHorizontalValue, paddingVerticalValue, paddingHorizontalValue, paddingVerticalValue)
            // Caps width at 320 dp in pixels so long messages wrap onto several centred lines.
            textView.maxWidth = UIUtils.dp2px(320f)
            textView.gravity = Gravity.CENTER
            view = textView
            setGravity(Gravity.CENTER, 0, 0)
        }
    }

    private fun cancel() {
        _mToast?.cancel()
    }

    /**
     * Wraps a context for the toast view and delegates everything except the application context
     * and the window service.
     */
    class ApplicationContextWrapper4Api25(private val context: Context) : ContextWrapper(context) {
        override fun getApplicationContext() = context.applicationContext

        /**
         * Only WINDOW_SERVICE is intercepted; every other service name goes through the normal
         * ContextWrapper lookup.
         */
        override fun getSystemService(name: String) = if (WINDOW_SERVICE == name) {
            WindowManagerWrapper(baseContext.getSystemService(name) as WindowManager)
        } else super.getSystemService(name)

        private inner class WindowManagerWrapper(private val base: WindowManager) : WindowManager {

            // A BadTokenException or any other failure while adding the toast window is logged and
            // swallowed, so the toast silently does not appear instead of crashing the app.
            override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
                try {
                    base.addView(view, params)
                } catch (th: WindowManager.BadTokenException) {
                    XDLogger.e("WindowManagerWrapper: ${th.message}")
                } catch (th: Throwable) {
                    XDLogger.e("WindowManagerWrapper: [addView] ${th.message}")
                }
            }

            // Removal, layout updates and display queries pass straight to the real WindowManager
            // without extra handling.
            override fun removeView(view: View?) = base.removeView(view)

            override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) = base.updateViewLayout(view, params)

            @Deprecated("Deprecated in Java")
            override fun getDefaultDisplay(): Display = base.defaultDisplay

            override fun removeViewImmediate(view: View?) = base.removeViewImmediate(view)

            override fun requestAppKeyboardShortcuts(receiver: WindowManager.KeyboardShortcutsReceiver?, deviceId: Int) =
                base.requestAppKeyboardShortcuts(receiver, deviceId)

            override fun getCurrentImeTouchRegion(): Region = base.currentImeTouchRegion

        }
    }

}
