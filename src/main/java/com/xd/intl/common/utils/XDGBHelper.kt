/*
 * Wraps calls into DYGBSDKHelper behind a lazily created singleton, so the host can forward
 * lifecycle and account events without crashing when that SDK is not bundled. Every public entry
 * first checks the enableDouYinCPS flag from the local XD config, and login, register and the
 * activation report also need enableDouYinCPSReport. Each SDK call runs inside runCatching:
 * NoClassDefFoundError is logged at debug level only when debug logging is on, and other failures
 * are logged as warnings. The activation report is sent only from init's success callback, and at
 * most once per device, because a saved timestamp blocks later reports.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.content.Context

import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

/**
 * 泛本业务抖音聚揽SDK 帮助类，调用时需要注意对类、方法做异常捕获，若接入方未集成该SDK会出现类、方法找不到的异常
 */
class XDGBHelper private constructor() {
    companion object {
        /**
         * SYNCHRONIZED lazy creation yields a single instance even when first accessed from
         * several threads at once.
         */
        val instance: XDGBHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDGBHelper()
        }
    }

    private fun checkEnable(): Boolean {
        // 需要先获取本地配置
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        // A missing config counts as disabled, so nothing reaches the SDK until the local config
        // has been loaded.
        val isEnable = (xdConfig?.enableDouYinCPS ?: false)
        if (!isEnable) {
            XDLogger.i("GBWrapper is not enabled")
        }
        return isEnable
    }

    /**
     * 检查上报 泛本业务抖音聚揽SDK 的配置是否开启
     */
    private fun checkReportEnable(): Boolean {
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        // A null config or flag also disables reporting here.
        val isEnable = (xdConfig?.enableDouYinCPSReport ?: false)
        if (!isEnable) {
            XDLogger.i("GBWrapper report is not enabled")
        }
        return isEnable
    }

    /**
     * 泛本业务抖音聚揽SDK 初始化成功后，调用 onGameActive 方法
     */
    private fun onGameActive() {
        // The checks short-circuit left to right, so the cached timestamps are read only when both
        // flags are on.
        if (checkEnable() && checkReportEnable() && validateGameActiveReport()) {
            // The timestamp is saved only if the SDK call did not throw, so a failed report leaves
            // it unset and a later successful init can report again.
            runCatching {
                // 通知泛本业务抖音聚揽SDK 游戏激活上报（泛本业务触发的日活上报）
                DYGBSDKHelper.onGameActive()
                // 记录泛本业务在当前设备上的最近一次激活时间
                LocalCacheManager.saveGameBusinessActiveTs(System.currentTimeMillis())
            }.onFailure {
                // 未集成该SDK时类找不到，仅在调试日志开启时输出
                if (it is NoClassDefFoundError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("GBWrapper onGameActive NoClassDefFoundError: ${it.message}")
                    }
                } else {
                    XDLogger.w("GBWrapper onGameActive failed: ${it.message}")
                }
            }
        }
    }

    /**
     * 仅当该设备上未记录过泛本业务激活时间，且游戏在最近一小时内启动过时，才需要上报激活
     */
    private fun validateGameActiveReport(): Boolean {
        // 该设备的泛本业务最近一次激活时间戳
        val lastGBActiveTs: Long = LocalCacheManager.getGameBusinessLastActiveTs()
        // Any positive stored timestamp means activation was already reported on this device, so
        // the report is sent at most once while the cache persists.
        return if (lastGBActiveTs > 0) {
            false
        } else {
            // 获取过去1小时内是否触发过游戏启动，解析失败时按 0 处理
            val compatGameLaunchTime = runCatching {
                val gameLaunchTime = LocalCacheManager.getGameLaunchTime()
                java.lang.Long.parseLong(gameLaunchTime)
            }.getOrElse { 0L }
            // Example: a launch time stored 30 minutes ago gives 1,800,000 ms, below 3,600,000, so
            // the report proceeds; a parse failure gives 0, so the elapsed value is the whole
            // epoch time in ms, far above an hour, and the report is skipped.
            return System.currentTimeMillis() - compatGameLaunchTime < 60 * 60 * 1000
        }
    }

    fun init(activity: Activity, channel: String?) {
        if (!checkEnable()) {
            return
        }
        runCatching {
            // 初始化泛本业务抖音聚揽SDK
            val initResultCallback = object : IInitResultCallback {
                // This callback is the only path to onGameActive, so activation is never reported
                // unless the SDK reports a successful init.
                override fun onResult(bizResult: Result<Boolean>) {
                    bizResult.onSuccess {
                        XDLogger.i("GBWrapper init success")
                        // 泛本业务抖音聚揽SDK 初始化成功后，调用 onGameActive 方法
                        onGameActive()
                    }.onFailure {
                        XDLogger.w("GBWrapper init failed: ${it.message}")
                    }
                }
            }
            DYGBSDKHelper.init(activity, channel, initResultCallback)
        }.onFailure {
            // runCatching catches any Throwable, so an Error from missing SDK classes lands here
            // instead of crashing the caller.
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper init NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper init failed: ${it.message}")
            }
        }
    }

    fun onCreate(applicationContext: Context) {
        if (!checkEnable()) {
            return
        }
        runCatching {
            /**
             * 泛本业务抖音聚揽SDK需要获取 Application，使用 onCreate 获取
             */
            DYGBSDKHelper.onCreate(applicationContext)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onCreate NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onCreate failed: ${it.message}")
            }
        }
    }

    /**
     * 需要在用户登录XDID成功之后调用
     * 用以区分游戏内用户和注册行为与玩家在中台的用户的对应关系
     */
    fun onLogin(xdId: String) {
        // Unlike init, onCreate and setGameActivity, login and register also need the report flag.
        if (checkEnable().not() || checkReportEnable().not()) {
            return
        }
        runCatching {
            DYGBSDKHelper.onLogin(xdId)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onLogin NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onLogin failed: ${it.message}")
            }
        }
    }

    /**
     * 需要在用户注册XDID成功之后调用
     * 用以区分游戏内用户和注册行为与玩家在中台的用户的对应关系
     */
    fun onRegister(xdId: String) {
        if (checkEnable().not() || checkReportEnable().not()) {
            return
        }
        runCatching {
            DYGBSDKHelper.onRegister(xdId)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onRegister NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper onRegister failed: ${it.message}")
            }
        }
    }

    fun setGameActivity(activity: Activity) {
        if (!checkEnable()) {
            return
        }
        runCatching {
            DYGBSDKHelper.setGameActivity(activity)
        }.onFailure {
            if (it is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper setGameActivity NoClassDefFoundError: ${it.message}")
                }
            } else {
                XDLogger.w("GBWrapper setGameActivity failed: ${it.message}")
            }
        }
    }
}
