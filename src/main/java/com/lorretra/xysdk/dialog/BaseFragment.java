package com.lorretra.xysdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base page: reads its arguments, inflates layoutId(), then runs initView, initData and loadData
 * in that order each time the view is created.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    /**
     * Set after initData and before loadData, so outside callers can tell whether the views exist
     * before asking a page to load. Nothing shown resets it.
     */
    protected boolean viewCreated;
    protected boolean needLoad = true;

    /**
     * The support library r7 Fragment has no getContext(); the hosting activity serves.
     */
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first, because getParameter, layoutId and initView may all use context.
        context = getActivity();
        getParameter(getArguments() == null ? new Bundle() : getArguments());
        View rootView = inflater.inflate(layoutId(), container, false);
        initView(rootView);
        initData();
        viewCreated = true;
        loadData();
        return rootView;
    }

    protected void getParameter(Bundle data) {
    }

    protected void initView(View rootView) {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected abstract int layoutId();

    protected abstract String logTag();
}
