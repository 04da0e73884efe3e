/*
 * Runs the SDK's account flows as one shared instance: login from the cached user or from a login
 * dialog, login by a given entry type, binding a third-party account, logout, and opening the
 * user-center and account-cancellation pages. init(Activity) must run first; it stores a weak
 * reference to the activity and builds the sign-in presenter, and bind and login report error 9999
 * until it has run. Every login result passes through a callback built by
 * generateInternalLoginCallback, which checks tokens for default logins, fires payment, push and
 * tracker side effects, and may turn conflict errors into a dialog. Successful logins first pass
 * checkTDSUserAuthenticateStatus or the presenter, then onLoginSuccess. Binding runs a third-party
 * sign-in, sends its token to the server, and then handleBindResult updates the stored user's
 * bound accounts.
 */
package com.xd.intl.account;

import android.app.Activity;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.URLUtil;

import androidx.annotation.j0;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.impl.AccountSignInPresenterImpl;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.ui.AccountCancellationDialogFragment;
import com.xd.sdk.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSimpleContentDialog;
import com.xd.intl.account.ui.LoginFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.utils.XDLoginTokenManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.CheckNetworkManager;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.sdk.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.XDAgreementManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * Lazily created shared instance; all flow state (activity reference, status listener, presenter,
 * init flag) lives in its fields and is shared by every caller.
 */
class XDAccountCore extends AbsAccountLib {

  /**
   * Held weakly so the SDK does not keep the activity alive. Every toast, dialog and
   * fragment-manager lookup calls get(), which returns null once the activity has been collected.
   */
  private WeakReference<Activity> mWeakRefActivity;
  /**
   * Only one listener is kept; getUserStatusChangeCallback substitutes a log-only listener while
   * this is null.
   */
  private XDGUserStatusChangeCallback mUserStatusCallback;

  /**
   * Rebuilt on every init call; loginByType resets it and replaces its callback before each login.
   */
  private AccountSignInPresenterImpl mLoginPresenter;
  /**
   * Volatile so the double-checked locking in getInstance publishes a fully constructed object to
   * other threads.
   */
  private volatile static XDAccountCore instance;

  /**
   * Set only by init and never cleared; bindByType, login and loginByType check it before doing
   * anything else.
   */
  private boolean initialized = false;

  /**
   * Double-checked locking: the lock is taken only while the instance is still null, and the
   * second check stops two threads that both saw null from creating two instances.
   */
  public static XDAccountCore getInstance() {

    if (instance == null) {
      synchronized (XDAccountCore.class) {
        if (instance == null) {
          instance = new XDAccountCore();
        }
      }
    }
    return instance;
  }

  @Override
  public void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
    // Replaces any earlier listener rather than adding to a list.
    this.mUserStatusCallback = callback;
  }

  @Override
  public void bindByType(LoginEntryType loginEntryType,
      final XDGBindResultCallback bindResultCallback) {
    // A true result means the call is dropped as a repeated tap, and no callback is invoked.
    if (CheckClickHelper.antiShakeClickWithTips()) {
      return;
    }

    // The guards run in a fixed order: init, DEFAULT type, GUEST type, network, logged-in user.
    // The first one that fails reports through the callback (when given) and the log, then stops
    // the call.
    if (!initialized) {
      if (bindResultCallback != null) {
        bindResultCallback
            .onBindResult(false, new XDGError(9999, "not initialize",
                "not initialize"));
      }
      TDSLogger.e("not initialize");
      return;
    }
    if (loginEntryType == LoginEntryType.DEFAULT) {
      if (bindResultCallback != null) {
        bindResultCallback.onBindResult(false, new XDGError(9999,
            "can't bind Default type.", "can't bind Default type."));
      }
      TDSLogger.e("can't bind Default type.");
      return;
    }

    if (loginEntryType == LoginEntryType.GUEST) {
      if (bindResultCallback != null) {
        bindResultCallback
            .onBindResult(false, new XDGError(9999,
                "Guest is not supported to bind.", "Guest is not supported to bind."));
      }
      TDSLogger.e("Guest is not supported to bind.");
      return;
    }

    // Offline is reported with code 4100 and a localized message read through the activity
    // context.
    if (!NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())) {
      String err =
          Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_safe_retry");

      if (bindResultCallback != null) {
        bindResultCallback.onBindResult(false,
            new XDGError(4100, err, err));
      }
      TDSLogger.e(err);
      return;
    }

    // Binding attaches a new login type to the current account, so a cached user must exist;
    // otherwise the call fails with 4098.
    XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
    if (currentXDUser == null) {
      if (bindResultCallback != null) {
        bindResultCallback.onBindResult(false, new XDGError(4098,
            "Please Login First.", "Please Login First."));
      }
      TDSLogger.e("Please Login First.");
      return;
    }

    // The authorization component performs the third-party sign-in. Its token is not used to log
    // in: on success it goes to requestBindByToken for the server-side bind.
    TDSXDGAuthorizationComponent.INSTANCE.with(mWeakRefActivity.get())
        .signIn(loginEntryType, new AuthorizationSaveThirdTokenStub() {
          @Override
          public void onPhoneBindStatusResult(BindStatusBean status, XDGError e) {
            // The phone entry reports its bind status directly, so the status is handled as the
            // PHONE type whatever type was requested.
            super.onPhoneBindStatusResult(status, e);
            handleBindResult(LoginEntryType.PHONE.getType(), status, e, bindResultCallback);
          }

          @Override
          public void signInStart() {
            // Loading is shown at sign-in start; the cancel, fail and success paths each dismiss
            // it.
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
          }

          @Override
          public void signInCancel(LoginEntryType type) {
            TDSToastManager.instance().dismiss();
            if (bindResultCallback != null) {
              // A user cancel is reported as code 4099 with a localized message.
              bindResultCallback.onBindResult(false, new XDGError(4099,
                  Res.getStringValue(LifeUtil.getApp(), "tds_cancel_bind")));
            }

            if (EnvHelper.isLogDebuggable()) {
              TDSLogger.i("bindByType cancel by user");
            }
          }

          @Override
          public void signInFailed(LoginEntryType type, String errorInfo) {
            TDSToastManager.instance().dismiss();
            if (bindResultCallback != null) {
              // A sign-in failure is passed on as code 4098, with the provider's error text as
              // both message and debug text.
              bindResultCallback.onBindResult(false,
                  new XDGError(4098, errorInfo, errorInfo));
            }

            if (EnvHelper.isLogDebuggable()) {
              TDSLogger.e("bindByType failed: " + errorInfo);
            }
          }

          @Override
          public void signInSuccess(LoginEntryType type, final SignInToken signInToken) {
            TDSToastManager.instance().dismiss();

            // The loading dismissed just above is shown again by requestBindByToken while the bind
            // request runs.
            requestBindByToken(signInToken, bindResultCallback);
          }
        });
  }

  @Override
  public void getUser(final Callback<XDGUser> callback) {

    // Only the locally stored user is read; no network request is made. The callback is used
    // without a null check, so callers must pass one.
    Observable<XDGUser> userObservable = readLocalUserCache();

    if (userObservable != null) {
      userObservable.subscribe(new AbstractSubscriber<>(new Callback<XDGUser>() {
        @Override
        public void onCallback(XDGUser user, XDGError error) {
          // A missing user with no error is turned into error 9999.
          if (user == null || error != null) {
            callback.onCallback(null, error == null
                ? new XDGError(9999, "current user is null")
                : error);
          } else {
            callback.onCallback(user, null);
          }
        }
      }));
    } else {
      // No stored user gives code 36865, the same code logout sends to the status listener.
      callback.onCallback(null, new XDGError(36865,
          "User has logged out"));
    }
  }

  @Override
  public XDGUserStatusChangeCallback getUserStatusChangeCallback() {

    // Never returns null, so callers can notify without checking whether a game listener was
    // registered.
    if (mUserStatusCallback == null) {
      return new XDGUserStatusChangeCallback() {
        @Override
        public void userStatusChange(int code, String msg) {
          TDSLogger.i("code:" + code);
        }
      };
    }
    return mUserStatusCallback;
  }

  @Override
  public void init(Activity activity) {
    // The reference is replaced only when a different activity is passed; calling init again with
    // the same activity keeps it.
    if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
      mWeakRefActivity = new WeakReference<>(activity);
    }

    // login
    mLoginPresenter = new AccountSignInPresenterImpl(activity);

    initialized = true;
  }

  @Override
  public boolean isTokenActiveWithType(LoginEntryType loginType) {
    return XDLoginTokenManager.isTokenActiveWithType(loginType);
  }

  @Override
  public void login(LoginEntriesConfig loginEntriesConfig, final Callback<XDGUser> loginCallback) {
    if (CheckClickHelper.antiShakeClickWithTips()) {
      return;
    }

    // Login start is logged before the init check, so the not-initialized failure below is logged
    // as a failed attempt.
    LoginLogger.getInstance().loginStart();

    if (!initialized) {
      if (loginCallback != null) {
        loginCallback
            .onCallback(null, new XDGError(9999, "not initialized",
                "not initialized"));
      }
      LoginLogger.getInstance().loginFailed("not initialized");
      return;
    }

    Observable<XDGUser> userObservable = readLocalUserCache();
    // A stored user decides the path. The flag is fixed here, so the dialog shown after a failed
    // cached login reports through this same callback, which treats the result as a default login.
    final boolean isDefaultLogin = userObservable != null;

    final Callback<XDGUser> internalLoginCallback =
        generateInternalLoginCallback(isDefaultLogin, loginCallback);

    if (isDefaultLogin) {
      // Observable.just emits the stored user as soon as it is subscribed. On failure, both token
      // stores are cleared and the listener gets 36865 before the login dialog is shown.
      userObservable.subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
        @Override
        public void onFailure(int code, @j0 XDGError errorMsg) {
          TDSToastManager.instance().dismiss();
          CheckNetworkManager.getInstance().checkNetwork();
          TDSLogger.e(NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
              ? errorMsg.getMessage()
              : "Network error. Failed to log in");
          getUserStatusChangeCallback().userStatusChange(36865, "");
          GlobalUserStore.INSTANCE.clearToken();
          TDSXDGAuthorizationComponent.INSTANCE.clearToken();
          TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
              errorMsg.getMessage());
          showLoginDialog(loginEntriesConfig, internalLoginCallback);
        }

        @Override
        public void onSuccess(final XDGUser tempUser) {
          TDSToastManager.instance().dismiss();
          // Closes any login dialog left open by an earlier call before the cached user is
          // confirmed.
          tryDismissLoginDialog();

          // check tds-user authenticate status.
          checkTDSUserAuthenticateStatus(tempUser, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean value, XDGError error) {
              // Boolean.TRUE.equals treats a null value as a failed check.
              if (Boolean.TRUE.equals(value)) {
                onLoginSuccess(tempUser, internalLoginCallback, true);
              } else {
                internalLoginCallback.onCallback(null, error);
              }
            }
          });
        }
      }));
    } else {
      showLoginDialog(loginEntriesConfig, internalLoginCallback);
    }
  }

  @Override
  public void loginByType(final LoginEntryType loginEntryType,
      final Callback<XDGUser> loginCallback) {
    if (CheckClickHelper.antiShakeClickWithTips()) {
      return;
    }
    // The entry name is recorded for cloud logs before any check, so even early failures carry it.
    CloudLogHelper.tempLoginType = loginEntryType.getName();
    LoginLogger.getInstance().loginStart();

    if (!initialized) {
      if (loginCallback != null) {
        loginCallback
            .onCallback(null, new XDGError(9999, "not initialize",
                "not initialize"));
      }
      LoginLogger.getInstance().loginFailed("not initialize");
      return;
    }

    // In the CN region every type passes; elsewhere every type except PHONE passes.
    if (XDConfigManager.getInstance().isRegionTypeCN()
        || loginEntryType != LoginEntryType.PHONE) {
      final boolean isDefaultLogin = loginEntryType == LoginEntryType.DEFAULT;
      final Callback<XDGUser> internalLoginCallback =
          generateInternalLoginCallback(isDefaultLogin, loginCallback);
      // The presenter is reset and its callback replaced on every call, so only the latest
      // loginByType receives presenter results.
      mLoginPresenter.resetLoginStatus();
      mLoginPresenter.setLoginCallback(new CallbackStub<XDGUser>() {
        @Override
        public void onCallback(final XDGUser user, XDGError e) {
          TDSToastManager.instance().dismiss();
          if (e != null) {
            // Code 1028 gets a localized network toast; other errors are only logged, with a
            // generic text when offline.
            if (e.getCode() == 1028) {
              TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                  Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
            } else {
              TDSLogger.e(NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                  ? e.getMessage()
                  : "Network error. Failed to login");
            }
            CheckNetworkManager.getInstance().checkNetwork();
            internalLoginCallback.onCallback(null, e);
          } else {
            // No success toast here, unlike the dialog-based login.
            onLoginSuccess(user, internalLoginCallback, false);
          }
        }
      });

      if (isDefaultLogin) {
        // DEFAULT bypasses the presenter and follows the same cache check as login(). On failure
        // it reports the error instead of showing a dialog.
        Observable<XDGUser> userObservable = readLocalUserCache();
        if (userObservable != null) {
          userObservable.subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
            @Override
            public void onFailure(int code, @j0 XDGError errorMsg) {
              TDSToastManager.instance().dismiss();
              CheckNetworkManager.getInstance().checkNetwork();
              TDSLogger.e(NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                  ? errorMsg.getMessage()
                  : "Network error. Failed to login");
              getUserStatusChangeCallback()
                  .userStatusChange(36865, "");
              GlobalUserStore.INSTANCE.clearToken();
              TDSXDGAuthorizationComponent.INSTANCE.clearToken();

              internalLoginCallback.onCallback(null, errorMsg);
            }

            @Override
            public void onSuccess(final XDGUser tempUser) {
              TDSToastManager.instance().dismiss();

              // check tds-user authenticate status.
              checkTDSUserAuthenticateStatus(tempUser, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean value, XDGError error) {
                  if (value) {
                    onLoginSuccess(tempUser, internalLoginCallback, false);
                  } else {
                    internalLoginCallback.onCallback(null, error);
                  }
                }
              });
            }
          }));
        } else {
          // No stored user for a DEFAULT login fails with 9999 before any network call.
          internalLoginCallback.onCallback(null,
              new XDGError(9999, "user token is empty",
                  "user token is empty"));
        }
      } else {
        if (mLoginPresenter != null) {
          // The result arrives later through the presenter callback set above.
          mLoginPresenter.login(loginEntryType);
        }
      }
    } else {
      // Login by phone number is not support outside CN
      String error = "Login by phone number is not support outside CN";
      // This failure skips the internal callback, so no conflict dialog or risk logging happens
      // for it.
      if (loginCallback != null) {
        loginCallback.onCallback(null, new XDGError(9999, error, error));
      }
      LoginLogger.getInstance().loginFailed(error);
    }
  }

  @Override
  public void logout() {
    if (CheckClickHelper.antiShakeClickWithTips()) {
      return;
    }

    // The tag is only a source label passed to the login logger.
    logoutImpl("LOGOUT_API");
  }

  @Override
  public void openUserCenter() {
    if (CheckClickHelper.antiShakeClickWithTips()) {
      return;
    }

    // The user center opens only for a logged-in user; otherwise a warning is logged and nothing
    // is shown.
    XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
    if (user == null) {
      TDSLogger.w("no logged in users, can't open UserCenter.");
      return;
    }
    AccountSafeFragment fragment = AccountSafeFragment.newInstance();
    fragment.show(mWeakRefActivity.get().getFragmentManager(), AccountSafeFragment.TAG);
  }

  @Override
  public void accountCancellation() {
    if (CheckClickHelper.antiShakeClickWithTips()) {
      return;
    }

    XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
    if (xdConfig == null) {
      TDSLogger.e("xd config is null, error open accountCancellation!");
      return;
    }
    String accountCancellationUrl = xdConfig.logoutUrl;
    // Only http or https URLs are accepted; anything else, including null, stops here.
    if (!URLUtil.isHttpsUrl(accountCancellationUrl) && !URLUtil.isHttpUrl(accountCancellationUrl)) {
      TDSLogger.e("incorrect logout url，please check");
      return;
    }
    // A parse failure is logged and leaves uri null, which ends the call.
    Uri uri = null;
    try {
      uri = Uri.parse(accountCancellationUrl);
    } catch (Exception e) {
      TDSLogger.w(e.getMessage());
    }
    if (uri == null) {
      return;
    }
    Map<String, String> params = new HashMap<>();
    XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
    // kid and mac_key are added only when a user and its access token exist; without them the page
    // still opens, without credentials.
    if (xdgUser != null) {
      XDAccessToken accessToken = xdgUser.getAccessToken();
      if (accessToken != null) {
        params.put("kid", accessToken.getKid());
        params.put("mac_key", accessToken.getMacKey());
      }
    }
    params.put("source", "game");
    // The region flag is sent as "1" for CN and "0" otherwise.
    params.put("cn", XDConfigManager.getInstance().isRegionTypeCN() ? "1" : "0");
    params.put("sdk_lang", Res.INSTANCE.getLang());
    params.put("version", "6.17.3");
    params.put("client_id", xdConfig.clientId);
    String country = XDConfigManager.getInstance().getCountryOrRegion();
    // country_code is left out when no country or region is known.
    if (!TextUtils.isEmpty(country)) {
      params.put("country_code", country);
    }
    // HttpUtils.buildUri joins the parameter map into the query of the base URI.
    Uri webUri = HttpUtils.buildUri(uri, params);
    if (EnvHelper.isLogDebuggable()) {
      // the query holds the access token, so only the base url is logged
      TDSLogger.d("accountCancellation load web url: " + uri.toString());
    }
    AccountCancellationDialogFragment accountCancellationDialogFragment =
        AccountCancellationDialogFragment.newInstance(webUri.toString());
    accountCancellationDialogFragment
        .show(mWeakRefActivity.get().getFragmentManager(), "AccountCancellationDialogFragment");
  }

  /**
   * Shows an explanatory dialog for account-conflict errors 40021, 40901 and 40902, using the
   * error's data map. Returns true only when the dialog was shown; the dialog's buttons then
   * deliver the error to tempCallback. Any other code, missing data or exception returns false,
   * leaving the caller to deliver the error.
   */
  private boolean checkLoginBlackProcess(int code, final XDGError error,
      final Callback<XDGUser> tempCallback) {
    if (error == null) {
      return false;
    }
    Map<String, Object> data = error.getErrorDataMap();
    if (data == null || data.isEmpty()) {
      return false;
    }

    boolean isShowTips = false;
    try {
      // Values are cast to String; a value of another type throws, is caught below, and no dialog
      // is shown.
      String loginType = (String) data.get("loginType");
      String email = (String) data.get("email");
      Object conflicts = data.get("conflicts");

      String conflictsTypeList = "";
      if (conflicts != null) {
        // conflicts may already be a JSONArray, a Collection, or another value that the JSONArray
        // constructor must accept. Any other value throws and is caught below.
        JSONArray conflictsArray = conflicts instanceof JSONArray ? (JSONArray) conflicts
            : conflicts instanceof Collection ? new JSONArray((Collection<?>) conflicts)
            : new JSONArray(conflicts);
        StringBuilder conflictsBuilder = new StringBuilder();
        // The conflicting login types are joined with slashes. For example, entries with loginType
        // "TypeA" and "TypeB" give "TypeA/TypeB". An entry without loginType appends the text
        // "null".
        for (int i = 0; i < conflictsArray.length(); i++) {
          conflictsBuilder.append(conflictsArray.getJSONObject(i).opt("loginType"));
          if (i != conflictsArray.length() - 1) {
            conflictsBuilder.append("/");
          }
        }
        conflictsTypeList = conflictsBuilder.toString();
      }

      String titleStr = "";
      SpannableString contentStr = null;
      int index;
      int len;
      ForegroundColorSpan colorSpan;
      // Each branch fills a localized template and colors the first occurrence of the email green.
      // If the email is not found in the text, setSpan gets index -1 and throws, so no dialog is
      // shown and the method returns false.
      if (code == 40021) {
        titleStr = Res.getStringValue(mWeakRefActivity.get(), "xdg_email_not_verified");
        // The template arguments are loginType, email, loginType, in the order its placeholders
        // expect.
        String temp = Res.getStringValue(mWeakRefActivity.get(),
            "xdg_user_email_not_verified_tips", loginType, email, loginType);
        contentStr = new SpannableString(temp);
        if (email != null) {
          index = temp.indexOf(email);
          len = email.length();
          colorSpan = new ForegroundColorSpan(
              LifeUtil.getApp().getResources().getColor(R.color.tds_font_green));
          contentStr.setSpan(colorSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      } else if (code == 40901) {
        titleStr = Res.getStringValue(mWeakRefActivity.get(), "xdg_account_exist");
        String temp = Res.getStringValue(mWeakRefActivity.get(),
            "xdg_user_email_conflict_tips", loginType, email, conflictsTypeList);
        contentStr = new SpannableString(temp);
        if (email != null) {
          index = temp.indexOf(email);
          len = email.length();
          colorSpan = new ForegroundColorSpan(
              LifeUtil.getApp().getResources().getColor(R.color.tds_font_green));
          contentStr.setSpan(colorSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      } else if (code == 40902) {
        titleStr = Res.getStringValue(mWeakRefActivity.get(), "xdg_account_exist");
        String temp = Res.getStringValue(mWeakRefActivity.get(),
            "xdg_user_email_login_type_conflict_tips", loginType, email, loginType,
            conflictsTypeList);
        contentStr = new SpannableString(temp);
        if (email != null) {
          index = temp.indexOf(email);
          len = email.length();
          colorSpan = new ForegroundColorSpan(
              LifeUtil.getApp().getResources().getColor(R.color.tds_font_green));
          contentStr.setSpan(colorSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }

      // For codes other than the three above, the title stays empty and the content null, so no
      // dialog is shown.
      if (!TextUtils.isEmpty(titleStr) || contentStr != null) {
        // The left button has no text (null) and does nothing; the right and close actions both
        // pass on a copy of the original error.
        AccountSimpleContentDialog dialog = AccountSimpleContentDialog.newInstance(titleStr,
            contentStr, null, Res.getStringValue(mWeakRefActivity.get(), "xdg_already_known"),
            new AbstractAlertDialog.AlertClickCallback() {
              @Override
              public void onLeftClick() {

              }

              @Override
              public void onRightClick() {
                if (tempCallback != null) {
                  // A new XDGError with the same code, message and debug text is passed on.
                  tempCallback.onCallback(null, new XDGError(error.getCode(), error.getMessage(),
                      error.getDetailDebugMsg()));
                }
              }

              @Override
              public void onCloseClick() {
                if (tempCallback != null) {
                  tempCallback.onCallback(null, new XDGError(error.getCode(), error.getMessage(),
                      error.getDetailDebugMsg()));
                }
              }
            });
        dialog.show(mWeakRefActivity.get().getFragmentManager(), AccountSimpleContentDialog.TAG);
        isShowTips = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      TDSLogger.e("checkLoginBlackProcess error: " + e.getMessage());
    }
    return isShowTips;
  }

  /**
   * Asks the payment service to check refunds with its own UI. If that service is not registered,
   * the IscException path reports true so login continues.
   */
  private void checkRefundStatusBeforeLoginSuccess(final Callback<Boolean> callback) {
    try {
      IscServiceManager.service("XDPayment")
          .method("checkRefundStatusWithUI")
          .call(callback);
      TDSLogger.i("checkRefundStatusBeforeLoginSuccess call success");
    } catch (IscException e) {
      TDSLogger.e("checkRefundStatusBeforeLoginSuccess call failed: " + e.getMessage());
      callback.onCallback(true, null);
    }
  }

  /**
   * Confirms that a TapSDK user session exists for the XD user, and reports true or false through
   * successCallback. Without the TapSDK user class it passes at once, and a current user whose
   * object id equals the XD user id passes with no network call. Otherwise a session token is
   * fetched on an IO thread, and the user is created from it on the main thread.
   */
  private void checkTDSUserAuthenticateStatus(final XDGUser xdUser,
      final Callback<Boolean> successCallback) {
    if (!TapSDKHelper.hasTDSUserClz()) {
      successCallback.onCallback(true, null);
      return;
    }

    try {
      // do tds-user authorization.
      TDSUser currentUser = TDSUser.getCurrentUser();
      if (currentUser != null && TextUtils.equals(currentUser.getObjectId(), xdUser.getId())) {
        successCallback.onCallback(true, null);
        return;
      }
      TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new NetRespObserver<>(new OnNetReqResultListener<TapSessionToken>() {
            @Override
            public void onSuccess(TapSessionToken model) {
              // An empty session token fails with 9999. Every path in this observer dismisses the
              // loading toast.
              if (model == null || TextUtils.isEmpty(model.sessionToken)) {
                TDSToastManager.instance().dismiss();
                successCallback.onCallback(false,
                    new XDGError(9999, "fetch tap session token error"));
                return;
              }
              try {
                // if login success, get TDSUser.
                try {
                  // The TapSDK user is created with the XD user's id as its object id and the
                  // fetched session token.
                  TDSUser user = LCUser.createWithSessionToken(TDSUser.class, xdUser.getId(),
                      model.sessionToken);
                  if (user != null) {
                    successCallback.onCallback(true, null);
                  } else {
                    successCallback.onCallback(false,
                        new XDGError(1028, "login failed while create TDSUser"));
                  }
                } catch (Throwable t) {
                  // leancloud服务异常
                  if (t instanceof LCException) {
                    successCallback.onCallback(false,
                        new XDGError(1028, "login failed while create TDSUser"));
                  } else {
                    t.printStackTrace();
                    TDSLogger.e(t.getMessage());
                    successCallback.onCallback(true, null);
                  }
                }
              } finally {
                // The finally block dismisses loading even if the callback throws.
                TDSToastManager.instance().dismiss();
              }
            }

            @Override
            public void onFailure(int code, @j0 XDGError errorMsg) {
              TDSToastManager.instance().dismiss();
              successCallback.onCallback(false, errorMsg);
            }
          }));
    } catch (Throwable t) {
      t.printStackTrace();
      TDSLogger.e(t.getMessage());
      // can ignore the exception.
      successCallback.onCallback(true, null);
    }
  }

  /**
   * Refreshes the stored user in the background and then its token; it runs only when an access
   * token is stored. A 401 HTTP code marks the tokens expired instead of refreshing, and any other
   * failure still tries a refresh.
   */
  private void fetchUserInfoInBackground() {
    if (GlobalUserStore.INSTANCE.getCurrentAccessToken() == null) {
      return;
    }

    Observable<XDGUser> observable = TDSGlobalAccountComponent.INSTANCE.getUserInfo();
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
          @Override
          public void onSuccess(XDGUser model) {
            TDSLogger.i(
                "fetchUserInfoInBackground result: " + (model == null ? "null" : model.toString()));
            requestRefreshToken();
          }

          @Override
          public void onFailure(int code, @j0 XDGError errorMsg) {
            TDSLogger.i("fetchUserInfoInBackground result: xdgError: " + errorMsg.getMessage());
            int serverCode = errorMsg.getCode();
            XDAccessToken accessToken;
            XDGUser xdUser;
            // The check uses the transport code passed in, not the server code inside errorMsg.
            if (code == 401) {
              xdUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
              // The expired flag is written twice: into the user's own token, which is then saved,
              // and into the separately stored access token. That way both stores report expiry to
              // the next default login.
              if (xdUser != null) {
                accessToken = xdUser.getAccessToken();
                if (accessToken != null) {
                  accessToken.setExpired(true);
                  GlobalUserStore.INSTANCE.saveXDUser(xdUser);
                }
              }

              accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
              if (accessToken != null) {
                accessToken.setExpired(true);
                GlobalUserStore.INSTANCE.saveAccessToken(accessToken);
              }
            } else {
              requestRefreshToken();
            }
          }
        }));
  }

  /**
   * Wraps the caller's callback. On success it may turn a default login into error 4101, and
   * otherwise fires side effects before passing the user on. On error it logs risk codes, may show
   * a conflict dialog, and passes the error on unless the dialog took over delivery.
   */
  private Callback<XDGUser> generateInternalLoginCallback(final boolean isDefaultLogin,
      final Callback<XDGUser> tempCallback) {
    return new Callback<XDGUser>() {
      @Override
      public void onCallback(XDGUser user, XDGError error) {
        boolean hasTDSUserClz = false;
        try {
          // Class.forName either returns a class or throws, so the flag is true exactly when the
          // TapSDK user class is present. It gates the success and failure logging below.
          Class<?> tdsUserClz = Class.forName(TDSUser.class.getName());
          if (tdsUserClz != null) {
            hasTDSUserClz = true;
          }
        } catch (Throwable e) {
          TDSLogger.w(e.getMessage());
        }

        if (user != null && error == null) {
          XDAccessToken accessToken = user.getAccessToken();
          // Only a default login checks expiry. For example, a stored user whose token has expired
          // triggers logoutImpl("XD_TOKEN_EXPIRED"); user becomes null and error 4101, which fall
          // through to the error handling below.
          if (isDefaultLogin && (accessToken == null || accessToken.isExpired())) {
            error = new XDGError(4101, "XD token expired.",
                "XD token expired.");
            logoutImpl("XD_TOKEN_EXPIRED");
            user = null;
          } else if (isDefaultLogin && user.getLoginType() != -100 &&
              !isTokenActiveWithType(
                  LoginEntriesHelper.getLoginEntryTypeByType(user.getLoginType()))
          ) {
            error =
                new XDGError(4101, "Token of user's login type is no longer active.",
                    "Token of user's login type is no longer active.");
            logoutImpl("THIRD_TOKEN_EXPIRED");
            user = null;
          } else {
            // upload incomplete transactions
            try {
              // The payment service is registered by reflection. When that module is absent, the
              // ClassNotFoundException is logged and login goes on.
              Class<?> xc = Class.forName("com.xd.intl.payment.IscXDPaymentService");
              IscServiceManager.register(xc);
              IscServiceManager.service("XDPayment")
                  .method("checkIncompleteTransaction4Upload")
                  .call();
              TDSLogger.i("checkIncompleteTransaction4Upload call success");
            } catch (ClassNotFoundException | IscException e) {
              TDSLogger.e(
                  "checkIncompleteTransaction4Upload call failed: " + e.getMessage());
            }

            if (hasTDSUserClz) {
              LoginLogger.getInstance().loginSuccess();
            }

            // Only a default login refreshes third-party tokens and fetches user info in the
            // background; a fresh login already holds current data.
            if (isDefaultLogin) {
              XDLoginTokenManager.updateThirdPlatformToken();
              fetchUserInfoInBackground();
            }

            // The user's push settings are copied from the local agreement cache after every
            // successful login.
            XDGSDK.setCurrentUserPushServiceEnable(
                LocalCacheManager.isCurrentAgreementPushServiceEnable());
            XDGSDK.setCurrentUserDayPushServiceEnable(
                LocalCacheManager.isCurrentKRDayPushServiceEnable());
            XDGSDK.setCurrentUserNightPushServiceEnable(
                LocalCacheManager.isCurrentKRNightPushServiceEnable());
            // tracker
            ADsSdkHelper.logRegisterLoginEventWithUniqueID(user.getId(),
                user.getLoginTypeEntryName());

            if (tempCallback != null) {
              // The caller receives the user before the agreement-signed status is saved for that
              // user.
              tempCallback.onCallback(user, null);
            }
            saveAgreementSigned(user);
            return;
          }
        }

        // 处理黑盒先返回notify
        boolean isShowTips = false;
        // The default text is used when the callback is called with neither a user nor an error.
        String logError = "unknown login error";
        if (error != null) {
          logError = error.getDetailDebugMsg();
          int code = error.getCode();
          // These codes are logged as risk events and never go to the conflict dialog; the
          // failed-login log below still runs for them.
          if (code == 40101 || code == 40107
              || code == 40108 || code == 40109
              || code == 42900) {
            LoginLogger.getInstance().loginRiskSuccess(logError);
          } else {
            isShowTips = checkLoginBlackProcess(code, error, tempCallback);
          }
        }

        if (hasTDSUserClz) {
          LoginLogger.getInstance().loginFailed(logError);
        }

        // When the dialog was shown, the caller is not called now; it gets the error from the
        // dialog's right or close action.
        if (isShowTips) {
          return;
        }

        if (tempCallback != null) {
          tempCallback.onCallback(user, error);
        }
      }
    };
  }

  /**
   * Reports a bind outcome. A true status adds the bound type's name to the stored user's account
   * list and reports success. A false status reports 4098 with a formatted reason. Without a
   * status, the given error is passed on, or one is made: 4100 offline, 4098 otherwise. With no
   * callback the failure is only logged.
   */
  private void handleBindResult(int type, BindStatusBean status, XDGError error,
      final XDGBindResultCallback bindResultCallback) {
    TDSToastManager.instance().dismiss();

    if (bindResultCallback != null) {
      if (status != null && error == null) {
        if (status.isStatus()) {
          XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
          if (xdgUser != null) {
            List<String> boundAccounts = xdgUser.getBoundAccounts();
            String tCurName = "";
            if (boundAccounts != null && !boundAccounts.isEmpty()) {
              // Type -100 leaves the name empty, so nothing is added to the list.
              if (type != -100) {
                tCurName = LoginEntriesHelper.getLoginEntryTypeByType(type)
                    .getName();
              }
              // 去重
              boolean exist = false;
              // The duplicate check ignores case, and names are stored lowercased with Locale.US.
              // For example, "TypeA" is not added when "typea" is already listed.
              for (String item : boundAccounts) {
                if (item != null && item.equalsIgnoreCase(tCurName)) {
                  exist = true;
                  break;
                }
              }
              if (!exist && !TextUtils.isEmpty(tCurName)) {
                // The list returned by the user is changed in place, and then the whole user is
                // saved again.
                boundAccounts.add(tCurName.toLowerCase(Locale.US));
                GlobalUserStore.INSTANCE.saveXDUser(xdgUser);
              }
            }
          }
          bindResultCallback.onBindResult(true, null);
        } else {
          String curName = "";
          if (type != -100) {
            curName = LoginEntriesHelper.getLoginEntryTypeByType(type)
                .getName();
          }

          // For the phone type, the name in the reason text is replaced by a fixed Chinese label.
          if (type == LoginEntryType.PHONE.getType()) {
            curName = "手机";
          }

          bindResultCallback
              .onBindResult(false,
                  new XDGError(4098, Res.getStringValue(
                      LifeUtil.getApp(),
                      "tds_bind_error_reason_format", curName)));
        }
      } else {
        if (error == null) {
          String errorMsg;
          int code;

          // Neither a status nor an error arrived, so an error is made from the current network
          // state.
          if (!NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp())) {
            code = 4100;
            errorMsg =
                Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
          } else {
            code = 4098;
            errorMsg = "response is null";
          }

          error = new XDGError(code, errorMsg, errorMsg);
        }

        bindResultCallback.onBindResult(false, error);
      }
    } else {
      TDSLogger.e("XDGBindResultCallback is null and bind failed: " + (error == null
          ? ""
          : error.getDetailDebugMsg()));
    }
  }

  /**
   * Ends the session in a fixed order: log the source tag, clear the user store and authorization
   * tokens, log out the TapSDK user, show a toast, and send 36865 to the listener. The agreement
   * state is then reset and checked again; a refusal ends the process, and acceptance sends 8193.
   */
  private void logoutImpl(String from) {
    LoginLogger.getInstance().logout(from);

    // clear all current cache.
    GlobalUserStore.INSTANCE.logout();
    TDSXDGAuthorizationComponent.INSTANCE.clearToken();

    // Logout of the TapSDK user is caught as Throwable, so a missing TapSDK class does not stop
    // logout.
    try {
      TDSUser.logOut();
    } catch (Throwable t) {
      TDSLogger.e(t.getMessage());
    }

    TDSToastManager.instance()
        .showShortMessage(mWeakRefActivity.get(), // maybe null
            Res.getStringValue(mWeakRefActivity.get(), "tds_logout"));

    // send message to game.
    getUserStatusChangeCallback().userStatusChange(36865, "");

    // check agreement again after logout
    XDAgreementManager.getInstance().clearStatusWhenLogout();
    XDAgreementManager.getInstance().checkAgreement(mWeakRefActivity.get(), new Callback<Boolean>() {
      @Override
      public void onCallback(Boolean agreement, XDGError error) {
        // Only an explicit FALSE exits the process; true or null sends code 8193 to the listener.
        if (Boolean.FALSE.equals(agreement)) {
          System.exit(0);
        } else {
          getUserStatusChangeCallback().userStatusChange(8193, "");
        }
      }
    });
  }

  /**
   * Runs after a user is confirmed: it checks the network, waits for the refund check, then
   * reports the user. The refund check's result is not used, so login always completes once it
   * calls back. The toast is shown only when a callback is present.
   */
  private void onLoginSuccess(final XDGUser xdUser, final Callback<XDGUser> callback,
      final boolean showToast) {
    CheckNetworkManager.getInstance().checkNetwork();

    checkRefundStatusBeforeLoginSuccess(new Callback<Boolean>() {
      @Override
      public void onCallback(Boolean result, XDGError e) {
        // check upload events again
        ADsSdkHelper.checkNeedReportEvents();
        if (callback != null) {
          if (showToast) {
            TDSToastManager.instance()
                .showShortMessage(mWeakRefActivity.get(),
                    Res.getStringValue(mWeakRefActivity.get(), "tds_login_success"));
          }
          callback.onCallback(xdUser, null);
        }
      }
    });
  }

  /**
   * Wraps the stored user in a one-item Observable. It returns null, not an empty Observable, when
   * there is no user or reading it throws; callers treat null as "no cached user".
   */
  private Observable<XDGUser> readLocalUserCache() {
    try {
      XDGUser xdUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
      if (xdUser != null) {
        return Observable.just(xdUser);
      }
    } catch (Exception e) {
      // ignore
    }
    return null;
  }

  private void requestBindByToken(final SignInToken signInToken,
      final XDGBindResultCallback bindResultCallback) {
    // A null token fails with 4098 before any request is sent.
    if (signInToken == null) {
      if (bindResultCallback != null) {
        bindResultCallback
            .onBindResult(false, new XDGError(4098,
                "bind error: token is empty", "bind error: token is empty"));
      }
      return;
    }

    TDSToastManager.instance().showLoading(mWeakRefActivity.get());

    // The bind request runs on an IO thread and reports on the main thread. Both outcomes go to
    // handleBindResult with the token's login type, which also dismisses the loading shown here.
    Observable<BindStatusBean> observable =
        TDSGlobalAccountComponent.INSTANCE.bind(signInToken);
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
          @Override
          public void onFailure(int code, @j0 XDGError errorMsg) {
            handleBindResult(signInToken.getLoginType(), null, errorMsg, bindResultCallback);
          }

          @Override
          public void onSuccess(BindStatusBean model) {
            handleBindResult(signInToken.getLoginType(), model, null, bindResultCallback);
          }
        }));
  }

  /**
   * Asks the server for a refreshed token. Only an updated result with a non-null token is saved,
   * both as the stored access token and inside the current user. Failures are only logged.
   */
  private void requestRefreshToken() {
    TDSGlobalAccountComponent.INSTANCE.refreshToken()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new NetRespObserver<>(new OnNetReqResultListener<RefreshToken>() {
          @Override
          public void onSuccess(RefreshToken model) {
            TDSLogger.i("refreshToken success: " + model);

            if (model == null || !model.isUpdated()) {
              return;
            }

            XDAccessToken accessToken = model.getToken();
            if (accessToken != null) {
              GlobalUserStore.INSTANCE.saveAccessToken(accessToken);

              XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
              if (xdgUser != null) {
                xdgUser.setAccessToken(accessToken);
                GlobalUserStore.INSTANCE.saveXDUser(xdgUser);
              }
            }
          }

          @Override
          public void onFailure(int code, @j0 XDGError errorMsg) {
            TDSLogger.w("refreshToken failure: " + errorMsg);
          }
        }));
  }

  private void saveAgreementSigned(XDGUser user) {
    // The signed-agreement status is saved for this user after the caller has been notified.
    XDAgreementManager.getInstance().agreementConfirmAndSavedSignedStatus(user);
  }

  /**
   * Shows the login dialog under the tag "LoginFragment", which tryDismissLoginDialog searches
   * for. Errors are handled as in loginByType; success dismisses loading and goes to
   * onLoginSuccess with the success toast.
   */
  private void showLoginDialog(LoginEntriesConfig loginEntriesConfig,
      final Callback<XDGUser> callback) {
    LoginFragment loginFragment = LoginFragment.Companion.newInstance(loginEntriesConfig,
        new CallbackStub<XDGUser>() {
          @Override
          public void onCallback(final XDGUser user, XDGError e) {
            if (e != null) {
              if (e.getCode() == 1028) {
                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                    Res.getStringValue(mWeakRefActivity.get(),
                        "tds_network_error_login"));
              } else {
                TDSLogger.e(
                    NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                        ? e.getMessage()
                        : "Network error. Failed to login");
              }
              CheckNetworkManager.getInstance().checkNetwork();
              callback.onCallback(null, e);
            } else {
              TDSToastManager.instance().dismiss();
              onLoginSuccess(user, callback, true);
            }
          }
        });
    loginFragment.show(mWeakRefActivity.get().getFragmentManager(),
        "LoginFragment");
  }

  private void tryDismissLoginDialog() {
    // The fragment lookup by tag, the cast, or a missing activity may throw; any exception is
    // logged and the dialog stays as it is.
    try {
      LoginFragment loginFragment =
          (LoginFragment) mWeakRefActivity.get().getFragmentManager()
              .findFragmentByTag("LoginFragment");
      // The dialog is dismissed only while it is still attached to the activity.
      if (loginFragment != null && loginFragment.isAdded()) {
        loginFragment.dismissSignIn();
      }
    } catch (Exception e) {
      TDSLogger.e(e.getMessage());
    }
  }
}
