/*
 * Renders payment bill records as collapsible RecyclerView rows. The base adapter calls onCreate
 * to inflate the shared item_sdk_bill layout into a PayBillViewHolder, then calls onBind to pass
 * each row's PayBillBean to setData. Each bind resets the row to collapsed and wires a click on
 * the row background that toggles the detail section and swaps the arrow icon. The title, date,
 * amount, order number and payment channel come from the bean, and getChannel turns the channel
 * code into a localized label.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.PayBillBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;

import java.util.List;

public class PayBillAdapter extends BaseListAdapter2<PayBillBean> {


    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Passes null as the initial data to the base adapter. The inflater is built once here and
     * reused by every onCreate.
     */
    public PayBillAdapter(Context context) {
        super(null);
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    protected BaseListAdapter2<PayBillBean>.BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(ResourceUtils.getLayId(context,"item_sdk_bill"), parent, false);
        return new PayBillViewHolder(itemView);
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, PayBillBean data, List<Object> payloads) {
        PayBillViewHolder viewHolder = (PayBillViewHolder) holder;
        viewHolder.setData(data,position);
    }

    /**
     * Holds the views of one bill row. They are looked up by resource name once per inflated view,
     * so binding only has to set values.
     */
    class PayBillViewHolder extends BaseViewHolder {
        TextView orderNumber;
        TextView billId;
        RelativeLayout bottomContent;
        RelativeLayout background;
        ImageView triangle;
        LinearLayout titleLayout;

        TextView date;
        TextView amountText;
        TextView billName;
        TextView payType;
        public PayBillViewHolder(View itemView) {
            super(itemView);
            billName = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_bill_name"));
            date = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_date"));
            amountText = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_bill_value"));
            orderNumber = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_bill_number"));
            billId = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_bill_id"));
            payType = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_pay_type"));

            bottomContent = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"rl_content_bottom"));//是底部的
            triangle = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"iv_triangle"));
            titleLayout = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"ll_title"));
            background = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"rl_bg"));

        }

        @Override
        protected void setData(PayBillBean bean, int position) {
            // The listener is reattached on every bind, so a recycled row reuses the current
            // holder's views; it starts closed again.
            bottomContent.setVisibility(View.GONE);
            triangle.setImageDrawable(titleLayout.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(titleLayout.getContext(), "xy_ic_triangle_close")));
            // Each click reads the current visibility rather than a stored flag, so the arrow
            // always matches the section. GONE becomes VISIBLE with the expand icon, and VISIBLE
            // becomes GONE with the close icon.
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomContent.setVisibility(bottomContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    triangle.setImageDrawable(titleLayout.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(titleLayout.getContext(),bottomContent.getVisibility() == View.VISIBLE ? "xy_ic_triangle_expand": "xy_ic_triangle_close")));
                }
            });

            billName.setText(bean.getTitle());
            date.setText(bean.getDate());
            // The amount is shown as a yuan sign followed by the raw amount, so 30 gives "￥30".
            // The order number gets a fixed label prefix.
            amountText.setText("￥" + bean.getAmount());
            orderNumber.setText("订单号:" + bean.getOrderNumber());
            // Visibility is set on every bind, with the channel line shown and the bill ID line
            // hidden, so these rows never depend on the layout's defaults.
            payType.setVisibility(View.VISIBLE);
            payType.setText(getChannel(billId.getContext(), bean.getChannel()));
            billId.setVisibility(View.GONE);
            // A non-empty info string is appended to the title after a dash, so title "Pack" with
            // info "x10" gives "Pack-x10". getInfo must not return null.
            if(!bean.getInfo().isEmpty())
                billName.setText(billName.getText().toString()+"-"+bean.getInfo());

        }
    }

    /**
     * Maps a payment channel code to its localized name. Any code not listed yields an empty
     * string, which leaves the channel line blank.
     */
    String getChannel(Context context, String strChannel) {
        switch (strChannel) {
            case "upacp":
                return StringUtils.getString(context,"xy_rmb_channel_union");
            case "wx_pub_qr":
                return StringUtils.getString(context,"xy_rmb_channel_wechat");
            case "alipay":
                return StringUtils.getString(context,"xy_rmb_channel_alibaba");
            case "bfb":
                return StringUtils.getString(context,"xy_rmb_channel_baidu");
            case "qpay":
                return StringUtils.getString(context,"xy_rmb_channel_qq");
            default:
                break;
        }
        return "";
    }
}
