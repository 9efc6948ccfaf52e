/*
 * Shows VIP levels as rows of a level name and a rebate percent. The row's number comes from
 * looking up the bound entry in AccountHelper.getLevelList(), not from its position in items.
 * Items can therefore be a subset or a reordering of that list.
 */
package com.lorretra.xysdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

/**
 * Rows of "VIPn" and the level's recharge rebate. The level number is the entry's index in the
 * account's level list, as VipBenefitDialog reads it.
 */
public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
    private List<LevelListResultBean.LevelInfo> items;

    public LevelAdapter(List<LevelListResultBean.LevelInfo> items) {
        this.items = items;
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(ResourceUtils.getLayId(parent.getContext(), "xy_item_level"), parent, false));
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        LevelListResultBean.LevelInfo info = items.get(position);
        // LevelInfo does not override equals, so indexOf matches only the same object. An entry
        // not taken from AccountHelper.getLevelList() gives -1 and the row reads "VIP-1". The
        // search is linear on every bind.
        holder.level.setText("VIP" + AccountHelper.getLevelList().indexOf(info));
        // For example, monthrechargerebate 5 shows "+5%".
        holder.rebate.setText("+" + info.getMonthrechargerebate() + "%");
    }

    @Override
    public int getItemCount() {
        // items must not be null; unlike the base adapters, this one has no null guard.
        return items.size();
    }

    static class LevelViewHolder extends RecyclerView.ViewHolder {
        TextView level;
        TextView rebate;

        LevelViewHolder(View itemView) {
            super(itemView);
            level = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_level"));
            rebate = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_rebate"));
        }
    }
}
