/*
 * Lists point changes, showing each record's event type, its formatted creation time and its
 * signed point amount in PointBillViewHolder rows. setData makes sure the amount carries a sign
 * and then picks its text color from that sign.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;

import java.util.List;

public class PointBillAdapter extends BaseListAdapter2<PointBillResultBean.Record> {

    protected Context context;
    protected LayoutInflater inflater;


    public PointBillAdapter(Context context) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
        ImageLoaderManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, PointBillResultBean.Record item, List<Object> payloads) {
        // Only PointBillViewHolder rows are filled.
        if (holder instanceof PointBillViewHolder) {
            ((PointBillViewHolder) holder).setData(item, position, payloads);
        }
    }


    /**
     * @param p    父类视图
     * @param type 子类型(暂未使用)
     */
    @Override
    protected BaseViewHolder onCreate(ViewGroup p, int type) {
        // The row layout is found by name and inflated without attaching to the parent.
        return new PointBillViewHolder(inflater.inflate(ResourceUtils.getLayId(context,"xy_item_points"), p, false));
    }

    class PointBillViewHolder extends BaseViewHolder {
        TextView name;
        TextView date;
        TextView value;

        public PointBillViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_name"));
            date = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_date"));
            value = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_bill_value"));
        }

        @Override
        protected void setData(PointBillResultBean.Record item, int position, List<Object> payloads) {
            name.setText(item.getEventtype());
            // The creation time is formatted with StringUtils.getDateTime before display.
            date.setText(StringUtils.getDateTime(item.getCreatetime()));
            // The record itself is changed to carry the sign, so the next bind of the same record
            // finds '+' already there and adds no second one. For example, "20" becomes "+20"
            // once.
            if (!item.getChangepoints().startsWith("-") && !item.getChangepoints().startsWith("+")) {
                item.setChangepoints("+" + item.getChangepoints());
            }
            value.setText(item.getChangepoints());

            // A leading minus picks the green color resource and anything else the orange one:
            // "-5" shows green and "+20" orange.
            int colorId = ResourceUtils.getColorID(date.getContext(),item.getChangepoints().startsWith("-")? "xy_pay_item_green" :"xy_pay_item_orange");
            // The color id found by name is turned into a color value through the view's
            // resources.
            value.setTextColor(value.getResources().getColor(colorId));
        }
    }
}
