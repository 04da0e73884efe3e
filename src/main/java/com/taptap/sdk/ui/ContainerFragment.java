/*
 * Inflates the sdk_activity_container layout, not attached to its parent, as the view that
 * BaseFragment uses for this container screen.
 */
package com.taptap.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taptap.sdk.R;

public class ContainerFragment extends BaseFragment {
  @Override
  protected View createContainerView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.sdk_activity_container, container, false);
  }
}
