/*
 * Shows the bound phone from the shared SdkConfig.phone field and starts BindPhoneActivity to
 * change it. The text is set in onResume rather than initData, so it is read again each time the
 * page comes back, including after that activity closes.
 */
package com.lorretra.xysdk.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.view.BindPhoneActivity;

/**
 * 手机绑定: shows the bound phone; the button opens BindPhoneActivity (action "Account") to bind
 * another one.
 */
public class ChangePhoneFragment extends PagedFragment {
    private TextView phoneText;
    private View backButton;
    private View changeButton;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_change_phone");
    }

    @Override
    protected String logTag() {
        return ChangePhoneFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        phoneText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_phone"));
        changeButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_change_phone"));
    }

    /** Also after BindPhoneActivity returns, so a new phone shows. */
    @Override
    public void onResume() {
        super.onResume();
        // Null or empty shows the "none" text. Otherwise the label is joined directly with the
        // number, with no separator added here.
        if (TextUtils.isEmpty(SdkConfig.phone)) {
            phoneText.setText(StringUtils.getString(context, "xy_page_phone_none"));
        } else {
            phoneText.setText(StringUtils.getString(context, "xy_page_phone_label") + SdkConfig.phone);
        }
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(ChangePhoneFragment.this);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BindPhoneActivity.class);
                intent.putExtra("action", "Account");
                intent.putExtra("parent", "user_center");
                // Started without a result request; the new number reaches the page only through
                // SdkConfig.phone in onResume.
                startActivity(intent);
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
