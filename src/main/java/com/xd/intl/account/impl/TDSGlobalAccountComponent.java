/*
 * Routes every IAccountDataSource call of the single enum instance to one lazily created
 * AccountDataSourceImpl, and adds behaviour in two places. getUserInfo merges the fetched user
 * with the locally stored user and access token before saving it. processSignIn chains signIn into
 * getUserInfo and reports the outcome to a callback on the main thread. GlobalUserStore is the
 * shared state: processSignIn writes the access token into it before getUserInfo reads it back.
 */
package com.xd.intl.account.impl;

import androidx.annotation.j0;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.model.AccountDataSourceImpl;
import com.xd.intl.account.model.IAccountDataSource;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * 全球账户组件
 * 将账户相关请求委托给 IAccountDataSource 的实现
 */
public enum TDSGlobalAccountComponent implements IAccountDataSource {

    /**
     * 单例
     */
    INSTANCE;

    /**
     * Created on the first call to getAccountDataSourceImpl and reused afterwards; no other method
     * reads this field directly.
     */
    private IAccountDataSource mAccountDataSource;

    TDSGlobalAccountComponent() {
    }

    private IAccountDataSource getAccountDataSourceImpl() {
        if (mAccountDataSource == null) {
            mAccountDataSource = new AccountDataSourceImpl();
        }
        return mAccountDataSource;
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return getAccountDataSourceImpl().refreshToken();
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        // A failure to read the stored user is logged and treated as if no user were stored, so
        // the request still goes ahead.
        XDGUser preUser = null;
        try {
            preUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        } catch (IllegalArgumentException e){
            TDSLogger.e(e.getMessage());
        }
        final XDGUser finalPreUser = preUser;
        return getAccountDataSourceImpl().getUserInfo()
                .flatMap(new Function<XDGUser, ObservableSource<? extends XDGUser>>() {
                    @Override
                    public ObservableSource<? extends XDGUser> apply(XDGUser xdgUser) {
                        // The locally stored access token, when there is one, replaces whatever
                        // token the fetched user carries.
                        if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                            xdgUser.setAccessToken(GlobalUserStore.INSTANCE.getCurrentAccessToken());
                        }
                        // 用返回的信息覆盖，再保存
                        if (finalPreUser != null) {
                            // The login type is copied from the user stored before the request,
                            // and the entry name is looked up from it unless the type is -100. The
                            // result is saved only when such a prior user existed; with no stored
                            // user, the fetched user is returned but not persisted.
                            xdgUser.setLoginType(finalPreUser.getLoginType());
                            if (xdgUser.getLoginType() != -100) {
                                xdgUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(
                                        xdgUser.getLoginType()).getName());
                            }
                            GlobalUserStore.INSTANCE.saveXDUser(xdgUser);
                        }
                        return Observable.just(xdgUser);
                    }
                });
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        return getAccountDataSourceImpl().bind(token);
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken token, String uuid) {
        return getAccountDataSourceImpl().signIn(token, uuid);
    }

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean bindTypeBean) {
        return getAccountDataSourceImpl().unBind(bindTypeBean);
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return getAccountDataSourceImpl().connectTDSServer();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam verificationBean, Map<String, Object> map) {
        return getAccountDataSourceImpl().sendVerificationCode(verificationBean,map);
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return getAccountDataSourceImpl().getBindAccountStatus();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> map) {
        return getAccountDataSourceImpl().sendVerificationCode4BindProcess(map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void processSignIn(
            final SignInToken signInToken, String appId, final CallbackStub<XDGUser> callback) {
        // appId is passed as signIn's uuid argument. The access token is saved inside flatMap
        // before getUserInfo is called, so getUserInfo reads the user stored at that moment and
        // attaches this new token. The work runs on the io scheduler and the callback fires on the
        // main thread, with either the user and a null error or a null user and the error. A null
        // callback means the result is dropped.
        getAccountDataSourceImpl()
                .signIn(signInToken, appId)
                .flatMap((Function<XDAccessToken, ObservableSource<XDGUser>>) accessToken -> {
                    // 存储XDAccessToken
                    GlobalUserStore.INSTANCE.saveAccessToken(accessToken);
                    return getUserInfo();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
                    @Override
                    public void onSuccess(XDGUser data) {
                        if (callback != null) {
                            callback.onCallback(data, null);
                        }
                    }

                    @Override
                    public void onFailure(int code, @j0 XDGError error) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }
                    }
                }));
    }
}
