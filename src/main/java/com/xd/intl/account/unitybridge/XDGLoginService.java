/*
 * Declares the account operations a game engine can call through the bridge. The annotations bind
 * each bridge method name and parameter key to a Java method, so the names the engine uses, such
 * as loginSync or openUserCenter, can differ from the Java ones. Every method is void: results go
 * back as strings through IBridgeCallback, and methods without a callback return nothing to the
 * engine.
 */
package com.xd.intl.account.unitybridge;

import com.xd.sdk.enginebridge.IBridgeCallback;
import com.xd.sdk.enginebridge.IBridgeService;
import com.xd.sdk.enginebridge.annotation.BridgeMethod;
import com.xd.sdk.enginebridge.annotation.BridgeParam;
import com.xd.sdk.enginebridge.annotation.BridgeService;

/**
 * Registers the interface under the service name the engine side addresses.
 */
@BridgeService("XDGLoginService")
public interface XDGLoginService extends IBridgeService {

    //是否有效的token
    @BridgeMethod("isTokenActiveWithType")
    void isTokenActiveWithType(@BridgeParam("isTokenActiveWithType") String loginEntryType, IBridgeCallback callBack);

    //登陆
    @BridgeMethod("login")
    void login(@BridgeParam("login") String login, IBridgeCallback callBack);

    //注销
    @BridgeMethod("logout")
    void logout();

    //账号注销
    @BridgeMethod("accountCancellation")
    void accountCancellation();

    //绑定
    @BridgeMethod("bindByType")
    void bindByType(@BridgeParam("bindByType")String loginEntryType, IBridgeCallback callBack);

    //按类型登录
    @BridgeMethod("loginByType")
    void loginByType(@BridgeParam("loginType") String loginType, IBridgeCallback callBack);

    //获取FaceBook的token
    @BridgeMethod("getFacebookToken")
    void getFacebookToken(IBridgeCallback callBack);

    //同步数据
    @BridgeMethod("loginSync")
    void syncTDSAccount(IBridgeCallback callBack);

    //获取当前登陆用户
    @BridgeMethod("getUser")
    void getUser(IBridgeCallback callBack);

    @BridgeMethod("updateThirdPlatformTokenWithCallback")
    void updateThirdPlatformTokenWithCallback(IBridgeCallback callBack);

    /**
     * The callback given here can fire repeatedly, once per status change, not once per call.
     */
    @BridgeMethod("addUserStatusChangeCallback")
    void addUserStatusChangeCallback(IBridgeCallback callBack);
    //进入个人中心页面
    @BridgeMethod("openUserCenter")
    void showUserCenter();
}
