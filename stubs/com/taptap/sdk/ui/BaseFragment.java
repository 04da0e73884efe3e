package com.taptap.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the maker's SDK 3 login UI fragment base: its view is the subclass's container. */
public abstract class BaseFragment extends Fragment {
    protected abstract View createContainerView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContainerView(inflater, container);
    }
}
