/*
 * Decides whether the player must see the terms dialog, shows it, and records and reports the
 * player's consent. load sets the session's agreement config from the cached server config or, for
 * CN games with no cache, a built-in CN config; fetchAgreementConfig later replaces it with the
 * server's copy. checkAgreement compares that config with the signed copy stored per region
 * (checkAgreementStatus), moving consent found in older preference stores into the new format, and
 * on agreement keeps the config in curSessionUserSignedAgreementConfig, which
 * agreementConfirmAndSavedSignedStatus then persists and uploads. clearStatusWhenLogout wipes the
 * per-region store and the session's signed config.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGAgreement;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.AgreementCallback;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.AgreementCheckResult;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.tracker.aliyun.AgreementLogger;
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.intl.common.ui.AgreementDialogFragment;
import com.xd.intl.common.ui.KRAgreementDialogFragment;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.SP;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDAgreementManager {

    /**
     * Store names from the older consent format; isCNAgreementSigned and checkAgreementStatus
     * treat any entry in the CN store as prior consent.
     */
    private static final String SP_NAME_FOR_OLD_CN_PROTOCOL = "protocol_config";
    private static final String SP_NAME_FOR_OLD_GLOBAL_PROTOCOL = "privacy_preference";

    /**
     * Signed configs are stored as JSON, one entry per region, under this prefix plus the region
     * code; for example region KR uses key_for_new_agreement_KR.
     */
    private static final String SP_NAME_FOR_NEW_AGREEMENT = "new_agreement_cache_config";
    private static final String KEY_FOR_NEW_AGREEMENT = "key_for_new_agreement_";

    /**
     * Version given to the built-in CN config; checkAgreementStatus treats a saved "latest" as
     * matching any current version, and fetchAgreementConfig rewrites saved CN copies holding it
     * to the server's version.
     */
    public static final String BASE_CN_AGREEMENT_VERSION = "latest";
    public static final String BASE_CN_AGREEMENT_REGION = "DF";

    /**
     * Document types of the built-in CN config, each paired with the URL below it when load builds
     * the list.
     */
    private static final String BASE_CN_TYPE_1 = "terms-of-service";
    private static final String BASE_CN_URL_1 = "https://protocol.vendor.example/sdk-agreement-1.0.html";
    private static final String BASE_CN_TYPE_2 = "privacy-policy";
    private static final String BASE_CN_URL_2 = "https://protocol.vendor.example/sdk-privacy-1.0.html";
    private static final String BASE_CN_TYPE_3 = "sharing-checklist";
    private static final String BASE_CN_URL_3 = "https://protocol.vendor.example/sdk-share-1.0.html";
    private static final String BASE_CN_TYPE_4 = "children-protection-rules";
    private static final String BASE_CN_URL_4 = "https://protocol.vendor.example/sdk-child-protection-1.0.html";

    /**
     * 当前Sdk session 中正在使用的协议配置信息，可能是从服务端取回的，也可能是本地配置的
     */
    private AgreementConfig curSessionAgreementConfig;
    /**
     * 当前Sdk Session中用户签署的协议对应的配置信息
     */
    private AgreementConfig curSessionUserSignedAgreementConfig;


    /**
     * Volatile so that getInstance's unlocked read sees a fully built instance once another thread
     * has published it.
     */
    private static volatile XDAgreementManager sInstance;

    private XDAgreementManager() {

    }

    /**
     * Double-checked locking: the first null check skips the lock after creation, and the second,
     * inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static XDAgreementManager getInstance() {
        if (sInstance == null) {
            synchronized (XDAgreementManager.class) {
                if (sInstance == null) {
                    sInstance = new XDAgreementManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only the cached server config or, when there is none and the region type is CN, a built-in
     * CN config is used; for a non-CN game with no cache the session config becomes null, and
     * checkAgreement then shows nothing until fetchAgreementConfig succeeds.
     */
    public void load() {
        AgreementConfig agreementConfig = LocalCacheManager.getServerAgreementConfigCache();
        if (agreementConfig == null && XDConfigManager.getInstance().isRegionTypeCN()) {
            // 本地没有缓存的服务端协议配置信息，且是 国内的 才处理以下逻辑（协议内容内置）
            agreementConfig = new AgreementConfig();
            agreementConfig.agreementRegion = BASE_CN_AGREEMENT_REGION;
            agreementConfig.agreementVersion = BASE_CN_AGREEMENT_VERSION;
            agreementConfig.agreementUrl = "https://protocol.vendor.example/sdk/merger.html";
            // Starts as not uploaded so that, once signed, agreementConfirmAndSavedSignedStatus
            // will save and upload it.
            agreementConfig.isUserAgreementUploaded = false;
            // 设置多语言协议的一些kv 信息
            List<XDGAgreement> xdgAgreementList = new ArrayList<>(4);
            xdgAgreementList.add(new XDGAgreement(BASE_CN_TYPE_1, BASE_CN_URL_1));
            xdgAgreementList.add(new XDGAgreement(BASE_CN_TYPE_2, BASE_CN_URL_2));
            xdgAgreementList.add(new XDGAgreement(BASE_CN_TYPE_3, BASE_CN_URL_3));
            xdgAgreementList.add(new XDGAgreement(BASE_CN_TYPE_4, BASE_CN_URL_4));
            agreementConfig.agreements = xdgAgreementList;
        }
        // Overwrites any config set earlier in this session, including with null.
        curSessionAgreementConfig = agreementConfig;
    }

    /**
     * 保存当前会话用户签署的协议对应的配置信息
     *
     * @param xdgUser {@link XDGUser}
     */
    public void agreementConfirmAndSavedSignedStatus(final XDGUser xdgUser) {
        // Acts only after onAgree in checkAgreement has set the signed config in this session and
        // while that config is not marked uploaded; the local save comes before the request so the
        // consent is kept even if the upload fails.
        final AgreementConfig currentConfig = curSessionUserSignedAgreementConfig;
        if (currentConfig != null && !currentConfig.isUserAgreementUploaded) {
            // 当前 session 用户成功签署协议，则 更新sp 中 当前用户的协议签署情况
            saveUserSignedAgreementConfigCache(currentConfig);

            Map<String, Object> param = null;
            // Push choices sent with the confirmation: the special KR UI sends day and night
            // choices separately, other configs whose region is KR (any case) send one combined
            // choice, and every other region sends null.
            if (EnvHelper.isIsSpecialKRAgreementUI()) {
                param = new HashMap<>(2);
                param.put("push_agreement_day", CurrentSessionDataManager.getInstance().isKrOptionalDayPushSelected());
                param.put("push_agreement_night", CurrentSessionDataManager.getInstance().isKrOptionalNightPushSelected());
            } else if ("KR".equalsIgnoreCase(currentConfig.agreementRegion)) {
                param = Collections.singletonMap("push_agreement", CurrentSessionDataManager.getInstance().isKrOptionalRuleSelected());
            }
            AgreementConfirmParam confirmParam = new AgreementConfirmParam(
                    XDConfigManager.getInstance().getXDClientId(),
                    CurrentSessionDataManager.getInstance().getGuestUniqueID(),
                    currentConfig.agreementRegion,
                    currentConfig.agreementVersion,
                    xdgUser == null ? "" : xdgUser.getId(),
                    param);
            // The request runs on the io scheduler and the listener is called on the Android main
            // thread.
            Api.getInstance().getCommonApiService().uploadAgreementConfirm(confirmParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<AgreementConfirmResult>() {
                        @Override
                        public void onSuccess(AgreementConfirmResult data) {
                            TDSLogger.i("uploadAgreementConfirm result: " + (data == null ? "null" : data.toString()));
                            if (data != null) {
                                // 更新本地保存信息的状态，如果服务端上传协议确认信息成功
                                AgreementConfig cacheAgreementConfig = getUserSignedAgreementConfigCacheByRegion(currentConfig.agreementRegion);
                                if (cacheAgreementConfig != null) {
                                    cacheAgreementConfig.isUserAgreementUploaded = true;
                                    saveUserSignedAgreementConfigCache(cacheAgreementConfig);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, @NonNull XDGError error) {
                            // On failure the error is only logged and the stored copy stays marked
                            // as not uploaded.
                            TDSLogger.e("uploadAgreementConfirm result error: " + code + ", " + error);
                        }
                    }));
        }
    }

    /**
     * 用户是否签署了 某协议（协议版本、协议地区）
     */
    private boolean isNewAgreementSigned(String agreementRegion) {
        // Signed means a stored copy exists for the region with a non-empty version; the version
        // is not compared with the current config here.
        AgreementConfig savedAgreementConfig = getUserSignedAgreementConfigCacheByRegion(agreementRegion);
        if (savedAgreementConfig == null || TextUtils.isEmpty(savedAgreementConfig.agreementVersion)) {
            return false;
        }
        return true;
    }

    /**
     * 用户是否签署同意了国内协议
     */
    public boolean isCNAgreementSigned() {
        // New-format consent under region DF decides first; otherwise, only for CN games, any
        // entry at all in the old CN store counts as signed.
        boolean newCNSigned = isNewAgreementSigned(BASE_CN_AGREEMENT_REGION);
        if (!newCNSigned) {
            // 没有签署新协议，判断老逻辑
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                // 配置的地区是国内，判断旧国内协议的签署情况
                SP oldCNSP = SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL);
                Map<String, ?> cnAllData = oldCNSP.getAll();
                return cnAllData != null && cnAllData.size() > 0;
            }
        }
        return newCNSigned;
    }

    /**
     * 用户是否签署同意了国外（全球）协议
     */
    public boolean isGlobalAgreementSigned(String agreementRegion) {
        // When the region has no new-format consent, a non-CN game returns true whenever a user is
        // logged in, without reading the old global store.
        boolean newGlobalSigned = isNewAgreementSigned(agreementRegion);
        if (!newGlobalSigned) {
            // 没有签署新协议，判断老逻辑
            if (!XDConfigManager.getInstance().isRegionTypeCN() && GlobalUserStore.INSTANCE.getCurrentXDUser() != null) {
                // 配置的地区是国外，判断旧国外协议的签署情况
                return true;
            }
        }
        return newGlobalSigned;
    }

    /**
     * The callback gets true when nothing needs showing (including a null session config) or after
     * the user agrees, and false with error code -1 when the user disagrees; the dialog is shown
     * through the activity's fragment manager.
     */
    public void checkAgreement(final Activity activity, Callback<Boolean> resultCallback) {
        AgreementCheckResult checkResult = checkAgreementStatus();
        final AgreementConfig agreementConfig = curSessionAgreementConfig;
        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        // With no logged-in user the account logged for the ask and agree events is empty.
        final String account = xdgUser != null ? xdgUser.getId() : "";
        if (checkResult.needShow && agreementConfig != null) {
            final String currentRegionType = agreementConfig.agreementRegion;
            // Privacy type used in the log events: 2 for KR, 3 for US, 1 for anything else, so
            // region DF gives 1; these checks are case-sensitive.
            final int tempPrivacyType = "KR".equals(currentRegionType) ? 2 : "US".equals(currentRegionType) ? 3 : 1;

            // 需要打开协议界面
            final Callback<Boolean> callback = resultCallback;
            AgreementCallback innerCallback = new AgreementCallback() {
                @Override
                public void onAgree(@Nullable String agreePrivacyPartList) {
                    // Only keeps the agreed config in memory; saving and uploading wait until
                    // agreementConfirmAndSavedSignedStatus is called.
                    curSessionUserSignedAgreementConfig = agreementConfig;
                    CommonParameterManager.getInstance().initAfterAgreementAgreed();
                    CloudLogHelper.initImmutableDeviceProperties();
                    AgreementLogger.getInstance().loginAgreePrivacy(tempPrivacyType, account, currentRegionType, agreementConfig.agreementVersion, agreePrivacyPartList);
                    if (callback != null) {
                        callback.onCallback(true, null);
                    }
                }

                @Override
                public void onDisagreeConfirm() {
                    if (callback != null) {
                        callback.onCallback(false, new XDGError(-1, "User disagree agreement, you should exit System."));
                    }
                }
            };

            (EnvHelper.isIsSpecialKRAgreementUI() ?
                    KRAgreementDialogFragment.newInstance(agreementConfig, innerCallback) : AgreementDialogFragment.newInstance(checkResult.firstCheck, agreementConfig, innerCallback))
                    .show(activity.getFragmentManager(), "AgreementDialogFragment");
            // Logged right after the dialog is handed to the fragment manager, before the user
            // answers.
            AgreementLogger.getInstance().loginAskPrivacy(tempPrivacyType, account, agreementConfig.agreementRegion, agreementConfig.agreementVersion);
        } else {
            // 用户已同意协议 or 错误，直接返回
            if (resultCallback != null) {
                // Also reached when the session config is null, so with no config the caller
                // proceeds as if agreed.
                resultCallback.onCallback(true, null);
            }
        }
    }

    public AgreementConfig getCurSessionAgreementConfig() {
        return curSessionAgreementConfig;
    }

    /**
     * Looks up the region's key with an empty default and parses the stored JSON; callers treat a
     * null result as not signed.
     */
    public AgreementConfig getUserSignedAgreementConfigCacheByRegion(String region) {
        SP sp = SP.getSP(SP_NAME_FOR_NEW_AGREEMENT);
        String spValue = sp.getString(KEY_FOR_NEW_AGREEMENT + region, "");
        return GsonUtils.json2Obj(spValue, AgreementConfig.class);
    }

    /**
     * 退出登录要做的事情
     */
    public void clearStatusWhenLogout() {
        // Clears every region's signed entry in the new-format store; the old-format stores are
        // not touched.
        SP sp = SP.getSP(SP_NAME_FOR_NEW_AGREEMENT);
        sp.clear();
        curSessionUserSignedAgreementConfig = null;
    }

    /**
     * 去服务端拉取协议配置信息
     *
     * @param callback
     */
    public void fetchAgreementConfig(final Callback<AgreementConfig> callback) {
        // Fetches only when a local config could be obtained; otherwise the callback gets error -1
        // at once and no request is made.
        if (XDConfigManager.getInstance().getXdConfig() != null) {

            Api.getInstance().getCommonApiService().fetchAgreementConfig()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<AgreementConfig>() {

                        @Override
                        public void onSuccess(AgreementConfig agreementConfig) {
                            if (agreementConfig != null) {

                                // 保存服务端协议配置信息到本地
                                LocalCacheManager.saveServerAgreementConfig(agreementConfig);
                                // 更新当前会话使用的协议数据配置信息
                                curSessionAgreementConfig = agreementConfig;
                                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                                    // 国内游戏
                                    AgreementConfig cnSavedConfig = getUserSignedAgreementConfigCacheByRegion(BASE_CN_AGREEMENT_REGION);
                                    // CN consent given under the built-in config was saved with
                                    // version "latest", which checkAgreementStatus matches against
                                    // any version; writing the server version in makes later
                                    // comparisons exact, e.g. saved latest with server 2.0 becomes
                                    // 2.0, and a later server 2.1 then shows the dialog again.
                                    if (cnSavedConfig != null && BASE_CN_AGREEMENT_VERSION.equals(cnSavedConfig.agreementVersion)) {
                                        // 需要更新 cnSavedConfig 中的 agreementVersion
                                        cnSavedConfig.agreementVersion = agreementConfig.agreementVersion;
                                        saveUserSignedAgreementConfigCache(cnSavedConfig);
                                    }
                                    // The same rewrite for a consent given this session and not
                                    // yet saved, so the later upload sends the server version
                                    // instead of "latest".
                                    if (curSessionUserSignedAgreementConfig != null && BASE_CN_AGREEMENT_VERSION.equals(curSessionUserSignedAgreementConfig.agreementVersion)) {
                                        // 需要更新 当前会话已签署的config
                                        curSessionUserSignedAgreementConfig.agreementVersion = agreementConfig.agreementVersion;
                                    }
                                }

                                if (callback != null) {
                                    callback.onCallback(agreementConfig, null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onCallback(null, new XDGError(-1, "agreementConfig is null"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, @NonNull XDGError error) {
                            // The callback gets the server error unchanged and the session config
                            // stays as it was.
                            TDSLogger.e("failed: " + code + ", xdgError: " + error);
                            if (callback != null) {
                                callback.onCallback(null, error);
                            }
                        }
                    }));

        } else {
            if (callback != null) {
                callback.onCallback(null, new XDGError(-1, "can't parse XDConfig data, please check!"));
            }
        }
    }

    /**
     * Overwrites the entry for the config's region, so each region holds only the most recently
     * saved config; null input is ignored.
     */
    private void saveUserSignedAgreementConfigCache(AgreementConfig agreementConfig) {
        if (agreementConfig != null) {
            SP sp = SP.getSP(SP_NAME_FOR_NEW_AGREEMENT);
            String spValue = GsonUtils.obj2Json(agreementConfig);
            sp.putString(KEY_FOR_NEW_AGREEMENT + agreementConfig.agreementRegion, spValue);

            // Reads the entry back after writing, only when debug logging is on.
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("updateSavedCurrentAgreement: " + agreementConfig + ", SP value: " + sp.getString(KEY_FOR_NEW_AGREEMENT + agreementConfig.agreementRegion, "empty"));
            }
        }
    }

    /**
     * Sets needShow and firstCheck for checkAgreement; nothing is shown when there is no session
     * config or the agreement UI is disabled.
     */
    private AgreementCheckResult checkAgreementStatus() {
        AgreementCheckResult result = new AgreementCheckResult();
        AgreementConfig currentAgreementConfig = curSessionAgreementConfig;
        if (currentAgreementConfig != null) {
            if (EnvHelper.isIsAgreementUIEnable()) {
                AgreementConfig savedAgreementConfig = getUserSignedAgreementConfigCacheByRegion(currentAgreementConfig.agreementRegion);
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("savedConfig: " + (savedAgreementConfig == null ? "null" : savedAgreementConfig.toString()) + "\n currentConfig: " + currentAgreementConfig.toString());
                }
                // A saved copy counts as current when its version is "latest" or equals the
                // session version; e.g. saved 1.0 with current 1.1 gives needShow true.
                if (savedAgreementConfig != null) {
                    // 这里说明已经签署过，有协议版本
                    if ("latest".equals(savedAgreementConfig.agreementVersion) || currentAgreementConfig.agreementVersion.equals(savedAgreementConfig.agreementVersion)) {
                        // 没有变化
                        result.needShow = false;
                        // firstCheck is true only when the saved copy has an empty version.
                        result.firstCheck = TextUtils.isEmpty(savedAgreementConfig.agreementVersion);
                        return result;
                    } else {
                        // 版本有变化
                        result.needShow = true;
                        result.firstCheck = TextUtils.isEmpty(savedAgreementConfig.agreementVersion);
                        return result;
                    }
                } else {
                    // 在新协议以前登录过的用户，检查旧协议的情况
                    SP oldProtocolSP;
                    // For users who consented before the new format: CN games read the old CN
                    // store, others read a store named per region and user id, which needs a
                    // logged-in user; with none, nothing is read and the dialog is shown.
                    Map<String, ?> allCNData = null;
                    if (XDConfigManager.getInstance().isRegionTypeCN()) {
                        oldProtocolSP = SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL);
                        allCNData = oldProtocolSP.getAll();
                    } else {
                        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                        if (xdgUser != null) {
                            oldProtocolSP = SP.getSP(SP_NAME_FOR_OLD_GLOBAL_PROTOCOL + "_" + currentAgreementConfig.agreementRegion + "_" + xdgUser.getId());
                            allCNData = oldProtocolSP.getAll();
                        } else {
                            oldProtocolSP = null;
                        }
                    }
                    // Any entry counts as consent: the current config is saved as signed and the
                    // old store cleared, so this migration runs once; oldProtocolSP is set
                    // whenever allCNData is non-null.
                    if (allCNData != null && allCNData.size() > 0) {
                        // 已经同意了旧协议
                        saveUserSignedAgreementConfigCache(currentAgreementConfig);
                        // 清除旧协议SP
                        oldProtocolSP.clear();
                        result.needShow = false;
                        return result;
                    } else {
                        // 没登录过，显示新协议
                        result.needShow = true;
                        // No consent of either format, so the dialog is shown as a first check.
                        result.firstCheck = true;
                        return result;
                    }
                }
            }
            // 默认不显示协议
            result.needShow = false;
            return result;
        } else {
            // 默认不显示协议
            result.needShow = false;
            return result;
        }
    }

}
