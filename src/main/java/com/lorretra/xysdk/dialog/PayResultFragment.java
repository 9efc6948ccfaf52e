/*
 * Shows the outcome of a payment as a read-only page. newInstance packs the type, pay mode, price
 * text and two label/value pairs into the arguments Bundle, and getParameter unpacks them into
 * fields. initData then writes those fields into the views that initView found, so getParameter
 * must run before initData. The back and done buttons both just ask the host to close the page,
 * and nothing is loaded from the server.
 */
package com.lorretra.xysdk.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;

/**
 * 支付结果: shown by the payment page after a successful payment (type 1) with the price paid,
 * the pay mode (0 balance, 2 Alipay, 3/4 WeChat), the role and the product.
 */
public class PayResultFragment extends PagedFragment {
    private View backButton;
    private View doneButton;
    private TextView resultText;
    private TextView priceText;
    private TextView payModeText;
    private TextView nameText;
    private TextView productText;

    private int type;
    private int payMode;
    private String price;
    private String nameLabel;
    private String productLabel;
    private String nameInfo;
    private String productInfo;

    /**
     * The keys written here must match the ones read in getParameter; renaming a key on only one
     * side leaves that field null or 0.
     */
    public static PayResultFragment newInstance(int type, int payMode, String priceText, String nameLabel, String productLabel, String nameInfo, String productInfo) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("payMode", payMode);
        args.putString("priceText", priceText);
        args.putString("nameLabel", nameLabel);
        args.putString("productLabel", productLabel);
        args.putString("nameInfo", nameInfo);
        args.putString("productInfo", productInfo);
        // The values travel in the arguments Bundle, not in constructor fields.
        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getParameter(Bundle data) {
        super.getParameter(data);
        // getInt returns 0 for a missing key, which getPayModeName then shows as the balance mode.
        type = data.getInt("type");
        payMode = data.getInt("payMode");
        price = data.getString("priceText");
        nameLabel = data.getString("nameLabel");
        productLabel = data.getString("productLabel");
        nameInfo = data.getString("nameInfo");
        productInfo = data.getString("productInfo");
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_pay_result");
    }

    @Override
    protected String logTag() {
        return PayResultFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        doneButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_done"));
        resultText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_result"));
        priceText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_price"));
        payModeText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_mode"));
        nameText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_name"));
        productText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_product"));
    }

    @Override
    protected void initData() {
        // One listener is shared by back and done, since both only close the page.
        View.OnClickListener hide = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(PayResultFragment.this);
            }
        };
        backButton.setOnClickListener(hide);
        doneButton.setOnClickListener(hide);
        // Any type other than 1 leaves the result text from the layout.
        if (type == 1) {
            resultText.setText(StringUtils.getString(context, "xy_page_pay_success"));
        }
        priceText.setText(price);
        // The mode name fills the format string; for example, payMode 2 inserts the Alipay name.
        payModeText.setText(String.format(StringUtils.getString(context, "xy_page_pay_mode"), getPayModeName()));
        // Joined with a full-width colon, for example label and value as "label：value"; a missing
        // string shows as "null".
        nameText.setText(nameLabel + "：" + nameInfo);
        productText.setText(productLabel + "：" + productInfo);
    }

    /**
     * Mode 0 gives the balance name and mode 2 gives Alipay; every other value, including 3 and 4,
     * falls through to the WeChat name.
     */
    private String getPayModeName() {
        switch (payMode) {
            case 0:
                return StringUtils.getString(context, "xy_page_pay_mode_xyb");
            case 2:
                return StringUtils.getString(context, "xy_page_pay_mode_ali");
            default:
                return StringUtils.getString(context, "xy_page_pay_mode_wechat");
        }
    }

    /**
     * Everything shown comes from the arguments, so there is nothing to fetch.
     */
    @Override
    protected void loadData() {
    }

    /**
     * The arguments are fixed, so an outside refresh has nothing to redraw.
     */
    @Override
    public void updateData() {
    }
}
