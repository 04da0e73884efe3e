/*
 * Turns a media reference, given as a Uri or as a string, into a Uri that share SDKs can read, and
 * checks whether the app for a SharePlatformType is installed. The string overload of getMediaUri
 * parses Uri-looking text and hands it to the Uri overload. That overload dispatches on scheme to
 * handleFileUri, handleContentUri or handleAbsolutePath, and local files are wrapped by
 * createFileProviderUri. The optional grant block is called at most once, on the Uri being
 * returned. It is skipped for web Uris, for Uris passed back as a fallback, and below Android N.
 * isAppInstalled is independent and reads share settings from XDConfigManager.
 */
package com.xd.sharing.mix.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.taptapshare.TapTapShareUtil
import com.tencent.tauth.Tencent
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.sharing.base.SharePlatformType
import com.xingin.xhssharesdk.XhsShareSdkTools
import java.io.File

object ShareInternalUtility {

    /**
     *根据Uri获取适用于分享平台使用的Uri
     *
     *@param context
     *@param mediaUri 文件Uri
     *@param [grantUriPermissionBlock]
     *@return [Uri]
     */
    @JvmStatic
    fun getMediaUri(
        context: Context,
        mediaUri: Uri?,
        grantUriPermissionBlock: ((Uri) -> Unit)? = null,
    ): Uri? {
        if (mediaUri == null) return null
        try {
            return when (mediaUri.scheme) {
                ContentResolver.SCHEME_FILE -> {
                    handleFileUri(context, mediaUri, grantUriPermissionBlock)
                }
                ContentResolver.SCHEME_CONTENT -> {
                    handleContentUri(context, mediaUri, grantUriPermissionBlock)
                }
                "http",
                "https" -> mediaUri
                else -> handleAbsolutePath(context, mediaUri.toString(), grantUriPermissionBlock)
            }
        } catch (e: Exception) {
            // Any exception escaping the helpers is logged and ends in the null return below.
            XDLogger.w("ShareInternalUtility getMediaUri(Uri) error: ${e.message}")
        }
        return null
    }

    /**
     * 根据分享平台类型获取分享平台
     */
    @JvmStatic
    fun getSharePlatformByType(type: Int): SharePlatformType? {
        // Linear scan in declaration order, so the first platform with a matching type wins; an
        // unknown type gives null.
        SharePlatformType.values().forEach { platform ->
            if (platform.type == type) {
                return platform
            }
        }
        return null
    }

    /**
     * 根据本地文件绝对路径获取Uri
     */
    private fun handleAbsolutePath(
        context: Context,
        absolutePath: String,
        grantUriPermissionBlock: ((Uri) -> Unit)? = null,
    ): Uri? {
        return try {
            // 是否系统文件合法
            val matchedPath = FileUtils.getMatchedPath(context, Uri.parse(absolutePath))
            // getMatchedPath may resolve the string to a real file path; when it returns null, the
            // raw string is used as the path.
            val shareImagePath: String = matchedPath ?: absolutePath

            // 如果文件存在
            val file = File(shareImagePath)
            // An existing file is wrapped through createFileProviderUri. Otherwise FileUtils is
            // asked for an image content Uri matching the path; only a Uri that is found gets
            // granted and returned, else the result is null.
            if (file.exists()) {
                createFileProviderUri(context, file,grantUriPermissionBlock = grantUriPermissionBlock)
            } else {
                //查找文件Uri是否在系统目录
                val absUri = FileUtils.getImageContentUriByFilePath(context, absolutePath)
                if (absUri != null) {
                    grantUriPermissionBlock?.invoke(absUri)
                    absUri
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // Errors yield null, so the string overload of getMediaUri gives null for bad paths.
            XDLogger.w("handleAbsolutePath error: ${e.message}")
            null
        }
    }

    /**
     * 根据本地文件Uri获取分享平台限制的Uri
     */
    private fun handleFileUri(
        context: Context,
        fileUri: Uri,
        grantUriPermissionBlock: ((Uri) -> Unit)? = null
    ): Uri {
        //如果文件存在，从本地文件生成Uri,否则直接返回Uri
        val path = fileUri.path
        return if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) {
                createFileProviderUri(context, file,grantUriPermissionBlock)
            } else {
                fileUri
            }
        } else {
            fileUri
        }
    }

    private fun createFileProviderUri(
        context: Context,
        file: File,
        grantUriPermissionBlock: ((Uri) -> Unit)? = null,
    ): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri: Uri = FileProvider.getUriForFile(
                context, context.packageName + ".fileprovider", file
            )
            grantUriPermissionBlock?.invoke(contentUri)
            contentUri
        } else {
            // Below N the plain file Uri is returned and the grant block is not called.
            Uri.fromFile(file)
        }
    }

    /**
     * 根据本地文件MediaStore Uri获取分享平台限制的Uri
     */
    private fun handleContentUri(
        context: Context,
        contentUri: Uri,
        grantUriPermissionBlock: ((Uri) -> Unit)? = null
    ): Uri {
        return try {
            //如果MediaStore文件存在，就返回该Uri，否则尝试从MediaStore Uri转化为本地FileProvider Uri
            runCatching { context.contentResolver.openInputStream(contentUri) }.getOrNull()?.use {
                grantUriPermissionBlock?.invoke(contentUri)
                contentUri
            } ?: run {
                // Example: a MediaStore Uri whose matched path exists becomes a FileProvider Uri.
                // With no path, or a missing file, the original Uri comes back ungranted.
                val matchedPath = FileUtils.getMatchedPath(context, contentUri)
                if (!matchedPath.isNullOrEmpty()) {
                    val file = File(matchedPath)
                    if (file.exists()) {
                        createFileProviderUri(context, file,grantUriPermissionBlock)
                    } else {
                        contentUri
                    }
                } else {
                    contentUri
                }
            }
        } catch (e: java.lang.Exception) {
            // An exception thrown after the stream opened returns the original Uri ungranted; one
            // thrown while opening it goes to the path fallback.
            XDLogger.w("handleContentUri error: ${e.message}")
            contentUri
        }
    }

    /**
     * 获取适用于分享平台使用的Uri
     *
     */
    @JvmStatic
    fun getMediaUri(
        context: Context,
        mediaAbsolutePath: String?,
        grantUriPermissionBlock: ((Uri) -> Unit)? = null,
    ): Uri? {
        // A null or empty string gives null.
        if (mediaAbsolutePath.isNullOrEmpty()) {
            return null
        }
        // Uri字符串
        if (mediaAbsolutePath.startsWith(ContentResolver.SCHEME_CONTENT + "://")
            || mediaAbsolutePath.startsWith(ContentResolver.SCHEME_FILE + "://")
            || mediaAbsolutePath.startsWith("http" + "://")
            || mediaAbsolutePath.startsWith("https" + "://")
        ) {
            try {
                val mediaUri = Uri.parse(mediaAbsolutePath)
                return getMediaUri(context, mediaUri, grantUriPermissionBlock)
            } catch (e: Exception) {
                // A parse failure is logged and reaches the final return of null.
                XDLogger.w("ShareInternalUtility parse Uri error: ${e.message}")
            }
        } else {
            // 绝对路径字符串
            return handleAbsolutePath(context, mediaAbsolutePath, grantUriPermissionBlock)
        }
        return null
    }

    /**
     * 分享平台公共检测逻辑
     */
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        // A null activity short-circuits to false before any SDK is touched.
        if (activity == null) {
            XDLogger.w("isAppInstalled error : activity is null")
            return false
        }
        // Every branch's failure, including Throwable errors raised from SDK classes, is logged
        // and reported as not installed.
        return try {
            when (sharePlatformType) {
                SharePlatformType.Weibo -> {
                    val wbAPI =
                        WBAPIFactory.createWBAPI(activity)
                    wbAPI.isWBAppInstalled
                }
                SharePlatformType.WeChat -> {
                    // getPackageInfo throws NameNotFoundException for a missing package rather
                    // than returning null, so absence reaches the catch below and becomes false.
                    activity.packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES) != null
                }
                SharePlatformType.Line -> {
                    activity.packageManager.getPackageInfo("jp.naver.line.android", 0) != null
                }
                SharePlatformType.Twitter -> {
                    activity.packageManager.getPackageInfo("com.twitter.android", 0) != null
                }
                SharePlatformType.Facebook -> {
                    activity.packageManager.getPackageInfo("com.facebook.katana", 0) != null
                }
                SharePlatformType.Instagram -> {
                    activity.packageManager.getPackageInfo("com.instagram.android", 0) != null
                }
                SharePlatformType.QQ -> {
                    val qqConfig = XDConfigManager.getInstance().xdConfig?.qqConfig
                    val appId = qqConfig?.appId
                    // QQ needs appId from XDConfig; without it the check returns false without
                    // creating a Tencent instance.
                    if (appId.isNullOrEmpty()) {
                        XDLogger.w("QQ app_id not found, check XDConfig.json file")
                        false
                    } else {
                        // On Android Q and later, the Tencent instance also receives the app's
                        // FileProvider authority, the same string createFileProviderUri uses.
                        val mTencent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Tencent.createInstance(
                                appId,
                                activity.applicationContext,
                                "${activity.packageName}.fileprovider"
                            )
                        } else {
                            Tencent.createInstance(
                                appId, activity.applicationContext
                            )
                        }
                        mTencent.isQQInstalled(activity)
                    }
                }
                SharePlatformType.KuaiShou -> {
                    val packageNames = arrayOf("kwai_app", "nebula_app")
                    val appValidatedList =
                        KwaiPlatformUtil.validateAppInstalled(activity, packageNames)
                    // The app counts as installed when KwaiPlatformUtil validates at least one of
                    // the two identifiers.
                    !appValidatedList.isEmpty()
                }
                SharePlatformType.TikTok -> {
                    TikTokAppCheckUtil.isTikTokAppInstalled(activity)
                }
                SharePlatformType.DouYin -> {
                    // The DouYin factory is configured lazily by the first check that finds no
                    // config, and later calls reuse that config. A missing client key returns
                    // false from isAppInstalled directly.
                    if (DouYinOpenApiFactory.getConfig() == null) {
                        val xdCfg = XDConfigManager.getInstance().xdConfig
                        val clientKey = xdCfg?.douYinConfig?.appId
                        if (clientKey.isNullOrEmpty()) {
                            XDLogger.w("DouYin app_id not found, check XDConfig.json file")
                            return false
                        }
                        val config = DouYinOpenConfig(clientKey)
                        DouYinOpenApiFactory.init(config)
                        // SDK debugging is switched on only when the environment's log is
                        // debuggable.
                        if (EnvHelper.isLogDebuggable()) {
                            DouYinOpenApiFactory.setDebuggable(true)
                        }
                    }
                    val api = DouYinOpenApiFactory.create(activity)
                    // create may return null, which counts as not installed.
                    api != null && api.isAppInstalled
                }
                SharePlatformType.TapTap -> {
                    TapTapShareUtil.checkTapTapInstall(activity)
                }
                SharePlatformType.XHS -> {
                    XhsShareSdkTools.isXhsInstalled(activity)
                }
                else -> false
            }
        } catch (e: Throwable) {
            XDLogger.e("check isAppInstalled error : ${e.message}")
            false
        }
    }
}
