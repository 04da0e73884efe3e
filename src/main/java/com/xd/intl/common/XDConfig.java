/*
 * Holds the game's configuration as a Serializable bean that Gson fills from JSON, using the keys
 * given in the SerializedName annotations, with one nested config object per login, analytics,
 * push or ad provider. Callers read the fields directly, except the region. The region is kept as
 * its raw string and reached only through the RegionType getter and setter, so any stored value
 * resolves to one of the two enum cases.
 */
package com.xd.intl.common;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.ADConfig;
import com.xd.intl.common.entities.AdjustConfig;
import com.xd.intl.common.entities.AliyunConfig;
import com.xd.intl.common.entities.AppleConfig;
import com.xd.intl.common.entities.AppsFlyerConfig;
import com.xd.sdk.common.entities.AntiConfig;
import com.xd.sdk.common.entities.DouYinConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.FirebaseConfig;
import com.xd.intl.common.entities.GoogleConfig;
import com.xd.sdk.common.entities.KwaiConfig;
import com.xd.intl.common.entities.LineConfig;
import com.xd.sdk.common.entities.PushConfig;
import com.xd.intl.common.entities.QQConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.sdk.common.entities.TikTokConfig;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.intl.common.entities.WeiBoConfig;
import com.xd.sdk.common.entities.XhsConfig;

import java.io.Serializable;
import java.util.List;

public class XDConfig implements Serializable {

    @SerializedName("game_name")
    public String gameName;

    @SerializedName("app_id")
    public String appId;

    @SerializedName("client_id")
    public String clientId;

    /**
     * Raw region string as delivered. It is private so callers go through getRegionType, which
     * never returns null.
     */
    @SerializedName("region_type")
    private String regionType;

    /**
     * This field has no SerializedName, so Gson matches it, and the other unannotated fields
     * below, by the Java field name itself.
     */
    public List<TDSConfig.BindEntriesConfig> bindEntriesConfig;

    @SerializedName("wechat")
    public WeChatConfig weChatConfig;

    @SerializedName("kuaishou")
    public KwaiConfig kwaiConfig;

    @SerializedName("qq")
    public QQConfig qqConfig;

    @SerializedName("weibo")
    public WeiBoConfig weiBoConfig;

    @SerializedName("google")
    public GoogleConfig googleConfig;

    @SerializedName("apple")
    public AppleConfig appleConfig;

    @SerializedName("facebook")
    public FacebookConfig facebookConfig;

    @SerializedName("twitter")
    public TwitterConfig twitterConfig;

    @SerializedName("line")
    public LineConfig lineConfig;

    @SerializedName("appsflyer")
    public AppsFlyerConfig appsFlyerConfig;

    @SerializedName("firebase")
    public FirebaseConfig firebaseConfig;

    @SerializedName("aliyun")
    public AliyunConfig aliyunConfig;

    @SerializedName("tapsdk")
    public TapSdkConfig tapSdkConfig;

    @SerializedName("anti_config")
    public AntiConfig antiConfig;

    @SerializedName("adjust")
    public AdjustConfig adjustConfig;

    @SerializedName("push_config")
    public PushConfig pushConfig;

    @SerializedName("ad_config")
    public ADConfig adConfig;

    @SerializedName("logout_url")
    public String logoutUrl;

    @SerializedName("report_url")
    public String reportUrl;

    @SerializedName("web_pay_url")
    public String webPayUrl;

    @SerializedName("is_offer_personalized")
    public boolean isOfferPersonalized;

    @SerializedName("tiktok")
    public TikTokConfig tikTokConfig;

    @SerializedName("douyin")
    public DouYinConfig douYinConfig;

    @SerializedName("xhs")
    public XhsConfig xhsConfig;

    @SerializedName("logos")
    public List<String> gameLogos;

    public boolean enableDouYinCPS;

    public boolean enableDouYinCPSReport;

    public boolean enableTapPostAuth;

    /**
     * The comparison ignores case and is called on the enum's name, so a null or unrecognised
     * stored value falls through to CN instead of throwing. Only a case-insensitive match of
     * Global's type name yields Global.
     */
    public RegionType getRegionType() {
        if (RegionType.Global.getTypeName().equalsIgnoreCase(regionType)) {
            return RegionType.Global;
        }
        return RegionType.CN;
    }

    /**
     * Stores the enum's type name, so a value set here reads back as the same enum. A null
     * argument throws NullPointerException.
     */
    public void setRegionType(RegionType regionType) {
        this.regionType = regionType.getTypeName();
    }

    public List<String> bindEntryList;

    public List<String> webWhiteList;

    public String serverRegion;
}
