/*
 * Holds the game's XDConfig for the process, parsed from the config asset and patched with server
 * values, together with the package type, channel and payment methods. init(Context, InitParams)
 * records package type and channel and then loads the asset; getXdConfig loads it on first use if
 * no init ran, so getters work before init. After each asset parse, loadServerConfigByCache
 * overlays the cached server config, and updateXDConfigByServerConfig applies later server configs
 * the same way.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xd.intl.common.XDConfig;
import com.xd.sdk.common.entities.AntiConfig;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.sdk.common.data.model.DeviceConfig;
import com.xd.sdk.common.data.model.DevicePreferencesConfig;
import com.xd.sdk.common.data.model.DevicePreferencesConfigKt;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.data.model.PackageType;
import com.xd.sdk.common.entities.PaymentMethodConfig;
import com.xd.sdk.common.net.CommonApiManager;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.core.utils.LifeUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class XDConfigManager {


    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile XDConfigManager instance;
    private XDConfig xdConfig;
    private PackageType initPackageType = PackageType.Normal;
    private String initChannel = "";
    /**
     * Starts empty and is replaced only by a non-null list from a server config.
     */
    private List<PaymentMethodConfig> paymentMethodConfigs = new ArrayList<>();

    private XDConfigManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static XDConfigManager getInstance() {
        if (instance == null) {
            synchronized (XDConfigManager.class) {
                if (instance == null) {
                    instance = new XDConfigManager();
                }
            }
        }
        return instance;
    }

    /** Keeps the game's package type and channel, then reads the config asset. */
    public void init(Context context, InitParams initParams) {
        initPackageType = initParams.getPackageType();
        initChannel = initParams.getChannelName();
        // Passing null selects the branch that reads the asset and applies the cached server
        // config.
        init(context, (XDConfig) null);
    }

    public PackageType getInitPackageType() {
        return initPackageType;
    }

    public String getInitChannel() {
        return initChannel;
    }

    /** Tells the server which push id reaches this device. */
    public void updateDeviceReference(String pushId) {
        // CN region types (including a missing config) use the CN push type constant, all others
        // the Firebase one.
        String pushType = isRegionTypeCN() ? DevicePreferencesConfigKt.PUSH_TYPE_ALI : DevicePreferencesConfigKt.PUSH_TYPE_FIREBASE;
        // Runs on the io scheduler; success and failure are only logged, and nothing is retried.
        CommonApiManager.INSTANCE.updateDevicePreferences(
                        new DevicePreferencesConfig("PUSH", new DeviceConfig(null, null, null, pushType, pushId)))
                .subscribeOn(Schedulers.io())
                .subscribe(unit -> XDLogger.i("updateDeviceReference success"),
                        e -> XDLogger.w("updateDeviceReference error: " + e.getMessage()));
    }

    public void init(Context context, XDConfig xdConfig) {
        // A config passed in is used as given, and the cached server config is not applied to it.
        if (xdConfig != null) {
            this.xdConfig = xdConfig;
        } else {
            String xdConfigStr = FileUtils.getJsonFromAssetsFile(context, EnvHelper.getConfigFileName());
            this.xdConfig = GsonUtils.json2Obj(xdConfigStr, XDConfig.class);
            loadServerConfigByCache();
        }
    }

    private void loadServerConfigByCache() {
        XDGServerConfig xdgServerConfig = LocalCacheManager.getServerConfigCache();
        updateXDConfigByServerConfig(xdgServerConfig);
    }

    /**
     * 游戏id
     *
     * @return
     */
    public String getXDClientId() {
        return getXdConfig().clientId;
    }

    public XDConfig getXdConfig() {
        // Lazy load using the application context when init was never called or the parse gave
        // null.
        if (xdConfig == null) {
            String xdConfigStr = FileUtils.getJsonFromAssetsFile(LifeUtil.getApp(), EnvHelper.getConfigFileName());
            xdConfig = GsonUtils.json2Obj(xdConfigStr, XDConfig.class);
            loadServerConfigByCache();
        }
        return xdConfig;
    }

    /**
     * 获取SDK服务端地区标识
     * 优先使用 EnvHelper 中的目标地区，否则使用 XDConfig 内配置的服务端地区
     *
     * @return
     */
    public String getCountryOrRegion() {
        String targetCountry = EnvHelper.getTargetCountryOrRegion();
        // An empty or null target from EnvHelper falls back to the config's server region.
        return TextUtils.isEmpty(targetCountry) ? getXdConfig().serverRegion : targetCountry;
    }

    /** The anti-addiction settings; the defaults when the config has none. */
    public AntiConfig getAntiConfig() {
        XDConfig config = getXdConfig();
        // A new AntiConfig is returned on each call when none is configured.
        return config == null || config.antiConfig == null ? new AntiConfig() : config.antiConfig;
    }

    public long getThemisTimeout() {
        return ThemisLiteManager.DEFAULT_TIME_OUT;
    }

    public RegionType getRegionType() {
        return getXdConfig().getRegionType();
    }

    /**
     * 是否是国内的地区类型
     *
     * @return
     */
    public boolean isRegionTypeCN() {
        XDConfig xdConfig = getXdConfig();
        // A missing config counts as CN, so until a config parses the CN paths are taken; for
        // example XDAgreementManager.load then builds the built-in CN agreements.
        return xdConfig == null || xdConfig.getRegionType() == RegionType.CN;
    }

    /**
     * 根据服务端配置，更新本地的xd配置
     */
    public void updateXDConfigByServerConfig(XDGServerConfig xdgServerConfig) {
        if (xdgServerConfig != null) {
            TDSConfig tdsConfig = xdgServerConfig.getConfigs();
            // Does nothing until xdConfig exists; appId, region and the bind entries are
            // overwritten even when empty, while the three URLs are kept unless the server sends a
            // non-empty value.
            if (tdsConfig != null && xdConfig != null) {
                xdConfig.appId = tdsConfig.appId;
                xdConfig.serverRegion = tdsConfig.region;
                if (!TextUtils.isEmpty(tdsConfig.reportUrl)) {
                    xdConfig.reportUrl = tdsConfig.reportUrl;
                }
                if (!TextUtils.isEmpty(tdsConfig.logoutUrl)) {
                    xdConfig.logoutUrl = tdsConfig.logoutUrl;
                }
                if (!TextUtils.isEmpty(tdsConfig.webPayUrl)) {
                    xdConfig.webPayUrl = tdsConfig.webPayUrl;
                }
                xdConfig.bindEntryList = tdsConfig.bindEntryList;

                xdConfig.bindEntriesConfig = tdsConfig.bindEntriesConfig;
                if (tdsConfig.paymentMethodConfigs != null) {
                    paymentMethodConfigs = tdsConfig.paymentMethodConfigs;
                }
            }
        }
    }

    /** The CN pay channels the server config offers; empty until it arrives. */
    public List<PaymentMethodConfig> getPaymentMethodConfigs() {
        // Returns the held list itself, so callers see whichever list the last server config
        // supplied.
        return paymentMethodConfigs;
    }

    /** Whether store prices are personalized for the player (XDConfig "is_offer_personalized"). */
    public boolean IsOfferPersonalized() {
        XDConfig config = getXdConfig();
        // False when no config could be parsed.
        return config != null && config.isOfferPersonalized;
    }
}
