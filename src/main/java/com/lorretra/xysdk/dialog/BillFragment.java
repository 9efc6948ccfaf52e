/*
 * Builds one BillListPage per tab TextView and hands titles and pages to a TabPagerAdapter on the
 * activity's fragment manager. Tab colours follow the pager through selectTab. Each page loads the
 * first PAGE_SIZE entries for its type in loadData, which BaseFragment.onCreateView calls, and
 * fills its adapter on the UI thread. AccountHelper's reload-bill flag is cleared when the pager
 * is built and checked in onResume to reload pages that have views. onDestroyView removes the
 * pages from the activity's manager again.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.BaseListAdapter2;
import com.lorretra.xysdk.adapter.PayBillAdapter;
import com.lorretra.xysdk.adapter.PointBillAdapter;
import com.lorretra.xysdk.adapter.TabPagerAdapter;
import com.lorretra.xysdk.adapter.XybBillAdapter;
import com.lorretra.xysdk.bean.PayBillBean;
import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.bean.XybBillBean;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.TipsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单: three tabs in a ViewPager (TabPagerAdapter): payments (PayBillAdapter), coin bills
 * (XybBillAdapter) and point bills (PointBillAdapter), each a BillListPage.
 */
public class BillFragment extends PagedFragment {
    /**
     * Every list request passes 0 and this count, and no further request is made, so each tab
     * shows the result of one call.
     */
    private static final int PAGE_SIZE = 20;

    private View backButton;
    private ViewPager viewPager;
    /**
     * Index i is tab i, page type i and pager position i, so the order in initView decides which
     * list each tab shows.
     */
    private TextView[] tabViews;
    /**
     * Same order as tabViews; walked in onResume for reloads and in onDestroyView for removal.
     */
    private List<BaseFragment> pages;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_bill");
    }

    @Override
    protected String logTag() {
        return BillFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        viewPager = (ViewPager) rootView.findViewById(ResourceUtils.getWidgetId(context, "view_pager"));
        tabViews = new TextView[]{
                (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_pay")),
                (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_xyb")),
                (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_point"))};
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(BillFragment.this);
            }
        });
        List<String> titles = new ArrayList<>();
        pages = new ArrayList<>();
        for (int i = 0; i < tabViews.length; i++) {
            // The pager titles are the layout's tab texts, so renaming a tab in the layout renames
            // its title too.
            titles.add(tabViews[i].getText().toString());
            // The type equals the index: 0 payments, 1 coin bills, 2 point bills. A fourth tab
            // would get type 3, which BillListPage treats as point bills through its else branch.
            pages.add(BillListPage.newInstance(i));
            // Copied to a final local so the anonymous listener can use it.
            final int position = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // The support library r7 has no child fragment manager: the tab pages live in the
        // activity's manager and are removed again in onDestroyView.
        viewPager.setAdapter(new TabPagerAdapter(getFragmentManager(), titles, pages));
        // A tab tap calls setCurrentItem, which fires onPageSelected when the item changes, so
        // colours follow both swipes and taps.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager starts at item 0 without calling onPageSelected, so the first colouring is
        // done by hand.
        selectTab(0);
        // The pages about to be created fetch fresh lists anyway, so a flag left set from earlier
        // would only cause a second load in the first onResume.
        AccountHelper.setReloadBill(false);
    }

    /** A payment made while this page stayed open (the game's own pay call) set the flag: the shown lists load again. */
    @Override
    public void onResume() {
        super.onResume();
        if (AccountHelper.isReloadBill()) {
            AccountHelper.setReloadBill(false);
            for (BaseFragment page : pages) {
                // A page without a view has no adapter yet, so showList would fail; such a page
                // loads anyway when the pager creates its view.
                if (page.viewCreated) {
                    page.loadData();
                }
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.length; i++) {
            // Opaque ARGB colours: the selected tab is green, the others dark grey.
            tabViews[i].setTextColor(i == position ? 0xFF22AA55 : 0xFF333333);
        }
    }

    @Override
    public void onDestroyView() {
        // Only pages still added are removed; the rest need no removal from the manager.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (BaseFragment page : pages) {
            if (page.isAdded()) {
                transaction.remove(page);
            }
        }
        // onDestroyView can run after the activity saved its state, where a plain commit throws
        // IllegalStateException.
        transaction.commitAllowingStateLoss();
        super.onDestroyView();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
    }

    /**
     * One tab: type 0 payments, 1 coin bills, 2 point bills, loaded from the server (newest first).
     */
    public static class BillListPage extends BaseFragment {
        /**
         * Read from the arguments, which the framework keeps when it re-creates the page, unlike
         * constructor values.
         */
        private int type;
        private View emptyView;
        private RecyclerView recyclerView;
        private BaseListAdapter2 adapter;

        public static BillListPage newInstance(int type) {
            Bundle args = new Bundle();
            args.putInt("type", type);
            BillListPage page = new BillListPage();
            page.setArguments(args);
            return page;
        }

        @Override
        protected void getParameter(Bundle data) {
            type = data.getInt("type");
        }

        @Override
        protected int layoutId() {
            return ResourceUtils.getLayId(context, "xy_page_bill_list");
        }

        @Override
        protected String logTag() {
            // Appends the type, so the three pages get distinct tags, e.g. the class name followed
            // by 1 for coin bills.
            return BillListPage.class.getName() + type;
        }

        @Override
        protected void initView(View rootView) {
            emptyView = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_empty"));
            recyclerView = (RecyclerView) rootView.findViewById(ResourceUtils.getWidgetId(context, "rv_list"));
        }

        @Override
        protected void initData() {
            // Any type other than 0 or 1 gets the point bill adapter.
            if (type == 0) {
                adapter = new PayBillAdapter(context);
            } else if (type == 1) {
                adapter = new XybBillAdapter(context);
            } else {
                adapter = new PointBillAdapter(context);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected void loadData() {
            final Activity activity = getActivity();
            if (type == 0) {
                AccountApi.getPayBills(0, PAGE_SIZE, new ApiCallback<List<PayBillBean>>() {
                    @Override
                    public void onSuccess(List<PayBillBean> result) {
                        showList(activity, result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showFailure(activity, msg);
                    }
                });
            } else if (type == 1) {
                AccountApi.getXybBills(0, PAGE_SIZE, new ApiCallback<List<XybBillBean>>() {
                    @Override
                    public void onSuccess(List<XybBillBean> result) {
                        showList(activity, result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showFailure(activity, msg);
                    }
                });
            } else {
                AccountApi.getPointBills(0, PAGE_SIZE, new ApiCallback<PointBillResultBean>() {
                    @Override
                    public void onSuccess(PointBillResultBean result) {
                        // The point bill answer wraps its list, so only getList() is shown.
                        showList(activity, result.getList());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showFailure(activity, msg);
                    }
                });
            }
        }

        @SuppressWarnings("unchecked")
        private void showList(Activity activity, final List<?> list) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    // Old rows are cleared rather than appended to, so a reload from onResume
                    // replaces the list. getLstData() can be null before the first fill.
                    if (adapter.getLstData() != null) adapter.getLstData().clear();
                    adapter.addAll(list);
                    // An empty answer shows the empty text instead of a blank list.
                    emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }

        private void showFailure(final Activity activity, final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The tip goes through the activity, so it shows even when the page has
                    // already left.
                    TipsUtils.showCenterTips(activity, msg);
                    if (!isAdded()) return;
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
