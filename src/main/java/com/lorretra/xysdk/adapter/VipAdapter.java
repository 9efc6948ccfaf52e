/*
 * Lists VIP level groups as cards, each set against the signed-in user's level given at
 * construction. getCurrentVIPIndex finds which group's range holds that level. VipViewHolder
 * styles every card from a ViewConstant.VIP_INFO entry chosen by the group's groupui value. It
 * then marks the card as the user's current tier, a passed tier or one not yet reached.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.constant.ViewConstant;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.RoundedRelativeLayout;
import com.lorretra.xysdk.view.CornerScaleRelativeLayout;

import java.util.List;

public class VipAdapter extends BaseListAdapter2<LevelListResultBean.LevelGroupInfo> {

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Fixed when the adapter is built. getCurrentVIPIndex and every card's status text compare it
     * with the group ranges.
     */
    private int vipLevel;

    public VipAdapter(Context context, int vipLevel) {
        super(null);
        this.context = context;
        this.vipLevel = vipLevel;
        inflater = LayoutInflater.from(context);
        ImageLoaderManager.getInstance(context);

    }

    /**
     * 获取当前VIP等级所在的界面index
     */
    public int getCurrentVIPIndex() {
        // Starts at 0, so a level outside every group points at the first card, and so does an
        // empty list.
        int currentIndex = 0;
        for (int index = 0; index < getLstData().size(); index++) {
            LevelListResultBean.LevelGroupInfo item = getLstData().get(index);
            // Both ends of the range count. The loop does not stop at a match, so if ranges
            // overlap the last matching group wins. Example: groups 0-3 and 4-6 with level 5 give
            // index 1.
            if (vipLevel >= item.getLevelstart() && vipLevel <= item.getLevelend()) {
                currentIndex = index;
            }
        }
        return currentIndex;
    }


    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, LevelListResultBean.LevelGroupInfo item, List<Object> payloads) {
        // Only VipViewHolder rows are bound.
        if (holder instanceof VipViewHolder) {
            ((VipViewHolder) holder).setData(item, position, payloads);
        }
    }


    /**
     * @param p    父类视图
     * @param type 子类型(暂未使用)
     */
    @Override
    protected BaseViewHolder onCreate(ViewGroup p, int type) {
        return new VipViewHolder(inflater.inflate(ResourceUtils.getLayId(context,"xy_item_vip"), p, false));

    }

    class VipViewHolder extends BaseViewHolder {
        TextView tag;
        TextView description;
        TextView title;
        TextView vipDescription;
        TextView currentVip;
        TextView vipLevelText;
        RoundedRelativeLayout backgroundLayout;
        CornerScaleRelativeLayout tagLayout;

        public VipViewHolder(View itemView) {
            super(itemView);
            backgroundLayout = (RoundedRelativeLayout) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "rl_bg"));
            tagLayout = (CornerScaleRelativeLayout) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "rl_tag"));

            tag = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_tag"));
            description = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_description"));
            title = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_title"));
            vipDescription = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_vip_description"));
            currentVip = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_current_vip"));
            vipLevelText = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_vip_level"));
        }

        @Override
        protected void setData(LevelListResultBean.LevelGroupInfo item, int position, List<Object> payloads) {

            // groupui counts from 1: groupui 1 picks the first VIP_INFO constant. The value must
            // lie between 1 and the number of constants, or the array index fails.
            ViewConstant.VIP_INFO vipInfo = ViewConstant.VIP_INFO.values()[item.getGroupui() - 1];
            // One text color taken from the entry is applied through setTxtColor.
            setTxtColor(backgroundLayout.getContext().getResources().getColor(ResourceUtils.getColorID(backgroundLayout.getContext(), vipInfo.getTextColorID())));

            //该档位的等级
            if (vipInfo.getStartLevel() == vipInfo.getEndLevel()) {
                // Whether the tag shows one level or a range depends on the VIP_INFO entry's start
                // and end levels. The numbers printed come from the item's own levelstart and
                // levelend.
                tag.setText("VIP " + item.getLevelstart());
            } else {
                tag.setText("VIP " + item.getLevelstart() + "-" + item.getLevelend());
            }
            //当前VIP等级
            vipLevelText.setText("VIP" + vipLevel);
            //登录用户当前的等级
            if (vipLevel >= item.getLevelstart() && vipLevel <= item.getLevelend()) {
                // An inclusive range check. Level 5 against group 4-6 lands here; against 1-3 it
                // takes the passed branch, and against 7-9 the not-reached one.
                description.setText("当前等级");
            } else if (vipLevel > item.getLevelend()) {
                description.setText("已超越");
            } else {
                description.setText("未达成");
            }
            // The banner drawable and the tag background color both come from the same VIP_INFO
            // entry, so cards with the same groupui look alike.
            backgroundLayout.setBackground(backgroundLayout.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(backgroundLayout.getContext(), vipInfo.getBannerID())));
            title.setText(item.getTitle());
            tagLayout.setBg(backgroundLayout.getResources().getColor(ResourceUtils.getColorID(backgroundLayout.getContext(), vipInfo.getBgColorID())));


        }

        /**
         * Gives title, VIP description, current-VIP and level text one color. The tag and
         * description views keep the colors from their layout.
         */
        public void setTxtColor(int textColor) {
            title.setTextColor(textColor);
            vipDescription.setTextColor(textColor);
            currentVip.setTextColor(textColor);
            vipLevelText.setTextColor(textColor);
        }
    }
}
