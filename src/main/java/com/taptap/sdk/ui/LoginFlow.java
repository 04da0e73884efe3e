/*
 * Chooses how a login request is carried out: through the installed app client, otherwise through
 * the native launcher. If starting either one throws, it tries the phone verifier, then the client
 * login, then the web page. startLogin must run first, because it makes a fresh PKCE verifier,
 * fills the request's auth fields and keeps the request for onAuthorizationBack, which reruns it
 * on the web. All launchers share the one host given at construction.
 */
package com.taptap.sdk.ui;

import android.content.ServiceConnection;
import android.text.TextUtils;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.SdkConfig;
import com.taptap.sdk.TapClientLogin;
import com.taptap.sdk.tracker.TapTapLoginTrackerHelper;

/**
 * 登录流程：APP | 容器Native | 容器Web
 */
class LoginFlow implements AppLoginClient.AppLoginListener {
  private ContainerLauncher containerLauncher;
  private AppLoginClient appLoginClient;
  private NativeLoginLauncher nativeLoginLauncher;
  private WebLoginLauncher webLoginLauncher;
  /**
   * Last request passed to startLogin. It is null until then, and while it is null
   * onAuthorizationBack does nothing.
   */
  private LoginRequest pendingRequest;

  public LoginFlow(LoginHost host) {
    appLoginClient = new AppLoginClient(host);
    nativeLoginLauncher = new NativeLoginLauncher(host);
    webLoginLauncher = new WebLoginLauncher(host);
    containerLauncher = new ContainerLauncher(host);
    // Registers itself so the app client can report back through onAuthorizationBack.
    appLoginClient.setListener(this);
  }

  /**
   * Used only when a phone verifier is registered. It shows the container screen, listens for the
   * verifier's outcome and starts it, then returns true so the caller stops falling back. On
   * success, a non-empty token and login type are copied into the request before the web login
   * opens. On cancel, the host is finished.
   */
  private boolean tryTapClientLogin(final LoginRequest request) {
    if (TapClientLogin.getInstance().getPhoneVerifier() != null) {
      containerLauncher.launch(request);

      TapClientLogin.getInstance().setPhoneVerifyListener(new TapClientLogin.PhoneVerifyListener() {
        @Override
        public void onCancel() {
          if (webLoginLauncher.getHost() != null) {
            webLoginLauncher.getHost().finish();
          }
        }

        @Override
        public void onSuccess(String verifyToken, String loginType) {
          TapClientLogin.getInstance().reset();
          if (!TextUtils.isEmpty(verifyToken)) {
            request.setPhoneVerifyToken(verifyToken);
          }
          if (!TextUtils.isEmpty(loginType)) {
            request.setPreferredLoginType(loginType);
          }

          if (webLoginLauncher != null) {
            webLoginLauncher.launch(request);
          }
        }
      });
      // 启动移动端登录验证
      TapClientLogin.getInstance().getPhoneVerifier().start();
      return true;
    }
    return false;
  }

  /**
   * Follows the same pattern as tryTapClientLogin, but for the registered client login. Granted
   * scopes replace the request's permissions only when at least one scope is returned.
   */
  private boolean tryTapClientLoginWithPermissions(final LoginRequest request) {
    if (TapClientLogin.getInstance().getClientLogin() != null) {
      containerLauncher.launch(request);
      TapClientLogin.getInstance()
          .setClientLoginListener(new TapClientLogin.ClientLoginListener() {
            @Override
            public void onCancel() {
              if (webLoginLauncher.getHost() != null) {
                webLoginLauncher.getHost().finish();
              }
            }

            @Override
            public void onSuccess(String verifyToken, String loginType, String... grantedScopes) {
              TapClientLogin.getInstance().reset();
              if (!TextUtils.isEmpty(verifyToken)) {
                request.setPhoneVerifyToken(verifyToken);
              }
              if (!TextUtils.isEmpty(loginType)) {
                request.setPreferredLoginType(loginType);
              }
              if (grantedScopes != null && grantedScopes.length > 0) {
                request.setPermissions(grantedScopes);
              }

              if (webLoginLauncher != null) {
                webLoginLauncher.launch(request);
              }
            }
          });
      // Hands the requested permissions to the client login, whose listener then leads either to
      // cancel or to the web login.
      TapClientLogin.getInstance().getClientLogin().clientLoginFail(request.getPermissions());
      return true;
    }
    return false;
  }

  /**
   * Fills the fixed authorization-code parameters. The S256 challenge is derived from whatever
   * SdkConfig.codeVerifier holds at call time.
   */
  private void applyAuthParams(LoginRequest request) {
    request.setLoginVersion("1");
    request.setResponseType("code");
    request.setRedirectUri("tapoauth://authorize");
    request.setCodeChallenge(PkceUtils.codeChallenge(SdkConfig.codeVerifier));
    request.setCodeChallengeMethod("S256");
  }

  public void startLogin(LoginRequest request) {
    // A new 128-character verifier is stored globally before applyAuthParams runs, so the
    // challenge matches this attempt's verifier rather than a previous one.
    SdkConfig.codeVerifier = PkceUtils.randomString(128);
    applyAuthParams(request);

    this.pendingRequest = request;

    try {
      // Any exception from either launch moves on to the fallback chain below.
      if (appLoginClient != null && appLoginClient.isInstalled()) {
        appLoginClient.login(request);
      } else {
        nativeLoginLauncher.launch(request);
      }
    } catch (Exception e) {
      // 启动失败时依次回退到客户端登录、Web 登录
      TapTapLoginTrackerHelper.authorizationBack();

      // The short-circuit sets the order: phone verifier first, client login only if there is no
      // verifier, and web login only if neither is registered.
      if (!tryTapClientLogin(request) && !tryTapClientLoginWithPermissions(request)) {
        if (webLoginLauncher != null) {
          webLoginLauncher.launch(request);
        }
      }
    }
  }

  @Override
  public void onAuthorizationBack() {
    TapTapLoginTrackerHelper.authorizationBack();
    if (webLoginLauncher != null && pendingRequest != null) {
      webLoginLauncher.launch(pendingRequest);
    }
  }

  /**
   * Exposes the app client's service connection, or null when there is no app client.
   */
  public ServiceConnection getServiceConnection() {
    if (appLoginClient != null) {
      return appLoginClient.getConnection();
    }
    return null;
  }
}
