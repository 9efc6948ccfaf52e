/*
 * Renders coin ledger records as collapsible RecyclerView rows that share the item_sdk_bill
 * layout. The base adapter calls onCreate to build an XybBillViewHolder and onBind to pass each
 * XybBillBean to setData. setData collapses the row, wires the expand toggle on the background and
 * fills in the text. The title comes from getTitle, which prefers a purchase subject and otherwise
 * names the bill category. The amount is colored by its sign, and the order number and coin ID
 * come from the first detail entry.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.XybBillBean;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;

import java.util.List;

public class XybBillAdapter extends BaseListAdapter2<XybBillBean> {
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Passes null as the initial data to the base adapter. The inflater is created once and reused
     * by every onCreate.
     */
    public XybBillAdapter(Context context) {
        super(null);
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    protected BaseListAdapter2<XybBillBean>.BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(ResourceUtils.getLayId(context,"item_sdk_bill"), parent, false);
        return new XybBillViewHolder(itemView);
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, XybBillBean data, List<Object> payloads) {
        XybBillViewHolder viewHolder = (XybBillViewHolder) holder;
        viewHolder.setData(data,position);
    }

    /**
     * Holds one row's views, looked up by resource name once per inflated view.
     */
    class XybBillViewHolder extends BaseViewHolder {
        TextView orderNumber;
        TextView billId;
        RelativeLayout bottomContent;
        RelativeLayout background;
        ImageView triangle;
        LinearLayout titleLayout;

        TextView date;
        TextView amountText;
        TextView billName;
        public XybBillViewHolder(View itemView) {
            super(itemView);
            billName = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_bill_name"));
            date = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_date"));
            amountText = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_bill_value"));
            orderNumber = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_bill_number"));
            billId = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_bill_id"));
            TextView payType = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_pay_type"));

            bottomContent = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"rl_content_bottom"));//是底部的
            triangle = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"iv_triangle"));
            titleLayout = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"ll_title"));
            background = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"rl_bg"));

        }

        @Override
        protected void setData(XybBillBean bean, int position) {
            // Reattached on every bind; a recycled row starts closed again.
            bottomContent.setVisibility(View.GONE);
            triangle.setImageDrawable(titleLayout.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(titleLayout.getContext(), "xy_ic_triangle_close")));
            // The toggle reads the current visibility on each click, so the section and the arrow
            // stay in step. GONE turns VISIBLE with the expand icon, and a second click turns it
            // back.
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomContent.setVisibility(bottomContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    triangle.setImageDrawable(titleLayout.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(titleLayout.getContext(),bottomContent.getVisibility() == View.VISIBLE ? "xy_ic_triangle_expand": "xy_ic_triangle_close")));
                }
            });

            // The sign is judged from the text alone: "-20" takes the minus color, while "20" or
            // "+20" takes the normal color. getTotalAmount must not be null.
            amountText.setTextColor(bean.getTotalAmount().startsWith("-") ? billId.getContext().getResources().getColor(ResourceUtils.getColorID(billName.getContext(),"xy_color_bill_value_minus")) : billId.getContext().getResources().getColor(ResourceUtils.getColorID(billName.getContext(),"xy_color_bill_value")));
            billName.setText(getTitle(bean.getSubject(),bean.getBillCategory(),billName.getContext()));
            date.setText(bean.getDate());
            // The amount text is shown as given, with no currency prefix, unlike the payment bill
            // rows.
            amountText.setText(bean.getTotalAmount());
            // Only the first detail entry supplies the order number and coin ID; with no details
            // both are empty.
            if (!bean.getLstDetails().isEmpty()) {
                orderNumber.setText("订单号:" + bean.getLstDetails().get(0).getOrderNumber());
                billId.setText("星云币ID:" + bean.getLstDetails().get(0).getXybId());
            } else {
                orderNumber.setText("");
                billId.setText("");
            }
            // A non-empty info string is appended after a dash, so "Recharge" with "x2" gives
            // "Recharge-x2". getInfo must not return null.
            if(!bean.getInfo().isEmpty())
                billName.setText(billName.getText().toString()+"-"+bean.getInfo());
        }
    }

    /**
     * Maps a payment channel code to its localized name. Any other code gives an empty string.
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

    /**
     * A non-empty subject takes priority and is shown after a purchase prefix. The category
     * decides the title only when the subject is null or empty.
     */
    String getTitle(String subject, String billCategory,Context context) {
        if (!TextUtils.isEmpty(subject)) {
            return StringUtils.getString(context,"xy_prefix_buy") + subject;
        }

        // Each known category code maps to its own localized label. An unknown category gives an
        // empty title.
        switch (billCategory) {
            case "pay_rebate":
                return StringUtils.getString(context,"xy_xyb_pay_rebate");
            case "points_convert":
                return StringUtils.getString(context,"xy_xyb_exchange");
            case "recharge_rebate":
                return StringUtils.getString(context,"xy_xyb_recharge_rebate");
            case "recharge":
                return StringUtils.getString(context,"xy_xyb_recharge");
            case "month_recharge_rebate":
                return StringUtils.getString(context,"xy_xyb_month_rebate");
            case "overdue":
                return StringUtils.getString(context,"xy_xyb_overdue");
            case "retroactive":
                return StringUtils.getString(context,"xy_xyb_retroactive");
            case "xypay":
                return StringUtils.getString(context,"xy_xyb_pay");

            default:
                break;
        }

        return "";
    }
}
