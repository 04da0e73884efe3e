/*
 * Keeps a primary and a backup API base URL in priority order and picks which one requests use.
 * init seeds both at weight 0. getPollBaseUrl re-sorts, returns the top entry after any
 * replacement from the shared hostMap, and records it as the current host. reduceHostWeight and
 * resetHostWeight only touch that recorded entry, so they do nothing before getPollBaseUrl has
 * run. init must run before either URL getter, because both read index 0.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Host 管理器，负责管理和解析应用中使用的动态 HostUrl
 * 采用单例模式，提供单一的访问点和统一的接口
 */
class HostManager {

    /**
     * 主机信息
     */
    inner class HostInfo(val baseUrl: String, val isPrimary: Boolean, val defaultOrder: Int) {

        /**
         * Starts at 0 and only goes down through reduceWeight or back to 0 through resetWeight, so
         * a lower value means more recorded failures.
         */
        var weight: Int = 0 // 主机权重
            private set

        /**
         * 降低权重
         */
        fun reduceWeight() {
            if (weight > Int.MIN_VALUE) { // 避免整型下溢
                weight--
            }
        }

        /**
         * 重置权重为0
         */
        fun resetWeight() {
            weight = 0
        }

        override fun toString(): String {
            return "HostInfo(baseUrl='$baseUrl', primary=$isPrimary, defaultOrder=$defaultOrder, weight=$weight)"
        }
    }

    private var xdBizBaseUrl: String? = null // 业务 URL 缓存

    private val hostPriorityList = CopyOnWriteArrayList<HostInfo>()

    /**
     * Sorts ascending by weight. At equal weight a primary ranks above a non-primary, and two
     * primaries are ordered by defaultOrder. sortHost reverses the result: with the primary at -1
     * and the backup at 0 the backup comes first, while with both at 0 the primary stays first.
     */
    private val hostComparator = Comparator<HostInfo> { h1, h2 ->
        if (h1.weight == h2.weight) {
            if (h1.isPrimary && h2.isPrimary) {
                return@Comparator h1.defaultOrder - h2.defaultOrder
            }
            return@Comparator if (h1.isPrimary) 1 else if (h2.isPrimary) -1 else h1.weight - h2.weight
        }
        h1.weight - h2.weight
    }

    private var initialized = false
    private var currentHost: String? = null

    /**
     * Matches on the unreplaced baseUrl that getPollBaseUrl stored, so host replacements do not
     * affect the lookup.
     */
    private fun getCurrentHostInfo() = hostPriorityList.firstOrNull { it.baseUrl == currentHost }

    @Synchronized
    private fun sortHost() {
        val list = mutableListOf<HostInfo>().apply {
            addAll(hostPriorityList)
            sortWith(hostComparator)
            reverse()
        }
        hostPriorityList.clear()
        hostPriorityList.addAll(list)
    }

    /**
     * 按优先级排序后返回当前使用的 Host
     *
     * @return 优先级最高的 Host
     */
    @Synchronized
    fun getPollBaseUrl(): String {
        sortHost()
        return getReplacedHost(hostPriorityList[0].baseUrl).also {
            currentHost = hostPriorityList[0].baseUrl
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("$TAG ---- getPollBaseUrl: ${Arrays.toString(hostPriorityList.toArray())}")
            }
        }
    }

    @Synchronized
    fun getXDBaseUrl(): String {
        // Computed once from whichever entry is first at that time, then cached. Later reordering
        // or new replacement pairs do not change it.
        return xdBizBaseUrl ?: getReplacedHost(hostPriorityList[0].baseUrl).also { xdBizBaseUrl = it }
    }

    /**
     * 初始化管理器，解析并存储主备域名
     */
    @Synchronized
    fun init() {
        // Repeated calls return early, so the two entries are added only once.
        if (initialized) return
        hostPriorityList.add(HostInfo(ApiEndpoint.MAJOR.getByRegionType(), true, 0))
        hostPriorityList.add(HostInfo(ApiEndpoint.BACKUP.getByRegionType(), false, 0))
        sortHost()
        initialized = true
    }

    fun isContainsDynamicHostUrl(requestHost: String): Boolean {
        // True when the given host occurs as a substring of any stored base URL.
        return hostPriorityList.any { it.baseUrl.contains(requestHost) }
    }

    fun reduceHostWeight() {
        // While the device is offline, a failed request is not counted against the current host.
        if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) return
        getCurrentHostInfo()?.also {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("$TAG ---- reduce HostWeight: $it")
            }
            it.reduceWeight()
        }
    }

    /**
     * 重置主机权重
     */
    fun resetHostWeight() {
        getCurrentHostInfo()?.let {
            it.resetWeight()
        }
    }

    companion object {

        private const val TAG = "HostManager"

        /**
         * Shared by every HostManager. Keys are the strings passed to addReplacedHostPair, and
         * values are what getReplacedHost returns for them.
         */
        private val hostMap by lazy { hashMapOf<String, String>() }

        @JvmStatic
        val instance: HostManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HostManager()
        }

        @JvmStatic
        fun addReplacedHostPair(originalHost: String, newHost: String) {
            hostMap[originalHost] = newHost
        }

        @JvmStatic
        fun getReplacedHost(originalHost: String): String {
            // Returns the registered replacement for this exact string, otherwise the input
            // unchanged.
            return if (hostMap.isEmpty() || !hostMap.containsKey(originalHost)) originalHost else hostMap[originalHost] ?: originalHost
        }

        @JvmStatic
        fun removeReplacedHostPair(originalHost: String) {
            hostMap.remove(originalHost)
        }

        @JvmStatic
        fun clearReplacedHostPair() {
            hostMap.clear()
        }
    }
}
