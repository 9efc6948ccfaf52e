/*
 * Static description page with a back button that asks fragmentChangeListener to hide it. loadData
 * and updateData do nothing, so the page loads nothing and does not react to the host.
 */
package com.lorretra.xysdk.dialog;

import android.view.View;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 月卡: the page a product banner with PRODUCT_LINK_URL opens; it describes the monthly card.
 */
public class EventDetailFragment extends PagedFragment {
    /** The link of the monthly-card product banner. */
    public static String PRODUCT_LINK_URL = "xysdk://monthlycard";

    private View backButton;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_event_detail");
    }

    @Override
    protected String logTag() {
        return EventDetailFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(EventDetailFragment.this);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
    }
}
