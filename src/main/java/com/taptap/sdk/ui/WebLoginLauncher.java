/*
 * Opens the web login. It wraps the request in a WebLoginFragment, records the open with the
 * tracker and shows the fragment on the host; the fragment's callback then sets the host's result
 * and closes it.
 */
package com.taptap.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.tracker.TapTapLoginTrackerHelper;

class WebLoginLauncher extends FragmentLauncher {
  private LoginHost host;

  public WebLoginLauncher(LoginHost host) {
    this.host = host;
  }

  @Override
  public void launch(LoginRequest request) {
    WebLoginFragment webLoginFragment = new WebLoginFragment();
    Bundle webArguments = new Bundle();
    // The fragment reads the request from its arguments under the key request.
    webArguments.putParcelable("request", request);
    webLoginFragment.setLoginArguments(webArguments);
    webLoginFragment.setResultCallback(new WebLoginFragment.ResultCallback() {
      @Override
      public void onResult(LoginResponse response, String error) {
        // Every result, with or without an error, is returned as RESULT_OK, with the error carried
        // inside the response intent, and then the host closes.
        host.setResult(Activity.RESULT_OK, response.toIntent(error));
        host.finish();
      }
    });

    TapTapLoginTrackerHelper.authorizationOpen("webview");

    host.showFragment(webLoginFragment);
  }

  /**
   * Used by LoginFlow's cancel handlers to finish the host.
   */
  public LoginHost getHost() {
    return host;
  }
}
