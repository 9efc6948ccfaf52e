/*
 * Lists selectable recharge amounts in yuan and shows, for each, the coins received after any
 * rebate. getView recycles rows through a tagged holder, highlights the row at selectedPosition,
 * and asks getRebateRate for the bonus percentage that getAvailableCoin applies. The rebate
 * depends on the static SdkConfig flag, on the rebateMode set by the caller, and on rebate data
 * held in AccountHelper. setSelectedPosition redraws the list, and getSelectAmount reads back the
 * chosen amount.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;

import java.util.List;

public class RechargeAmountAdapter extends BaseListAdapter<Integer> {

    /**
     * -1 means no amount is selected, and getSelectAmount then returns 0.
     */
    private int selectedPosition = -1;
    /**
     * 0 uses the tiered stage table and 1 uses the monthly ratio. Any other value gives no rebate
     * and a blue badge color.
     */
    private int rebateMode = 0;

    public RechargeAmountAdapter(List<Integer> mData, Context context) {
        super(mData, context);
    }

    private static class RechargeItemViewHolder {
        private RelativeLayout container;
        private TextView realIcon;
        private TextView baseIcon;
        private TextView rebateText;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RechargeItemViewHolder viewHolder;
        // A new row's views are looked up once and stored in the view's tag. Recycled rows reuse
        // them without further lookups.
        if (view == null) {
            view = inflater.inflate(ResourceUtils.getLayId(context,"xy_item_recharge"), viewGroup, false);

            viewHolder = new RechargeItemViewHolder();
            viewHolder.container = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(context,"container"));
            viewHolder.realIcon = (TextView) view.findViewById(ResourceUtils.getWidgetId(context,"tv_real_icon"));
            viewHolder.baseIcon = (TextView) view.findViewById(ResourceUtils.getWidgetId(context,"tv_base_icon"));
            viewHolder.rebateText = (TextView) view.findViewById(ResourceUtils.getWidgetId(context,"tv_rebate"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (RechargeItemViewHolder) view.getTag();
        }

        if (selectedPosition == position) {
            viewHolder.container.setBackgroundResource(ResourceUtils.getDrawableId(context,"xy_common_item_selected_shape"));
        } else {
            viewHolder.container.setBackgroundResource(ResourceUtils.getDrawableId(context,"xy_common_item_normal_shape"));
        }
        Integer item = getItem(position);
        viewHolder.baseIcon.setText("( " + item + StringUtils.getString(context,"xy_yuan") + " )");

        float rebateRatio = getRebateRate(item);
        viewHolder.realIcon.setText(getAvailableCoin(rebateRatio, item));
        // The badge is made INVISIBLE rather than GONE when there is no rebate, so it keeps its
        // space and every row has the same layout.
        if (rebateRatio > 0) {
            int orangeColorId = ResourceUtils.getColorID(context,"xy_common_orange");

            int blueColorId = ResourceUtils.getColorID(context,"xy_common_blue");

            viewHolder.rebateText.setTextColor(context.getResources().getColor(rebateMode == 0 ? orangeColorId : blueColorId));
            viewHolder.rebateText.setText("+" + rebateRatio + "%");
            viewHolder.rebateText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rebateText.setVisibility(View.INVISIBLE);
        }
        return view;
    }


    /**
     * Returns 0 when nothing is selected or when the stored index is beyond the current data, for
     * example after the list shrinks.
     */
    public int getSelectAmount() {
        if (selectedPosition < 0 || selectedPosition >= getCount()) {
            return 0;
        }
        return getItem(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Scales the amount by 1 + rate/100 before formatting, so amount 100 at rate 5 gives 105. With
     * no rebate the amount passes through unchanged.
     */
    public String getAvailableCoin(float rebateRatio, int amount) {
        float realMoney = amount;
        if (rebateRatio > 0) {
            // 显示实际可得之后的大小

            realMoney *= (rebateRatio / 100 + 1);
        }
        return StringUtils.getUnsignedAmount(realMoney) + StringUtils.getString(context,"xy_bi");
    }

    public float getRebateRate(int amount) {
        if (!SdkConfig.rebateEnabled) {
            return 0;
        }

        // Stage bounds are compared in cents, so the yuan amount is scaled by 100 first: 50 yuan
        // becomes 5000.
        int cents = amount * 100;
        if (rebateMode == 0) {
            if (AccountHelper.isFestivalRebateInvalid()) {
                return 0;
            }
            int maxRangeAmountCent = 0;
            float maxRebateRate = 0;
            // The loop tracks the largest upper bound and rate across the stages, so amounts above
            // every stage still earn the top rate. With stages 0-5000 at 2 and 5000-20000 at 5,
            // 300 yuan (30000 cents) matches no stage and gets 5. An amount that falls in a gap
            // between stages gets 0.
            for (RebateResultBean.Stage range : AccountHelper.rebateStages) {
                maxRangeAmountCent = Math.max(maxRangeAmountCent, range.getMaxmoney());

                maxRebateRate = Math.max(maxRebateRate, range.getRebateratio());
                // A stage covers [minmoney, maxmoney), and the first matching stage wins. With the
                // stages above, 100 yuan (10000 cents) returns 5.
                if (cents >= range.getMinmoney() && cents < range.getMaxmoney()) {
                    return range.getRebateratio();
                }
            }
            // 考虑超过阶梯最大值
            if (cents >= maxRangeAmountCent) {
                return maxRebateRate;
            }
        } else if (rebateMode == 1 && AccountHelper.monthRebateState == 0) {
            // The monthly ratio applies only when monthRebateState is 0. A negative ratio falls
            // through to 0.
            int monthRebateRatio = AccountHelper.monthRebateRatio;
            if (monthRebateRatio >= 0) {
                return monthRebateRatio;
            }
        }

        return 0;
    }

    /**
     * Only stores the mode. Rows pick it up on their next getView, because this setter triggers no
     * refresh.
     */
    public void setRebateMode(int mode) {
        this.rebateMode = mode;
    }

    /**
     * Redraws every row so the old highlight clears and the new one appears.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
