package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.VipAdapter;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.utils.TipsUtils;

/**
 * VIP特权: the user's VIP level and the VIP level groups from the server (VipAdapter).
 */
public class VipFragment extends PagedFragment {
    private View backButton;
    private TextView levelText;
    private RecyclerView recyclerView;
    private VipAdapter adapter;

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
        recyclerView = (RecyclerView) rootView.findViewById(ResourceUtils.getWidgetId(context, "rv_list"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(VipFragment.this);
            }
        });
        levelText.setText(String.format(StringUtils.getString(context, "xy_page_vip_level"), AccountHelper.vipLevel));
        adapter = new VipAdapter(context, Integer.parseInt(AccountHelper.vipLevel));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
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
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsUtils.showCenterTips(activity, msg);
                    }
                });
            }
        });
    }

    @Override
    public void updateData() {
    }
}
