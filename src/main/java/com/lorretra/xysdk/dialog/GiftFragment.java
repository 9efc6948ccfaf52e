/*
 * Lists the user's gift bags from AccountApi.getGifts in a RecyclerView through GiftAdapter. The
 * empty view shows when the server returns none or the request fails. initView finds the views,
 * initData wires the back button and the adapter, and loadData fetches the rows and replaces them
 * on the UI thread. When a row asks for its code, onGet opens GiftCodeDialog; if the dialog
 * reports a non-empty code, it calls loadData again so the claimed code appears in the list.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorretra.xysdk.adapter.GiftAdapter;
import com.lorretra.xysdk.bean.GiftbagEntity;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.TipsUtils;

/**
 * 我的礼包: the gift bags of the user (claimed ones with their code), one GiftAdapter row each.
 * A row without a code is claimed in GiftCodeDialog; the list reloads when the code arrives.
 */
public class GiftFragment extends PagedFragment implements GiftAdapter.OnGetListener {
    private View backButton;
    private View emptyView;
    private RecyclerView recyclerView;
    /**
     * Created in initData; loadData's callbacks dereference it, so initData must have run before a
     * load result arrives.
     */
    private GiftAdapter adapter;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_gift");
    }

    @Override
    protected String logTag() {
        return GiftFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        // Widget and layout ids are looked up by name at runtime through ResourceUtils.
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        emptyView = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_empty"));
        recyclerView = (RecyclerView) rootView.findViewById(ResourceUtils.getWidgetId(context, "rv_list"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back asks the host to close this page; the fragment does not remove itself.
                fragmentChangeListener.onFragmentHide(GiftFragment.this);
            }
        });
        adapter = new GiftAdapter(context);
        // Row requests for a gift's code come back to onGet.
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Captured now because the callback can run off the UI thread after the fragment has been
        // detached, when getActivity may be null.
        final Activity activity = getActivity();
        AccountApi.getGifts(new ApiCallback<GiftbagEntity>() {
            @Override
            public void onSuccess(final GiftbagEntity result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the page is detached is dropped, so no view
                        // of a closed page is touched.
                        if (!isAdded()) return;
                        // Clearing first makes a reload replace the rows instead of appending to
                        // them, as happens after a claim in onGet.
                        if (adapter.getLstData() != null) adapter.getLstData().clear();
                        adapter.addAll(result.getUsergifts());
                        emptyView.setVisibility(result.getUsergifts().isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tip uses the captured activity, so it still shows after the page has
                        // closed; only the view update is skipped.
                        TipsUtils.showCenterTips(activity, msg);
                        if (!isAdded()) return;
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * There is nothing to refresh from outside; the list changes only through loadData.
     */
    @Override
    public void updateData() {
    }

    /** Only the game's own gifts come without a code, so the game is installed and its name is the app's label. */
    @Override
    public void onGet(GiftbagEntity.UsergiftsBean item) {
        String gameName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        GiftCodeDialog dialog = GiftCodeDialog.newGiftInstance(getActivity(), item.getGiftsName(), item.getGiftId(), gameName, item.getDate(),
                item.getContent(), item.getMethod(), item.getIcon(), SdkConfig.appInfo.getAppid(), item.getCode(), true, "gift");
        dialog.setOnBtnClickListener(new GiftCodeDialog.ButtonClickListener() {
            @Override
            public void onBtnClick(String code) {
                // Only a non-empty code triggers a reload; an empty one leaves the list as it is.
                if (!code.isEmpty()) {
                    loadData();
                }
            }
        });
    }
}
