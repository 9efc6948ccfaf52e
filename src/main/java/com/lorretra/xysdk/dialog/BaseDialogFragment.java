package com.lorretra.xysdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Base dialog page without a title: reads its arguments, inflates layoutId() into rootView, then
 * runs initView and initData. A window width or height of 0 leaves that size as it is.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected View rootView;

    public BaseDialogFragment() {
    }

    /**
     * The support library r7 Fragment has no getContext(); the hosting activity serves.
     */
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the no-title style to apply.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments become an empty Bundle, so getParameter never receives null.
        getParameter(getArguments() == null ? new Bundle() : getArguments());
        // Not attached here; the dialog places the returned view in its window.
        rootView = inflater.inflate(layoutId(), container, false);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist only by then. Each size a
        // subclass leaves at 0 keeps the theme's value.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        if (initWindowWidth() != 0) {
            params.width = initWindowWidth();
        }
        if (initWindowHeight() != 0) {
            params.height = initWindowHeight();
        }
        getDialog().getWindow().setAttributes(params);
        // only the layout's own (rounded) card shows, not the theme's dialog frame
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Looks the dimension up by name and returns it in whole pixels.
     */
    protected int getPx(String dimenName) {
        return getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), dimenName));
    }

    protected void getParameter(Bundle data) {
    }

    protected int initWindowWidth() {
        return 0;
    }

    protected int initWindowHeight() {
        return 0;
    }

    protected void initData() {
    }

    /**
     * The module name this dialog reports under.
     */
    protected String initModule() {
        return "";
    }

    protected abstract int layoutId();

    protected abstract View initView();
}
