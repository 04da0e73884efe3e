/*
 * Shows a new ContainerFragment on the host given at construction, building a fresh fragment on
 * every launch call.
 */
package com.taptap.sdk.ui;

import com.taptap.sdk.LoginRequest;

public class ContainerLauncher extends FragmentLauncher {
  private LoginHost host;

  public ContainerLauncher(LoginHost host) {
    this.host = host;
  }

  @Override
  void launch(LoginRequest request) {
    ContainerFragment fragment = new ContainerFragment();
    host.showFragment(fragment);
  }
}
