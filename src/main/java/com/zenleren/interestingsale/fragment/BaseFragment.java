/*
 * Base class for the app's fragments. onCreateView inflates the layout that the subclass names in
 * getLayoutId, and onViewCreated then calls initView and initData in that order. Each resumed
 * period is bracketed by analytics page tracking.
 */
package com.zenleren.interestingsale.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenleren.interestingsale.util.AnalyticsUtils;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView runs first so that subclasses can find their views there and use them in
        // initData.
        initView(view);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here; the matching end call is in onPause().
        AnalyticsUtils.startPageTracking(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.endPageTracking(getContext());
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void initData();
}
