/*
 * Fetches the events with AccountApi.getEvents once per view creation and adds them to a
 * WelfareAdapter on the UI thread. The empty text shows when the list is empty or the request
 * fails. updateData does nothing, so the list changes only when the view is created again.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorretra.xysdk.adapter.WelfareAdapter;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.TipsUtils;

/**
 * 活动: the events from the server, one WelfareAdapter row each.
 */
public class EventFragment extends PagedFragment {
    private View backButton;
    private View emptyView;
    private RecyclerView recyclerView;
    private WelfareAdapter adapter;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_event");
    }

    @Override
    protected String logTag() {
        return EventFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        emptyView = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_empty"));
        recyclerView = (RecyclerView) rootView.findViewById(ResourceUtils.getWidgetId(context, "rv_list"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(EventFragment.this);
            }
        });
        // A new adapter per view creation, so the appending addAll below always starts from an
        // empty list.
        adapter = new WelfareAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        final Activity activity = getActivity();
        AccountApi.getEvents(new ApiCallback<WelfareActivityBean>() {
            @Override
            public void onSuccess(final WelfareActivityBean result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // Appends without clearing; this relies on loadData running only once per
                        // fresh adapter.
                        adapter.addAll(result.getList());
                        emptyView.setVisibility(result.getList().isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tip goes through the captured activity, so it shows even after the
                        // page has left.
                        TipsUtils.showCenterTips(activity, msg);
                        if (!isAdded()) return;
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void updateData() {
    }
}
