/*
 * Turns media references (Uri objects, Uri strings or plain file paths) into Uris that a sharing
 * target can be given, and checks whether a share platform's app is installed. The string
 * getMediaUri either parses strings with a known prefix and hands them to the Uri overload, or
 * sends anything else to handleAbsolutePath. The Uri overload picks handleFileUri,
 * handleContentUri or handleAbsolutePath by scheme. Files found on disk go through
 * createFileProviderUri. The optional callback fires only when a helper produces a resolved Uri,
 * never for http/https or for inputs returned unchanged. isAppInstalled uses a package lookup or
 * the platform's own SDK check, depending on the type.
 */
package com.xd.sdk.sharing.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.tauth.Tencent
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.FileUtils
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xingin.xhssharesdk.XhsShareSdkTools

import java.io.File
import java.io.InputStream

object ShareInternalUtility {
  /**
   * Wraps a file in a shareable Uri. On Android N and above it asks FileProvider for a content Uri
   * under the authority "<packageName>.fileprovider", which must match a provider declared by the
   * app or getUriForFile throws. Older versions get a plain file Uri. Either way the callback
   * receives the same Uri that is returned.
   */
  private fun createFileProviderUri(
      context: Context,
      file: File,
      callback: ((Uri) -> Unit)? = null
  ): Uri {
    val uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file).also {
            callback?.invoke(it)
          }
        } else {
          Uri.fromFile(file).also {
            callback?.invoke(it)
          }
        }
    return uri
  }

  /**
   * 安全获取媒体文件的 Uri 对象。
   *
   * <p>本方法通过以下策略获取 Uri：
   * 1. content 类型的 Uri 通过 openInputStream 校验是否可读，file 类型的 Uri 转换为 FileProvider Uri，http/https 原样返回
   * 2. 对于其他 Uri（无 scheme 或特殊 scheme），走绝对路径处理流程
   *
   * @param context 上下文
   * @param uri 待处理的 Uri（可能是任意 scheme）
   * @param callback 获得可用的 Uri 时通过该回调返回
   * @return 安全的 Uri，无法获取时返回 null
   */
  @JvmStatic
  fun getMediaUri(context: Context, uri: Uri?, callback: ((Uri) -> Unit)? = null): Uri? {
    // A null input returns null and never invokes the callback.
    if (uri == null) return null

    // Any exception from a handler is logged and becomes null, so callers see every failure as a
    // null result.
    return try {
      when (uri.scheme) {
        "file" -> handleFileUri(context, uri, callback)
        "http", "https" -> uri
        "content" -> handleContentUri(context, uri, callback)
        else -> handleAbsolutePath(context, uri.toString(), callback)
      }
    } catch (e: Exception) {
      XDLogger.w("ShareInternalUtility getMediaUri(Uri) error: ${e.message}")
      null
    }
  }

  /**
   * A content Uri that opens is returned unchanged. Otherwise it tries to map the Uri to an
   * existing local file. If neither works, the original Uri is still returned.
   */
  private fun handleContentUri(context: Context, uri: Uri, callback: ((Uri) -> Unit)? = null): Uri? {
    try {
      // Errors from openInputStream become null so that the path-matching fallback below can still
      // run.
      val inputStream: InputStream? = try {
        context.contentResolver.openInputStream(uri)
      } catch (e: Exception) {
        XDLogger.w("handleContentUri openInputStream error: ${e.message}")
        null
      }
      if (inputStream != null) {
        // The stream is opened only to prove the Uri is readable; use closes it right after the
        // callback.
        inputStream.use {
          callback?.invoke(uri)
        }
        return uri
      }

      // The resolved path is used only if it is non-empty and the file exists on disk.
      val matchedPath: String? = FileUtils.getMatchedPath(context, uri)
      if (!matchedPath.isNullOrEmpty()) {
        val file = File(matchedPath)
        if (file.exists()) {
          return createFileProviderUri(context, file, callback)
        }
      }
    } catch (e: Exception) {
      XDLogger.w("handleContentUri error: ${e.message}")
    }

    // Reached when both checks fail or an exception was caught; the callback is not invoked on
    // this path.
    return uri
  }

  private fun handleFileUri(context: Context, uri: Uri, callback: ((Uri) -> Unit)? = null): Uri? {
    val path = uri.path
    if (!path.isNullOrEmpty()) {
      val file = File(path)
      if (file.exists()) {
        return createFileProviderUri(context, file, callback)
      }
    }
    return uri
  }

  /**
   * Unlike the other handlers, this one returns null when nothing resolves.
   */
  private fun handleAbsolutePath(context: Context, uriString: String, callback: ((Uri) -> Unit)? = null): Uri? {
    try {
      // 尝试从 Uri 中提取文件绝对路径
      val uri = Uri.parse(uriString)
      // When FileUtils finds no path, the raw string itself is tried as a path, e.g.
      // "/sdcard/a.png".
      val path = FileUtils.getMatchedPath(context, uri) ?: uriString

      // 1. 尝试作为文件读取
      val file = File(path)
      if (file.exists()) {
        return createFileProviderUri(context, file, callback)
      }

      // 2. 尝试作为 MediaStore content Uri 读取
      val contentUri = FileUtils.getImageContentUriByFilePath(context, uriString)
      if (contentUri != null) {
        callback?.invoke(contentUri)
        return contentUri
      }
    } catch (e: Exception) {
      XDLogger.w("handleAbsolutePath error: ${e.message}")
    }
    // Null covers a missing file, no content Uri match, and a caught exception.
    return null
  }

  /**
   * 根据类型值返回 SharePlatformType
   */
  @JvmStatic
  fun getSharePlatformByType(originType: Int): SharePlatformType? {
    // Linear scan over the enum; the first entry whose type equals originType wins, and null means
    // no match.
    var platformType: SharePlatformType? = null

    for (type in SharePlatformType.values()) {
      if (type.type == originType) {
        platformType = type
        break
      }
    }

    return platformType
  }

  /**
   * 检查指定类型的分享平台的 App 是否已经安装
   *
   * @param activity 传入的 Activity
   * @param sharePlatformType 分享平台的类型
   * @return 安装结果，true 为已安装，false 为未安装
   */
  fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
    // The flag stays false for a null activity, for types in the empty else branch, and when any
    // check throws.
    var flag = false

    if (null == activity) {
      XDLogger.w("isAppInstalled error : activity is null")
      return flag
    }

    try {
      when (sharePlatformType) {
        SharePlatformType.WeChat -> {
          // getPackageInfo throws NameNotFoundException for a missing package rather than
          // returning null, so an absent app reaches the catch and leaves the flag false.
          flag = activity.packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES) != null
        }

        SharePlatformType.Line -> {
          flag = activity.packageManager.getPackageInfo("jp.naver.line.android", 0) != null
        }

        SharePlatformType.Facebook -> {
          flag = activity.packageManager.getPackageInfo("com.facebook.katana", 0) != null
        }

        SharePlatformType.Twitter -> {
          flag = activity.packageManager.getPackageInfo("com.twitter.android", 0) != null
        }

        SharePlatformType.QQ -> {
          // The QQ check needs an appId from XDConfigManager; a missing or empty id returns false
          // before the SDK is touched.
          val appId = XDConfigManager.getInstance().xdConfig?.qqConfig?.appId

          if (appId.isNullOrEmpty()) {
            XDLogger.w("QQ app_id not found, check XDConfig.json file")
            return false
          }

          // On Android Q and above, the QQ SDK is given the same FileProvider authority that
          // createFileProviderUri uses.
          val tencentApi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Tencent.createInstance(appId, activity.applicationContext, "${activity.packageName}.fileprovider")
          } else {
            Tencent.createInstance(appId, activity.applicationContext)
          }
          flag = tencentApi.isQQInstalled(activity)
        }

        SharePlatformType.Weibo -> {
          val weiboApi = WBAPIFactory.createWBAPI(activity)
          flag = weiboApi.isWBAppInstalled
        }

        SharePlatformType.XHS -> {
          flag = XhsShareSdkTools.isXhsInstalled(activity)
        }

        SharePlatformType.TikTok -> {
          flag = TikTokAppCheckUtil.isTikTokAppInstalled(activity)
        }

        SharePlatformType.Instagram -> {
          flag = activity.packageManager.getPackageInfo("com.instagram.android", 0) != null
        }

        SharePlatformType.DouYin -> {
          // The DouYin SDK is initialised only when it has no config yet, so later calls reuse the
          // first appId.
          if ((DouYinOpenApiFactory.getConfig()) == null) {
            var dyAppId: String? = null
            XDConfigManager.getInstance().xdConfig?.douYinConfig?.let {
              dyAppId = it.appId
            }

            if (dyAppId.isNullOrEmpty()) {
              XDLogger.w("DouYin app_id not found, check XDConfig.json file")
              return false
            }

            DouYinOpenApiFactory.init(DouYinOpenConfig(dyAppId))

            if (EnvHelper.isLogDebuggable()) {
              DouYinOpenApiFactory.setDebuggable(true)
            }
          }

          val douYinOpenApi = DouYinOpenApiFactory.create(activity)
          // A null API instance counts as not installed.
          flag = douYinOpenApi?.isAppInstalled ?: false
        }

        SharePlatformType.KuaiShou -> {
          // A non-empty result, meaning at least one of the two listed app ids passed validation,
          // counts as installed.
          val res = KwaiPlatformUtil.validateAppInstalled(
            activity, arrayOf("kwai_app", "nebula_app"))

          flag = res.isNotEmpty()
        }

        SharePlatformType.TapTap -> {
          flag = TapSDKWrapper.isAppInstalled(activity)
        }

        else -> {
        }
      }
    } catch (th: Throwable) {
      // Catching Throwable rather than Exception means Errors raised by SDK calls also end as
      // false.
      XDLogger.e("check isAppInstalled error : ${th.message}")
    }

    return flag
  }

  /**
   * 安全获取媒体文件的 Uri，兼容传入 "content://"、"file://"、"https://"格式 URL 或绝对路径
   *
   * @param context 上下文
   * @param uriOrPath Uri 字符串或绝对路径，为空时返回 null
   * @param callback 获得可用的 [Uri] 时通过该回调返回
   * @return 安全的 Uri，无法获取时返回 null
   */
  @JvmStatic
  fun getMediaUri(context: Context, uriOrPath: String?, callback: ((Uri) -> Unit)? = null): Uri? {
    // Null or empty input returns null without a callback.
    if (uriOrPath.isNullOrEmpty()) {
      return null
    }

    // Only these four case-sensitive prefixes are parsed as Uris; every other string, such as
    // "/storage/x.jpg", is treated as a file path.
    if (uriOrPath.startsWith("content://")
      || uriOrPath.startsWith("file://")
      || uriOrPath.startsWith("http://")
      || uriOrPath.startsWith("https://")
    ) {
      try {
        val uri = Uri.parse(uriOrPath)
        return getMediaUri(context, uri, callback)
      } catch (e: Exception) {
        XDLogger.w("ShareInternalUtility parse Uri error: ${e.message}")
      }
      // Reached only when parsing or dispatching throws.
      return null
    } else {
      // 绝对路径
      return handleAbsolutePath(context, uriOrPath, callback)
    }
  }
}
