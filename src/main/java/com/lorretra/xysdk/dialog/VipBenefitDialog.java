/*
 * Dialog that explains one VIP benefit, chosen by a privilege feature value. newInstance packs the
 * level, feature value, VIP_INFO ordinal and level group into arguments, and getParameter unpacks
 * them into fields. initData depends on the views that initView looks up, so initView must run
 * first. initData finds the matching privilege entry, then fills titles, texts, icons, coupon
 * grids or a rebate table according to the feature value. onStart sizes the window to its content
 * and lets an outside touch cancel it.
 */
package com.lorretra.xysdk.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.constant.ViewConstant;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.adapter.LevelAdapter;
import com.lorretra.xysdk.adapter.SpaceItemDecoration;
import com.lorretra.xysdk.adapter.CouponAdapter;
import com.lorretra.xysdk.util.ImageBlurUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

public class VipBenefitDialog extends BaseDialogFragment {

    /**
     * Compared against PrivilegesInfo.getFeature and used as the switch key; it stays -1 until
     * getParameter assigns it.
     */
    int                               vipType;
    private RelativeLayout            detailLayout;
    private ImageView                 iconView;
    private ImageView                 closeView;
    private TextView                  titleView;
    private TextView                  contentView;
    private TextView                  detailTitleView;
    private RecyclerView              detailList;
    private TextView                  plusView;
    private LevelAdapter              levelAdapter;
    private LinearLayout              contentLayout;
    private RecyclerView              couponList;
    private CouponAdapter             ticketAdapter;
    private RelativeLayout            iconLayout;
    /**
     * Resolved from an ordinal, so an index outside VIP_INFO.values() throws
     * ArrayIndexOutOfBoundsException in getParameter.
     */
    ViewConstant.VIP_INFO             vipInfo;
    int                               level;
    /**
     * Supplies the level range used by getShowLevel and the weekly and monthly ticket lists; it
     * must be non-null before getShowLevel is called.
     */
    private LevelListResultBean.LevelGroupInfo levelGroup;
    private TextView qqView;
    private ImageView qrView;

    public VipBenefitDialog(){
        vipType = -1;
    }

    /**
     * Clamps the displayed level into the group. For a group 4..6, level 5 gives 5, while level 9
     * or level 2 both give 6, because any level outside the range falls back to the group's end.
     */
    private int getShowLevel(){
        int showLevel;
        if(levelGroup.getLevelstart()<=this.level&&this.level<=levelGroup.getLevelend()){
            showLevel = this.level;
        }else {
            showLevel = levelGroup.getLevelend();
        }
        return showLevel;
    }

    /**
     * The keys written here must match the ones getParameter reads.
     */
    public static VipBenefitDialog newInstance(int level,int dialogType,int index,LevelListResultBean.LevelGroupInfo group){
        Bundle args = new Bundle();
        args.putInt("common_vip_level",level);
        args.putInt("common_vip_tpe",dialogType);
        args.putInt("common_vip_data_index",index);
        args.putSerializable("common_vip_data_group",group);
        VipBenefitDialog dialog =  new VipBenefitDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void getParameter(Bundle data) {
        // Missing keys default to level 0, type 0 and index 0. A type of 0 matches no switch case,
        // so only the close button gets wired.
        level = data.getInt("common_vip_level",0);
        vipType = data.getInt("common_vip_tpe",0);
        vipInfo = ViewConstant.VIP_INFO.values()[data.getInt("common_vip_data_index",0)];
        levelGroup = (LevelListResultBean.LevelGroupInfo) data.getSerializable("common_vip_data_group");
    }

    @Override
    protected int layoutId() {
        // The layout is resolved by name at runtime through ResourceUtils rather than through a
        // generated R constant.
        return ResourceUtils.getLayId(getContext(),"xy_dialog_common_vip");
    }

    @Override
    protected int initWindowWidth() {
        return 0;
    }

    @Override
    protected int initWindowHeight() {
        return 0;
    }

    @Override
    protected void initData() {
        // Stays null when no privilege has this feature value; cases 128 and 64 check for that
        // before reading it.
        LevelListResultBean.PrivilegesInfo privilegesInfo = null;
        for (LevelListResultBean.PrivilegesInfo info : AccountHelper.getPrivilegesList()) {
            if(info.getFeature()==vipType){
                privilegesInfo = info;
                break;
            }
        }
        // vipType is the privilege feature flag of the shown benefit
        switch (vipType){
            case 1:
                titleView.setText("福利抽奖 VIP"+getShowLevel());
                contentView.setText("下载并试玩游戏获得抽奖机会");
                iconView.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(),"xy_ic_item_vip_roll")));
                break;
            case 16:
                titleView.setText("生日特权 VIP"+getShowLevel());
                contentView.setText("在生日日期当月可领取大额代金券礼包");
                iconView.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(),"xy_ic_item_vip_brithday")));
                break;
            case 2:
                titleView.setText("优惠券 VIP"+getShowLevel());
                String detailTitle = "根据VIP等级，每周自动发放一张或多张优惠券，VIP等级越高，优惠力度越大";
                // A displayed level of 0 gets only explanatory text. Any other level shows the
                // weekly coupon grid in place of the icon.
                if(getShowLevel()!=0){
                    detailLayout.setVisibility(View.VISIBLE);
                    iconLayout.setVisibility(View.GONE);
                    // This compares the raw level, not the clamped one, against the VIP_INFO end
                    // level before appending the group's weekly ticket text.
                    if(level < vipInfo.getEndLevel()){
                        detailTitle = detailTitle+","+levelGroup.getTicket_week();
                    }
                    detailTitleView.setText(detailTitle);
                    // The second argument is 1 here, while case 8 passes 0 with the monthly
                    // tickets.
                    ticketAdapter = new CouponAdapter(getContext(),1);
                    ticketAdapter.addAll(levelGroup.getWeek_tickets());
                    couponList.setLayoutManager(new GridLayoutManager(getContext(),2));
                    couponList.addItemDecoration(new SpaceItemDecoration(getContext(),ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_8"),ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_14")));
                    couponList.setAdapter(ticketAdapter);
                }else {
                    iconView.setVisibility(View.GONE);
                    contentView.setText("VIP0 不享受优惠券权益");
                    detailTitleView.setText(detailTitle);
                    detailLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 128:
                titleView.setText("专属客服 VIP"+getShowLevel());
                iconView.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(),"xy_ic_item_vip_service")));
                qqView.setVisibility(View.VISIBLE);
                qrView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                if(privilegesInfo!=null){
                    // The privilege level is a string, so a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    if(this.level>=Integer.parseInt(privilegesInfo.getLevel())){
                        // At or above the required level, the QR image goes straight into qrView.
                        ImageLoaderManager.getInstance(getContext()).displayImage(qrView,privilegesInfo.getImageurl());
                        qqView.setText("扫码添加企业微信专属客服");
                    }else {

                        qqView.setText("VIP"+privilegesInfo.getLevel()+"及以上用户专享");
                        // below the required level the QR code is only shown blurred
                        ImageLoaderManager.getInstance(getContext()).getmLoader().loadImage(privilegesInfo.getImageurl(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Any exception from blurring is swallowed, leaving qrView with
                                // whatever it showed before.
                                try {
                                    qrView.setImageBitmap(ImageBlurUtil.blurBitmap(loadedImage,25,getContext()));
                                }catch (Exception e){

                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                }
                // The minimum-level prefix is added only when a matching privilege entry was
                // found.
                StringBuilder serviceInfo = new StringBuilder();
                if(privilegesInfo!=null){
                    serviceInfo.append("VIP"+privilegesInfo.getLevel()+"及以上会员专享，");
                }
                serviceInfo.append("专人提供一对一服务，优先处理优惠活动咨询、充值问题、账号问题等反馈");
                contentView.setText(serviceInfo.toString());
                break;
            case 32:
                titleView.setText("节日礼包 VIP"+getShowLevel());
                contentView.setText("重大节日发放的礼包，由实物和虚拟礼品组成");
                iconView.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(),"xy_ic_item_vip_holyday")));
                break;
            case 64:
                // This case hides the content block and puts all its text in the detail area.
                contentLayout.setVisibility(View.GONE);
                iconView.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(),"xy_ic_item_vip_payback")));
                titleView.setText("累充返现 VIP"+getShowLevel());
                detailLayout.setVisibility(View.VISIBLE);
                StringBuilder payBackinfo = new StringBuilder();
                if(privilegesInfo!=null){
                    payBackinfo.append("VIP"+privilegesInfo.getLevel()+"及以上会员专享，");
                }
                payBackinfo.append("每周累计充值金额达标后，根据充值金额水平返还相应的积分（注：积分可以兑换逍遥币）");
                detailTitleView.setText(payBackinfo.toString());
                break;
            case 4:
                plusView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(),"xy_ic_coin_big")));
                titleView.setText("充值返利 VIP"+getShowLevel());
                detailLayout.setVisibility(View.VISIBLE);
                // The highest rebate is read from the last entry of the level list, so an empty
                // list throws here.
                detailTitleView.setText("VIP1及以上会员充值逍遥币时，可享受额外的逍遥币赠送，返利最高可达"+ AccountHelper.getLevelList().get(AccountHelper.getLevelList().size()-1).getMonthrechargerebate()+"%");
                // Levels above 12 get no table. For a 20-entry level list, showLevel 8 gives start
                // 7 and end 16, so entries 7 to 15 are listed. showLevel 3 gives start 0 and end
                // 10, so entries 0 to 9 are listed.
                if (getShowLevel()<=12){
                    // show the rebate table of the level range the current level falls into
                    List<LevelListResultBean.LevelInfo> levels = new LinkedList<>();
                    int start = 7;
                    int end = AccountHelper.getLevelList().size()-4;
                    if(getShowLevel()<=6){
                        start = 0;
                        end-=6;
                    }
                    for(int i = start;i<end;i++){
                        levels.add(AccountHelper.getLevelList().get(i));
                    }
                    levelAdapter = new LevelAdapter(levels);
                    detailList.setVisibility(View.VISIBLE);
                    detailList.setAdapter(levelAdapter);
                    detailList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                }
                contentView.setText("逍遥币");
                // The list is indexed by the displayed level, so entry i is treated as the rebate
                // for level i.
                plusView.setText("+"+AccountHelper.getLevelList().get(getShowLevel()).getMonthrechargerebate()+"%");
                break;
            case 8:
                titleView.setText("专属礼包 VIP"+getShowLevel());
                String tip = "每月自动发放，根据VIP等级发放多张不同金额的专属代金券礼包，VIP等级越高，优惠力度越大";
                // This mirrors case 2, but with the monthly ticket text and list and adapter mode
                // 0.
                if(getShowLevel()!=0){
                    // detailTitle is the variable declared under case 2. It is in scope for the
                    // whole switch block and is assigned here before use.
                    detailTitle = tip;
                    if(level < vipInfo.getEndLevel()){
                        detailTitle = detailTitle+","+levelGroup.getTicket_month();
                    }
                    detailLayout.setVisibility(View.VISIBLE);
                    iconLayout.setVisibility(View.GONE);

                    detailTitleView.setText(detailTitle);
                    ticketAdapter = new CouponAdapter(getContext(),0);
                    ticketAdapter.addAll(levelGroup.getMonth_tickets());
                    couponList.setLayoutManager(new GridLayoutManager(getContext(),2));
                    couponList.addItemDecoration(new SpaceItemDecoration(getContext(),ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_8")));
                    couponList.addItemDecoration(new SpaceItemDecoration(getContext(),ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_8"),ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_14")));
                    couponList.setAdapter(ticketAdapter);
                }else {
                    iconView.setVisibility(View.GONE);
                    contentView.setText("VIP0 不享受专属礼包权益");
                    detailTitleView.setText(tip);
                    detailLayout.setVisibility(View.VISIBLE);
                }
                break;
        }


        // The close listener is attached after the switch, so it is wired for every feature value,
        // including ones no case handles.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipBenefitDialog.this.dismiss();
            }
        });
    }

    @Override
    protected String initModule() {
        return "";
    }

    @Override
    protected View initView() {
        // Each widget is resolved by name through ResourceUtils, and every field set here is
        // dereferenced later by initData.
        iconView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_icon"));
        closeView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_close"));
        titleView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_title"));
        contentView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_content"));
        detailLayout = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "rl_detail"));
        detailList = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "rcv_detail"));
        detailTitleView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_detail_title"));
        plusView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_plus"));
        contentLayout = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "ll_content"));
        couponList = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "rcv_coupons"));
        iconLayout = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "rl_icon"));
        qqView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_qq"));
        qrView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_qr"));
        return rootView;
    }

    public void show(FragmentActivity activity) {
        // The fixed tag "common_vip" is what the fragment manager records for this dialog.
        show(activity.getSupportFragmentManager(), "common_vip");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied after super.onStart, so wrap-content sizing replaces whatever size the base
        // class set.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }
}
