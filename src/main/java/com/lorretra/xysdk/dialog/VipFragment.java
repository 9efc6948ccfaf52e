/*
 * Shows the user's VIP level and a swipeable strip of VIP level groups fetched with
 * AccountApi.getLevelList. initData builds VipAdapter and VipFunctionAdapter for the user's level
 * and listens for the centred item of the DiscreteScrollView. Each change, and the first load,
 * goes through showGroup, which points the privilege grid at that group and builds a new
 * horizontal ticket list. loadData scrolls to the user's own group and attaches the privilege
 * adapter only after a group has been set.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.CouponAdapter;
import com.lorretra.xysdk.adapter.VipAdapter;
import com.lorretra.xysdk.adapter.VipFunctionAdapter;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.utils.TipsUtils;
import com.lorretra.xysdk.view.discretescrollview.DiscreteScrollView;

/**
 * VIP特权: the user's VIP level, the VIP level groups from the server side by side (VipAdapter) and, for
 * the group shown, its privileges (VipFunctionAdapter) and tickets (CouponAdapter).
 */
public class VipFragment extends PagedFragment {
    private View backButton;
    private TextView levelText;
    private DiscreteScrollView recyclerView;
    private RecyclerView functionList;
    private RecyclerView couponList;
    private VipAdapter adapter;
    private VipFunctionAdapter functionAdapter;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_vip");
    }

    @Override
    protected String logTag() {
        return VipFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        levelText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_vip_level"));
        recyclerView = (DiscreteScrollView) rootView.findViewById(ResourceUtils.getWidgetId(context, "rv_list"));
        functionList = (RecyclerView) rootView.findViewById(ResourceUtils.getWidgetId(context, "rv_function"));
        couponList = (RecyclerView) rootView.findViewById(ResourceUtils.getWidgetId(context, "rv_coupons"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(VipFragment.this);
            }
        });
        // The level string is shown as it is stored, before it is parsed.
        levelText.setText(String.format(StringUtils.getString(context, "xy_page_vip_level"), AccountHelper.vipLevel));
        // parseInt throws NumberFormatException unless the level is a plain integer; a level of
        // "3" becomes 3 for both adapters.
        int level = Integer.parseInt(AccountHelper.vipLevel);
        adapter = new VipAdapter(context, level);
        functionAdapter = new VipFunctionAdapter(context, level);
        // The strip adapter is attached empty; it gets its groups only when loadData succeeds.
        recyclerView.setAdapter(adapter);
        // This fires when the centred card changes, so the privilege and ticket lists follow the
        // swipe.
        recyclerView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int position) {
                showGroup(position);
            }
        });
        // Privileges are laid out in rows of four.
        functionList.setLayoutManager(new GridLayoutManager(context, 4));
        couponList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    private void showGroup(int position) {
        // The position indexes the adapter's loaded groups, so this runs only after loadData has
        // filled them.
        LevelListResultBean.LevelGroupInfo group = adapter.getLstData().get(position);
        functionAdapter.setCurrentInfo(group);
        // A fresh adapter is built each time, so tickets from the previous group never linger;
        // week tickets are listed before month tickets.
        CouponAdapter couponAdapter = new CouponAdapter(context, 0);
        couponAdapter.addAll(group.getWeek_tickets());
        couponAdapter.addAll(group.getMonth_tickets());
        couponList.setAdapter(couponAdapter);
    }

    @Override
    protected void loadData() {
        final Activity activity = getActivity();
        AccountApi.getLevelList(new ApiCallback<LevelListResultBean>() {
            @Override
            public void onSuccess(final LevelListResultBean result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        adapter.addAll(result.getGroups());
                        // getCurrentVIPIndex gives the user's own group, so the strip opens on it
                        // and the lists below show it without a swipe.
                        recyclerView.scrollToPosition(adapter.getCurrentVIPIndex());
                        showGroup(adapter.getCurrentVIPIndex());
                        // VipFunctionAdapter binds only once it has a group
                        functionList.setAdapter(functionAdapter);
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the strip stays empty and the privilege grid gets no adapter.
                        TipsUtils.showCenterTips(activity, msg);
                    }
                });
            }
        });
    }

    /**
     * The level and groups change only through initData and loadData, so an outside refresh does
     * nothing here.
     */
    @Override
    public void updateData() {
    }
}
