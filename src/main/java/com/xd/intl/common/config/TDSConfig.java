/*
 * Holds configuration read from JSON by Gson. Each @SerializedName gives the JSON key, and
 * unannotated fields are matched by their own field names. region and bindEntryList start as an
 * empty string and an empty list, so they keep those values when their keys are absent. Every
 * other reference field stays null in that case, and booleans and longs stay false or 0.
 */
package com.xd.intl.common.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.common.entities.PaymentMethodConfig;

import java.util.ArrayList;
import java.util.List;

public class TDSConfig {

    @SerializedName("region")
    public String region = "";//地区

    @SerializedName("appId")
    public String appId;//游戏ID

    @SerializedName("bindEntries")
    public List<String> bindEntryList = new ArrayList<>();//绑定方式

    /**
     * Not included in toString, so it never appears in this object's string output.
     */
    @SerializedName("androidPaymentMethodConfig")
    public List<PaymentMethodConfig> paymentMethodConfigs; //支付选项列表

    @SerializedName("reportUrl")
    public String reportUrl;//上报地址

    @SerializedName("webPayUrl")
    public String webPayUrl;//发起web支付的地址

    @SerializedName("logoutUrl")
    public String logoutUrl;//注销账号URL地址

    @SerializedName("bindEntriesConfig")
    public List<BindEntriesConfig> bindEntriesConfig;//绑定方式

    public boolean enableTapPostAuth;

    public boolean enableDouYinCPS;

    public boolean enableDouYinCPSReport;

    public List<String> webWhiteList;

    public String themisOAIDKey; // Themis OAID 获取信息

    /**
     * A long, so a missing key leaves it at 0.
     */
    public long themisTimeOut; // Themis OAID 超时时间

    public String oAIDCert; // Themis OAID 证书文件

    @NonNull
    @Override
    public String toString() {
        return "TDSConfig{" +
                "region='" + region + '\'' +
                ", appId='" + appId + '\'' +
                ", bindEntryList=" + bindEntryList +
                ", reportUrl='" + reportUrl + '\'' +
                ", webPayUrl='" + webPayUrl + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                ", bindEntriesConfig=" + bindEntriesConfig +
                ", enableTapPostAuth=" + enableTapPostAuth +
                ", enableDouYinCPS=" + enableDouYinCPS +
                ", enableDouYinCPSReport=" + enableDouYinCPSReport +
                ", webWhiteList=" + webWhiteList +
                ", themisOAIDKey=" + themisOAIDKey +
                ", themisTimeOut=" + themisTimeOut +
                ", oAIDCert=" + oAIDCert +
                '}';
    }

    /**
     * One entry of bindEntriesConfig; canUnBind and canBind are ints taken as given, with no
     * mapping to boolean here.
     */
    public static class BindEntriesConfig{
        @SerializedName("entryName")
        public String entryName;
        /**
         * The Java field name differs in case from the JSON key canUnbind, so the annotation is
         * what links them.
         */
        @SerializedName("canUnbind")
        public int canUnBind;
        @SerializedName("canBind")
        public int canBind;

        @NonNull
        @Override
        public String toString() {
            return "BindEntriesConfig{" +
                    "entryName='" + entryName + '\'' +
                    ", canUnBind=" + canUnBind +
                    ", canBind=" + canBind +
                    '}';
        }
    }
}
