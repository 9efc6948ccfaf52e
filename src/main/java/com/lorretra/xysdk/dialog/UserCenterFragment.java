/*
 * Builds the account page of the user center: a header with the masked phone, user name and VIP
 * level, a set of entries that open sub-pages, two entries that open a popup menu, and an
 * auto-scrolling banner carousel. initView finds the views and initData binds them. When
 * AccountHelper reports that the account needs updating, initData first fetches the account info
 * and calls itself again on the UI thread once the fetch succeeds. Click listeners, the deep link
 * from the "link" argument and the banner fetch run only on the first full pass, which
 * listenersSet guards; later passes, including those from updateData, refresh only the header and
 * the pay entry. The banner fetch fills the adapter and the indicator dots, then starts a
 * 10-second chain of refreshNextBanner calls on handler, which onDestroyView cancels.
 */
package com.lorretra.xysdk.dialog;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.adapter.BannerAdapter;
import com.lorretra.xysdk.adapter.BaseListAdapter2;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.HomeBannerBean;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.utils.IntentFactory;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.view.MorePopupWindow;
import com.lorretra.xysdk.view.common.PointsToast;
import com.lorretra.xysdk.view.discretescrollview.DSVOrientation;
import com.lorretra.xysdk.view.discretescrollview.DiscreteScrollView;
import com.lorretra.xysdk.view.discretescrollview.transform.Pivot;
import com.lorretra.xysdk.view.discretescrollview.transform.ScaleTransformer;

public class UserCenterFragment extends PagedFragment{
    /**
     * Entry views found in initView; each gets its click listener on the first full initData pass.
     */
    View changePwdView;
    View authView;
    View changePhoneView;
    View eventView;
    View giftView;
    View couponsView;
    View logoutView;
    View payView;
    View msgView;
    View vipView;
    View billView;
    View downloadView;
    View serviceView;
    TextView phoneText;
    TextView userNameText;
    TextView vipText;
    /**
     * Banner carousel; initData configures it only while it still has no adapter.
     */
    DiscreteScrollView bannerScrollView;
    View bannerContainer;
    /**
     * Shown in place of the banner container when the banner list comes back null or empty.
     */
    View noEventView;
    /**
     * Holds one indicator dot per banner; the current item's dot is activated and drawn wider.
     */
    LinearLayout directorLayout;

    /**
     * Sub-pages, each created on its first open and then reused, so every later open shows the
     * same instance; eventDetailFragment is shared by the deep link and the banner.
     */
    private CouponListFragment couponsFragment;
    private GiftFragment giftFragment;
    private EventFragment eventFragment;
    private ChangePhoneFragment changePhoneFragment;
    private ChangePasswordFragment changePwdFragment;
    private AuthFragment authFragment;
    private PayFragment payFragment;
    private MessageFragment messageFragment;
    private VipFragment vipFragment;
    private BillFragment billFragment;
    private EventDetailFragment eventDetailFragment;

    /**
     * Created on the first logout click and reused; its ensure button gets a new listener each
     * time the dialog is shown.
     */
    private CommonEnsureDialog logoutDialog;
    /**
     * Deep-link target; onCreate replaces this default with the argument, and a null or empty
     * value skips the link switch.
     */
    private String link = "";
    BannerAdapter bannerAdapter;
    /**
     * True once the carousel has items; refreshNextBanner stops rescheduling itself when it reads
     * false.
     */
    private boolean bannerRunning = false;
    /**
     * Becomes true on the first initData pass that gets past the account fetch, so the deep link
     * is acted on only in that pass.
     */
    private boolean listenersSet = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; carries the banner
     * auto-scroll callbacks.
     */
    private Handler handler = new Handler();
    /**
     * The last popup menu opened from this page; the next download or service click dismisses it
     * before replacing it.
     */
    MorePopupWindow morePopupWindow;

    @Override
    protected void getParameter(Bundle arguments) {

    }

    /**
     * Each pass stops early while AccountHelper.needUpdateAccount() is true: it only starts the
     * account fetch, and the header, listeners and banner wait until the success callback calls
     * initData again.
     */
    @Override
    protected void initData() {
        if (AccountHelper.needUpdateAccount()){
            AccountApi.getAccountInfo(new ApiCallback<AccountResultBean>() {
                @Override
                public void onFailure(int code, String msg) {
                    // Failure code 4 is handled as a forced logout rather than a network error.
                    // Any other code shows only a toast and leaves the page unbound. A page that
                    // has been closed meanwhile does neither.
                    if (AccountApi.RC_LOGIN_INVALID == code){
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PointsToast.XYToast(getActivity(),"账号登出");
                                // Logs out with the SDK-wide application context; unlike the
                                // logout button, this path does not hide the page or finish the
                                // activity.
                                XYSDK.logoutAccount(SdkConfig.appContext,"SDK_LOGOUT_ACCOUNT");
                            }
                        });
                    }else{
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PointsToast.XYToast(getActivity(),"网络请求失败");
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(AccountResultBean accountResultBean) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Re-entering initData checks needUpdateAccount() again; if it still
                            // returns true, another fetch starts, so this loop ends only when
                            // AccountHelper reports the account current.
                            initData();
                        }
                    });
                }
            });
            return;
        }
        // The pay entry follows SdkConfig.payEnabled on every pass, so a change in the flag shows
        // on the next updateData.
        if (!SdkConfig.payEnabled){
            payView.setVisibility(View.GONE);
        }else{
            payView.setVisibility(View.VISIBLE);
        }
        // The phone is filled only when a number exists; without one, it keeps its layout default.
        if (SdkConfig.phone != null && !SdkConfig.phone.isEmpty()){
            // Keeps the first three characters and everything from index 7, masking indices 3 to
            // 6; for example 12345678901 becomes 123****8901.
            phoneText.setText(SdkConfig.phone.substring(0,3) + "****" + SdkConfig.phone.substring(7));
        }
        vipText.setText("VIP"+ AccountHelper.vipLevel);
        userNameText.setText(SdkConfig.userName);
        // The listeners and the banner are set up once; updateData only binds the header again.
        if (listenersSet) {
            return;
        }
        listenersSet = true;

        // Each entry below follows one pattern: create the sub-page on its first click, give it
        // fragmentChangeListener so it can navigate by itself, then ask the listener to show it.
        changePwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changePwdFragment == null){
                    changePwdFragment = new ChangePasswordFragment();
                    changePwdFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(changePwdFragment);
            }
        });
        authView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authFragment == null){
                    authFragment = new AuthFragment();
                    authFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(authFragment);
            }
        });
        changePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changePhoneFragment == null){
                    changePhoneFragment = new ChangePhoneFragment();
                    changePhoneFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(changePhoneFragment);
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutDialog == null){
                    logoutDialog = new CommonEnsureDialog(getContext());
                }
                // A dialog already on screen is left alone, so a second tap does not show it again
                // or replace the ensure listener.
                if (!logoutDialog.isShowing()){
                    logoutDialog.show();
                    logoutDialog.getContentView().setText("是否退出登录");
                    logoutDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Logs out, asks the host to hide this page and finishes the activity,
                            // in that order; getActivity() must still be non-null when the button
                            // is pressed.
                            XYSDK.logoutAccount(getContext(),"SDK_LOGOUT_ACCOUNT");
                            fragmentChangeListener.onFragmentHide(UserCenterFragment.this);
                            getActivity().finish();
                        }
                    });
                }
            }
        });
        couponsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponsFragment == null){
                    couponsFragment = new CouponListFragment();
                    couponsFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(couponsFragment);
            }
        });
        giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftFragment == null){
                    giftFragment = new GiftFragment();
                    giftFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(giftFragment);
            }
        });
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other entries, an existing pay page is told to reload through
                // updateData before it is shown again; a newly created one is shown as built.
                if (payFragment == null){
                    payFragment = new PayFragment();
                    payFragment.setFragmentChangeListener(fragmentChangeListener);
                }else{
                    payFragment.updateData();
                }
                fragmentChangeListener.onFragmentShow(payFragment);
            }
        });
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageFragment == null){
                    messageFragment = new MessageFragment();
                    messageFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(messageFragment);
            }
        });
        eventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventFragment == null){
                    eventFragment = new EventFragment();
                    eventFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(eventFragment);
            }
        });
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipFragment == null){
                    vipFragment = new VipFragment();
                    vipFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(vipFragment);
            }
        });
        // The VIP label in the header opens the same VipFragment instance as the VIP entry,
        // whichever of the two creates it first.
        vipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipFragment == null){
                    vipFragment = new VipFragment();
                    vipFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(vipFragment);
            }
        });
        billView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billFragment == null){
                    billFragment = new BillFragment();
                    billFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(billFragment);
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (morePopupWindow != null){
                    morePopupWindow.dismiss();
                }
                // The download and service entries build this popup the same way except for the
                // third constructor flag, which is true here and false for the service entry.
                morePopupWindow = new MorePopupWindow(getActivity(), true,true);
                int[] location = new int[2];
                downloadView.getLocationOnScreen(location);
                int padding = getActivity().getResources().getDimensionPixelSize(
                        ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_12"));
                // The x offset puts the popup to the right of the anchor's right edge, with a gap
                // of one padding. With BOTTOM gravity, yOffset is measured from the bottom of the
                // screen.
                int xOffset = location[0] + downloadView.getWidth() + padding;
                // For example, an anchor at x 40 px that is 200 px wide, with a 12 px padding,
                // gives xOffset 252; yOffset is a fixed dimension and does not depend on the
                // anchor.
                int yOffset = getActivity().getResources().getDimensionPixelSize(
                        ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_120"));
                // PopupWindow.setElevation exists from API 21, so older devices show the popup
                // without elevation.
                if (Build.VERSION.SDK_INT >= 21){
                    morePopupWindow.setElevation(12);
                }
                morePopupWindow.showAtLocation(downloadView,Gravity.START | Gravity.BOTTOM,xOffset,yOffset);
            }
        });
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (morePopupWindow != null){
                    morePopupWindow.dismiss();
                }
                // Placed like the download popup but anchored to this entry.
                morePopupWindow = new MorePopupWindow(getActivity(), true,false);
                int[] location = new int[2];
                serviceView.getLocationOnScreen(location);
                int padding = getActivity().getResources().getDimensionPixelSize(
                        ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_12"));
                int xOffset = location[0] + serviceView.getWidth() + padding;
                int yOffset = getActivity().getResources().getDimensionPixelSize(
                        ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_120"));
                if (Build.VERSION.SDK_INT >= 21){
                    morePopupWindow.setElevation(12);
                }
                morePopupWindow.showAtLocation(serviceView,Gravity.START | Gravity.BOTTOM,xOffset,yOffset);
            }
        });
        // Runs after the listeners are attached because most cases reuse them through
        // performClick; a value that matches no case does nothing.
        if (!TextUtils.isEmpty(link)){
            switch (link) {
                case "coupons Fragment":
                    // When the host package is com.lorretra.market, coupons and VIP open a market
                    // page through IntentFactory instead of a sub-page.
                    if ("com.lorretra.market".equals(getContext().getPackageName())) {
                        IntentFactory.startMarketPageView(getActivity(), "coupons");
                    } else {
                        couponsView.performClick();
                    }
                    break;
                case "EVENT gift Fragment":
                    giftView.performClick();
                    break;
                case "MSG Fragment":
                    msgView.performClick();
                    break;
                case "EVENT Fragment":
                    eventView.performClick();
                    break;
                case "VIP Fragment":
                    if ("com.lorretra.market".equals(getContext().getPackageName())) {
                        IntentFactory.startMarketPageView(getActivity(), "vip");
                    } else {
                        vipView.performClick();
                    }
                    break;
                case "EVENT monthlyCard Fragment":
                    // The monthly card link has no entry view, so this case builds the event
                    // detail page directly and shares that instance with the product banner.
                    if (eventDetailFragment == null){
                        eventDetailFragment = new EventDetailFragment();
                        eventDetailFragment.setFragmentChangeListener(fragmentChangeListener);
                    }
                    fragmentChangeListener.onFragmentShow(eventDetailFragment);
                    break;
            }
        }

        // A set adapter means the carousel was already configured, so the banner is fetched and
        // the listeners are added only once.
        if (bannerScrollView.getAdapter() == null){
            bannerAdapter = new BannerAdapter(getContext());
            bannerAdapter.setOnItemClickListener(new BaseListAdapter2.OnItemClickListener<HomeBannerBean.BannerInfo>() {
                @Override
                public void onItemClick(View view, int position, HomeBannerBean.BannerInfo bannerInfo) {
                    // Only two banner types act: a product banner opens the event detail page when
                    // its link equals EventDetailFragment.PRODUCT_LINK_URL, and an activity banner
                    // opens its link in a web view; any other type does nothing.
                    switch (bannerInfo.getType()){
                        case "product":
                            if (bannerInfo.getLinkurl().equals(EventDetailFragment.PRODUCT_LINK_URL)){
                                if (eventDetailFragment == null){
                                    eventDetailFragment = new EventDetailFragment();
                                    eventDetailFragment.setFragmentChangeListener(fragmentChangeListener);
                                }
                                fragmentChangeListener.onFragmentShow(eventDetailFragment);
                            }
                            break;
                        case "activity":
                            IntentFactory.startDefWebView(SdkConfig.appContext,bannerInfo.getLinkurl());
                            break;
                    }
                }
            });
            bannerScrollView.setOrientation(DSVOrientation.HORIZONTAL);
            bannerScrollView.setItemViewCacheSize(20);
            bannerScrollView.setAdapter(bannerAdapter);
            bannerScrollView.setItemTransitionTimeMillis(150);
            // With min and max scale both at 1, every item stays full size and only slides.
            bannerScrollView.setItemTransformer(new ScaleTransformer.Builder()
                    .setMinScale(1f)
                    .setMaxScale(1f)
                    .setCloseToCenter(0.01f)
                    .setPivotY(Pivot.Y.CENTER)
                    .build());
            bannerScrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                @Override
                public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int position) {
                    // Dots line up with adapter positions because the success callback adds one
                    // dot per banner. With three banners moving to position 1, dot 1 is activated
                    // and given the padding_14 width, while dots 0 and 2 are deactivated and given
                    // padding_10.
                    for (int index = 0;index < directorLayout.getChildCount();index++){
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)directorLayout.getChildAt(index).getLayoutParams();
                        View v = directorLayout.getChildAt(index);
                        if (index == position){
                            v.setActivated(true);
                            params.width = getContext().getResources().getDimensionPixelSize(
                                    ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_14")
                            );
                        }else{
                            v.setActivated(false);
                            params.width = getContext().getResources().getDimensionPixelSize(
                                    ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_10")
                            );
                        }
                        directorLayout.getChildAt(index).setLayoutParams(params);
                    }
                }
            });
            AccountApi.getHomeBanner(new ApiCallback<HomeBannerBean>() {
                @Override
                public void onFailure(int code, String msg) {
                    // After a failed fetch only the scroll view is hidden; bannerContainer and
                    // noEventView keep their layout state and no auto-scroll starts.
                    super.onFailure(code, msg);
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerScrollView.setVisibility(View.GONE);

                        }
                    });
                }

                @Override
                public void onSuccess(HomeBannerBean banner) {
                    super.onSuccess(banner);
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (banner == null || banner.getList() == null || banner.getList().isEmpty()){
                                bannerContainer.setVisibility(View.GONE);
                                noEventView.setVisibility(View.VISIBLE);
                                directorLayout.setVisibility(View.GONE);
                                bannerRunning = false;
                                return;
                            }
                            // A single banner needs no indicator; auto-scroll still runs, but it
                            // always scrolls back to item 0.
                            if (banner.getList().size() == 1){
                                directorLayout.setVisibility(View.GONE);
                            }else{
                                directorLayout.setVisibility(View.VISIBLE);
                            }
                            bannerRunning = true;
                            bannerAdapter.addAll(banner.getList());
                            bannerScrollView.setVisibility(View.VISIBLE);
                            bannerContainer.setVisibility(View.VISIBLE);
                            noEventView.setVisibility(View.GONE);
                            bannerScrollView.requestLayout();
                            // Old dots are removed first so the dot count equals the banner count,
                            // which the item-changed listener depends on.
                            directorLayout.removeAllViews();
                            // Each dot is padding_10 wide and padding_3 tall with padding_2 side
                            // margins; dot 0 starts activated and padding_14 wide to match the
                            // first item.
                            for (int i = 0;i < banner.getList().size();i++){
                                View v = new View(getContext());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_10")),
                                        getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_3")));
                                params.leftMargin = getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_2"));
                                params.rightMargin = getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_2"));
                                v.setBackground(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(),"xy_banner_director")));
                                if (i == 0){
                                    v.setActivated(true);
                                    params.width = getContext().getResources().getDimensionPixelSize(
                                            ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_14")
                                    );
                                }
                                v.setLayoutParams(params);
                                directorLayout.addView(v);
                            }
                            // One auto-scroll callback for the carousel; it reschedules itself.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshNextBanner();
                                }
                            },10000);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing "link" key gives null, which initData
        // treats like an empty link.
        link = getArguments().getString("link");
    }

    @Override
    protected void initView(View v) {
        // Views are found by resource name through ResourceUtils, and initData dereferences every
        // field set here, so these lookups must already have run when it binds the page.
        downloadView = v.findViewById(ResourceUtils.getWidgetId(context,"rl_download"));
        serviceView = v.findViewById(ResourceUtils.getWidgetId(context,"rl_service"));
        changePhoneView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_change_phone"));
        changePwdView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_change_pwd"));
        authView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_auth"));
        giftView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_gift"));
        couponsView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_coupons"));

        logoutView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_logout"));
        payView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_pay"));
        msgView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_msg"));
        eventView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_event"));
        vipView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_vip"));
        billView = v.findViewById(ResourceUtils.getWidgetId(context,"ll_bill"));
        bannerScrollView = (DiscreteScrollView)v.findViewById(ResourceUtils.getWidgetId(context,"ll_event_banner"));
        bannerContainer = v.findViewById(ResourceUtils.getWidgetId(context,"banner_view"));
        noEventView = v.findViewById(ResourceUtils.getWidgetId(context,"view_no_event"));
        phoneText = (TextView) v.findViewById(ResourceUtils.getWidgetId(context,"tv_phone"));
        userNameText = (TextView) v.findViewById(ResourceUtils.getWidgetId(context,"tv_user_name"));
        vipText =(TextView) v.findViewById(ResourceUtils.getWidgetId(context,"tv_vip"));
        directorLayout = (LinearLayout)v.findViewById(ResourceUtils.getWidgetId(context,"ll_director"));
    }

    // Scrolls to the next banner (wrapping to the first) and schedules itself again in 10 seconds
    public void refreshNextBanner(){
        // Checked on every tick, and a false value returns without posting a successor, which ends
        // the chain.
        if (!bannerRunning) return;
        // With three items, at item 1 the test 2 >= 2 holds and it scrolls to 2; at item 2 the
        // test 2 >= 3 fails and it scrolls back to 0.
        if ((bannerAdapter.getItemCount() - 1) >= bannerScrollView.getCurrentItem() + 1){
            bannerScrollView.smoothScrollToPosition(bannerScrollView.getCurrentItem() + 1);
        }else{
            bannerScrollView.smoothScrollToPosition(0);
        }
        // Each tick posts one successor, so the chain keeps a single pending callback until
        // onDestroyView removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshNextBanner();
            }
        },10000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The auto-scroll chain ends with the page.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected int layoutId() {
        // The layout id is resolved from its name through ResourceUtils, in the same way as the
        // view ids in initView.
        return ResourceUtils.getLayId(context,"xy_fragment_sdk_user_center");
    }

    @Override
    protected String logTag() {
        return "f0";
    }

    @Override
    public void updateData() {
        // Back on this page: the header shows the account as it is now (a new phone, say).
        initData();
    }
}
