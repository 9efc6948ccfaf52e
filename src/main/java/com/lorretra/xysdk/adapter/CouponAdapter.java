/*
 * Lists level ticket entries as coupon cards, each filled by CouponViewHolder from a layout found
 * by name. setData chooses labels by the ticket's category, turns amounts into whole units by
 * dividing by 100, and writes the count per period. It also rewrites the row's left and right
 * margins for each position, using the inherited lstData size to find the last row.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

public class CouponAdapter extends BaseListAdapter2<LevelListResultBean.TicketInfo> {

    protected Context context;
    protected LayoutInflater inflater;

    public CouponAdapter(Context context,int type ) {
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
    protected void onBind(RecyclerView.ViewHolder holder, int position, LevelListResultBean.TicketInfo item, List<Object> payloads) {
        // Data reaches only CouponViewHolder rows; other holder types are skipped.
        if (holder instanceof CouponViewHolder) {
            ((CouponViewHolder) holder).setData(item, position, payloads);
        }
    }


    /**
     * @param p    父类视图
     * @param type 子类型(暂未使用)
     */
    @Override
    protected BaseViewHolder onCreate(ViewGroup p, int type) {
        // The layout is looked up by name and inflated without attaching, so RecyclerView can add
        // the row itself.
        return new CouponViewHolder(inflater.inflate(ResourceUtils.getLayId(context,"xy_item_counpons"), p, false));
    }

    class CouponViewHolder extends BaseViewHolder {
        TextView type1;
        TextView type2;
        TextView number;
        TextView count;
        TextView over;
        public CouponViewHolder(final View itemView) {
            super(itemView);
            type1 = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_type1"));
            type2 = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_type2"));
            number = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_number"));
            count = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_count"));
            over = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_over"));
        }

        @Override
        protected void setData(LevelListResultBean.TicketInfo item, int position , List<Object> payloads) {
            // Discount tickets show the rate as it is, followed by a percent sign: rate 85 reads
            // 85 %.
            if (item.getCategory().equals(CouponBaseBean.CATEGORY_DISCOUNT)) {
                type1.setText("折扣券");
                number.setText(""+item.getRate());
                type2.setText("%");
            }else  if (item.getCategory().equals(CouponBaseBean.CATEGORY_COUPON)) {
                type1.setText("满减券");
                // Integer division by 100 drops any remainder, so a reduceamount of 1550 shows 15
                // next to the yuan label.
                number.setText(""+item.getReduceamount()/100);
                type2.setText("元");
            }

            // An overamount of 0 takes the no-minimum wording. Otherwise the amount is divided by
            // 100, so 20000 reads 满200可用.
            if (item.getOveramount() == 0) {
                over.setText("无门槛");
            }else {
                over.setText("满"+item.getOveramount()/100+"可用");
            }

            // Type 0 picks the weekly wording and any other value the monthly one: type 0 with
            // count 3 reads 每周3张.
            count.setText("每"+(item.getType() == 0? "周" : "月")+item.getCount()+"张");

            // The row was inflated with the RecyclerView as its parent, so its params are
            // RecyclerView.LayoutParams and the cast holds.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)itemView.getLayoutParams() ;
            // Margins are set again on every bind because holders move between positions. The
            // first card gets the 24 padding on its left and every other card the 12 padding.
            lp.leftMargin = itemView.getContext().getResources().
                    getDimensionPixelSize(position == 0?ResourceUtils.getDimenId(itemView.getContext(),"xy_new1600_common_padding_24"):ResourceUtils.getDimenId(itemView.getContext(),"xy_new1600_common_padding_12"));

            // Only the card at lstData.size()-1 gets a right margin. With three items, position 2
            // gets the 24 padding and positions 0 and 1 get 0.
            lp.rightMargin = position == lstData.size()-1? itemView.getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(itemView.getContext(),"xy_new1600_common_padding_24")):0;

            // Setting the params back asks for a new layout, so the new margins take effect.
            itemView.setLayoutParams(lp);
        }

    }
}
