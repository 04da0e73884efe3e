/*
 * Wraps DYGBSDKHelper calls behind two remote config flags and shields the app from their
 * failures. Every public call first checks enableDouYinCPS; login, register and game-active
 * reports also need enableDouYinCPSReport. Each SDK call runs inside runCatching, so errors are
 * logged instead of thrown. A successful init triggers a one-time game-active report, limited to
 * the first hour after launch and recorded in LocalCacheManager.
 */
package com.xd.sdk.common.utils

import android.app.Activity
import android.content.Context
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

/**
 * 抖音糊粉助手
 */
class XDGBHelper private constructor() {
    companion object {
        /**
         * Single instance, created on first access under a lock.
         */
        val instance: XDGBHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDGBHelper()
        }
    }

    private fun checkEnable(): Boolean {
        // A missing config counts as disabled, so nothing reaches the SDK while xdConfig is null.
        val enable = XDConfigManager.getInstance().xdConfig?.enableDouYinCPS ?: false
        if (!enable) {
            XDLogger.i("GBWrapper is not enabled")
        }
        return enable
    }

    private fun checkReportEnable(): Boolean {
        val enable =
            XDConfigManager.getInstance().xdConfig?.enableDouYinCPSReport ?: false
        if (!enable) {
            XDLogger.i("GBWrapper report is not enabled")
        }
        return enable
    }

    fun init(activity: Activity, extra: String?) {
        if (!checkEnable()) return
        // runCatching covers only the synchronous call; the init outcome arrives later in the
        // callback.
        val result = runCatching {
            DYGBSDKHelper.init(activity, extra, object : IInitResultCallback {
                override fun onResult(result: Result<Boolean>) {
                    result.run {
                        // Any successful result, even false, leads to onGameActive; a failure is
                        // only logged.
                        onSuccess {
                            XDLogger.i("GBWrapper init success")
                            onGameActive()
                        }
                        exceptionOrNull()?.let {
                            XDLogger.w("GBWrapper init failed: ${it.message}")
                        }
                    }
                }
            })
        }
        result.exceptionOrNull()?.let {
            when (it) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper init NoClassDefFoundError: ${it.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper init failed: ${it.message}")
                }
            }
        }
    }

    fun onCreate(applicationContext: Context) {
        if (!checkEnable()) return
        val result = runCatching {
            DYGBSDKHelper.onCreate(applicationContext)
        }
        result.exceptionOrNull()?.let {
            when (it) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onCreate NoClassDefFoundError: ${it.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper onCreate failed: ${it.message}")
                }
            }
        }
    }

    fun onLogin(xdId: String) {
        // Report calls need both flags; with either off they return without touching the SDK.
        if (!checkEnable() || !checkReportEnable()) return
        val result = runCatching {
            DYGBSDKHelper.onLogin(xdId)
        }
        result.exceptionOrNull()?.let {
            when (it) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onLogin NoClassDefFoundError: ${it.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper onLogin failed: ${it.message}")
                }
            }
        }
    }

    fun onRegister(xdId: String) {
        if (!checkEnable() || !checkReportEnable()) return
        val result = runCatching {
            DYGBSDKHelper.onRegister(xdId)
        }
        result.exceptionOrNull()?.let {
            when (it) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onRegister NoClassDefFoundError: ${it.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper onRegister failed: ${it.message}")
                }
            }
        }
    }

    private fun onGameActive() {
        // Rechecks both flags because init only checked enableDouYinCPS, then applies the
        // once-only time window.
        if (!checkEnable() || !checkReportEnable() || !validateGameActiveReport()) return
        val result = runCatching {
            DYGBSDKHelper.onGameActive()
            // The timestamp is saved only if the report call did not throw, since both share one
            // runCatching; a saved value blocks later reports.
            LocalCacheManager.saveGameBusinessActiveTs(System.currentTimeMillis())
        }
        result.exceptionOrNull()?.let {
            when (it) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onGameActive NoClassDefFoundError: ${it.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper onGameActive failed: ${it.message}")
                }
            }
        }
    }

    private fun validateGameActiveReport(): Boolean {
        val lastTs = LocalCacheManager.getGameBusinessLastActiveTs()
        // Any stored positive timestamp means a report was already made, so it never repeats.
        if (lastTs > 0L) {
            return false
        }
        // If reading or converting the launch time throws, 0 is used, making the difference huge
        // and the check fail.
        val launchTime = runCatching {
            LocalCacheManager.getGameLaunchTime().toLong()
        }.getOrDefault(0L)
        val diff = System.currentTimeMillis() - launchTime
        // One hour in milliseconds: launched 30 min ago gives 1,800,000 < 3,600,000 and passes; 2
        // h ago gives 7,200,000 and fails. A launch time ahead of the device clock yields a
        // negative difference, which passes.
        if (diff < 60 * 60 * 1000) {
            return true
        }
        return false
    }

    fun setGameActivity(activity: Activity) {
        if (!checkEnable()) return
        val result = runCatching {
            DYGBSDKHelper.setGameActivity(activity)
        }
        result.exceptionOrNull()?.let {
            when (it) {
                is NoClassDefFoundError -> {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper setGameActivity NoClassDefFoundError: ${it.message}")
                    }
                }

                else -> {
                    XDLogger.w("GBWrapper setGameActivity failed: ${it.message}")
                }
            }
        }
    }


}
