/*
 * Shows VIP privileges, one row per entry in AccountHelper's shared privileges list, styled for
 * the chosen VIP group. setCurrentInfo must run before any row binds, since onBindViewHolder reads
 * the group's UI index, level range and colors from currentInfo. Each bind maps the privilege's
 * feature code to a name and an icon, tints the icon by group and by whether the user's level
 * reaches the privilege level, and opens a VipBenefitDialog on click. Styling is layered by API
 * level: Lollipop sets the base colors, Marshmallow overrides the tint by unlock state, and the
 * VIP_16 group overrides both.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.constant.ViewConstant;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.dialog.VipBenefitDialog;

public class VipFunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * The user's level, fixed at construction and compared against each privilege's required
     * level.
     */
    private int level;

    /**
     * The VIP group whose styling and level range the rows use. It stays null until setCurrentInfo
     * is first called.
     */
    private LevelListResultBean.LevelGroupInfo currentInfo;

    public VipFunctionAdapter(Context context,int level) {
        this.context = context;
        this.level = level;

        inflater = LayoutInflater.from(context);
        ImageLoaderManager.getInstance(context);
    }

    /***
     * 1 lottery 抽奖
     * 2 coupon 优惠券
     * 4 charge_back 充值返利
     * 8 gift 礼物
     * 16 birthday 生日
     * 32 holiday 节日
     * 64 total_back
     * 128 service 专属服务
     * @return string resource id of the feature name
     */
    public int getNameByFeature(int feature){
        // Feature codes are single bits as listed above. Any other value, including a combination
        // of bits, leaves the name empty before the lookup.
        String resName = "";
        switch (feature){
            case 1:
                resName = "user_vip_function_lottery";
                break;
            case 2:
                resName = "user_vip_function_coupon";
                break;
            case 4:
                resName = "user_vip_function_charge_back";
                break;
            case 8:
                resName = "user_vip_function_gift";
                break;
            case 16:
                resName = "user_vip_function_birthday";
                break;
            case 32:
                resName = "user_vip_function_holiday";
                break;
            case 64:
                resName = "user_vip_function_total_back";
                break;
            case 128:
                resName = "user_vip_function_service";
                break;
        }
        return ResourceUtils.getStringID(context,resName);
    }

    /**
     * Uses the same feature codes as getNameByFeature, but resolves a drawable name through the
     * given context.
     */
    public int getIconIDByFeature(Context context,int feature){
        String resName = "";
        switch (feature){
            case 1:
                resName = "xy_ic_vip_lottery";
                break;
            case 2:
                resName = "xy_ic_vip_coupon";
                break;
            case 4:
                resName = "xy_ic_vip_charge_back";
                break;
            case 8:
                resName = "xy_ic_vip_gift";
                break;
            case 16:
                resName = "xy_ic_vip_birthday";
                break;
            case 32:
                resName = "xy_ic_vip_holiday_gift";
                break;
            case 64:
                resName = "xy_ic_vip_total_charge_back";
                break;
            case 128:
                resName = "xy_ic_vip_service";
                break;
        }

        return ResourceUtils.getDrawableId(context,resName);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(ResourceUtils.getLayId(context,"xy_item_vip_function"), parent, false);
        return new VipFunctionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VipFunctionViewHolder viewHolder = (VipFunctionViewHolder)holder;
        // Resources are resolved through the row's own context. The click handler also casts that
        // context to FragmentActivity, so the list must sit inside one.
        final Context context = viewHolder.iconView.getContext();

        // Rows index the shared privileges list by position, so the list must not change size
        // without notifying the adapter.
        final LevelListResultBean.PrivilegesInfo privilege = AccountHelper.getPrivilegesList().get(position);
        viewHolder.nameView.setText(context.getResources().getString(getNameByFeature(privilege.getFeature())));

        // groupui is 1-based, so groupui 1 selects the first VIP_INFO constant.
        ViewConstant.VIP_INFO info = ViewConstant.VIP_INFO.values()[currentInfo.getGroupui() - 1];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The icon is cast to VectorDrawable, so each feature's drawable must be a vector. It
            // is first tinted with the group's background color.
            VectorDrawable drawable = (VectorDrawable)context.getDrawable(getIconIDByFeature(context, privilege.getFeature()));
            viewHolder.iconView.setImageDrawable(drawable);
            viewHolder.iconView.setImageTintList(viewHolder.iconView.getContext().getResources()
                    .getColorStateList(ResourceUtils.getColorID(context, info.getBgColorID())));

            viewHolder.nameView.setTextColor(context.getResources().getColor(ResourceUtils.getColorID(context,"xysdk_black_trans")));
            viewHolder.backgroundLayout.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xy_vip_item_oval_shape")));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The user's level counts only inside the group's range; outside it, the group's top
            // level is used. For group 5-9, a level of 12 or of 3 both give 9, so every privilege
            // up to level 9 shows as unlocked.
            int currentLevel = level >= currentInfo.getLevelstart() && level <= currentInfo.getLevelend() ? level : currentInfo.getLevelend();
            int useLevel = Integer.parseInt(privilege.getLevel());
            // Unlocked privileges take the group's text color with about 60% black text. Locked
            // ones are tinted gray with about 30% black text.
            if (currentLevel >= useLevel) {
                viewHolder.iconView.setImageTintList(viewHolder.iconView.getContext().getResources()
                        .getColorStateList(ResourceUtils.getColorID(context,info.getTextColorID())));
                viewHolder.nameView.setTextColor(Color.parseColor("#99000000"));
            } else {
                viewHolder.iconView.setImageTintList(viewHolder.iconView.getContext().getResources()
                        .getColorStateList(ResourceUtils.getColorID(context,"vip_icon_gray")));
                viewHolder.nameView.setTextColor(Color.parseColor("#4D000000"));
            }
        }

        // VIP_16 overrides the text color, the background and, on Lollipop and later, the icon
        // tint. On that group every icon gets the text color whether it is unlocked or not.
        if (info == ViewConstant.VIP_INFO.VIP_16) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(ResourceUtils.getColorID(context,"xysdk_white_trans")));
            viewHolder.backgroundLayout.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xy_vip_item_oval_shape_trans")));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.iconView.setImageTintList(viewHolder.iconView.getContext().getResources()
                        .getColorStateList(ResourceUtils.getColorID(context,info.getTextColorID())));
            }
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog gets the user's level, the feature code, the 0-based group index and
                // the group itself. currentInfo is read at click time, so a later setCurrentInfo
                // changes what the dialog shows.
                VipBenefitDialog.newInstance(level,privilege.getFeature(),currentInfo.getGroupui() - 1,currentInfo) .show((FragmentActivity)(viewHolder  .iconView.getContext()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no privileges list loaded, the list shows as empty instead of failing.
        if (AccountHelper.getPrivilegesList() == null) {
            return 0;
        }
        return AccountHelper.getPrivilegesList().size();
    }

    /**
     * Replaces the group only when none is set or when the groupui differs, and refreshes every
     * row when it does. A new object with the same groupui is ignored, so its other fields, such
     * as the level range, are not picked up.
     */
    public void setCurrentInfo (LevelListResultBean.LevelGroupInfo info) {
        if (currentInfo == null) {
            currentInfo = info;
            notifyDataSetChanged();
        }else if (info.getGroupui() != currentInfo.getGroupui()) {
            currentInfo = info;
            notifyDataSetChanged();
        }
    }


    class VipFunctionViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        //或者使用线性布局也可以
        public LinearLayout backgroundLayout;

        public VipFunctionViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"iv_icon"));
            nameView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"tv_name"));
            backgroundLayout = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"ll_icon"));
        }
    }
}
