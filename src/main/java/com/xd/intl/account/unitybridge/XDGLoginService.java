package com.xd.intl.account.unitybridge;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("XDGLoginService")
public interface XDGLoginService extends IBridgeService {

    //是否有效的token
    @BridgeMethod("isTokenActiveWithType")
    void isTokenActiveWithType(@BridgeParam("isTokenActiveWithType") String loginEntryType, BridgeCallback callBack);

    //登陆
    @BridgeMethod("login")
    void login(@BridgeParam("login") String login, BridgeCallback callBack);

    //注销
    @BridgeMethod("logout")
    void logout();

    //账号注销
    @BridgeMethod("accountCancellation")
    void accountCancellation();

    //绑定
    @BridgeMethod("bindByType")
    void bindByType(@BridgeParam("bindByType")String loginEntryType, BridgeCallback callBack);

    //按类型登录
    @BridgeMethod("loginByType")
    void loginByType(@BridgeParam("loginType") String loginType, BridgeCallback callBack);

    //获取FaceBook的token
    @BridgeMethod("getFacebookToken")
    void getFacebookToken(BridgeCallback callBack);

    //同步数据
    @BridgeMethod("loginSync")
    void syncTDSAccount(BridgeCallback callBack);

    //获取当前登陆用户
    @BridgeMethod("getUser")
    void getUser(BridgeCallback callBack);

    @BridgeMethod("updateThirdPlatformTokenWithCallback")
    void updateThirdPlatformTokenWithCallback(BridgeCallback callBack);

    @BridgeMethod("addUserStatusChangeCallback")
    void addUserStatusChangeCallback(BridgeCallback callBack);
    //进入个人中心页面
    @BridgeMethod("openUserCenter")
    void showUserCenter();
}
