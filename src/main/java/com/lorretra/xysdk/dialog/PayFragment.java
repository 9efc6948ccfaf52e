/*
 * A paged recharge screen. It loads the user's rebate and level data, fills six price items, and
 * lets the user switch between two rebate modes before handing the chosen amount to a confirm
 * page. getPayConfig chains two API calls and then rebuilds the price list, tips and rebates on
 * the UI thread; updateData re-runs that chain. The confirm page later calls startPayTask, which
 * feeds PaymentTask. PaymentTask replies through messageHandler, which may launch a payment
 * activity whose result comes back in onActivityResult, and a success there refreshes the shown
 * balance.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.FragmentSwitcher;
import com.lorretra.xysdk.tools.StatisticsUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.utils.IntentFactory;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.utils.TipsUtils;
import com.lorretra.xysdk.view.PayActionItemView;
import com.lorretra.xysdk.view.PayPriceItemView;

import java.util.LinkedList;
import java.util.List;

public class PayFragment extends PagedFragment implements PayPriceItemView.PriceItemListener, FragmentSwitcher.FragmentChangeListener, PayActionItemView.ActionItemListener {
    /**
     * Filled by initPayPrice in position order, so each item's position equals its list index;
     * onChecked relies on that to uncheck every other item.
     */
    private List<PayPriceItemView> priceItems = new LinkedList<>();
    private View rootView;
    /**
     * Created lazily on the first tap of the info icon and reused after that.
     */
    private CommonEnsureDialog ensureDialog;
    /**
     * Built on the first confirm tap and then only reconfigured, so every later tap shows the same
     * instance.
     */
    private RechargeConfirmFragment rechargeFragment;

    private TextView amountText;
    private ImageView xybInfoIcon;
    private LinearLayout tabLayout;
    private TextView monthTabView;
    private TextView xybTabView;
    private View ensureView;

    private TextView tipsText;
    private View scrollView;
    // 0: xyb rebate tab, 1: monthly privilege tab
    private int rebateMode = 1;
    /**
     * The first checked item in priceItems, or null when none is checked; recomputed by
     * checkItemSelected.
     */
    private PayPriceItemView selectedPriceItem = null;
    /**
     * Built once in initData; startPayTask only overwrites its amount and custom info before each
     * payment.
     */
    private PaymentInfo paymentInfo;
    /**
     * Set from the rebate response and used by initPayPrice to choose between the two price sets.
     */
    private boolean firstPaid = false;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "sdk_fragment_user_pay");
    }

    @Override
    protected void getParameter(Bundle bundle) {
    }

    @Override
    protected void initView(View rootView) {
        // Kept so initPayPrice can look up the price items later, after the config has loaded.
        this.rootView = rootView;
        TextView tvPhone = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_phone"));
        TextView tvXyb = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb"));
        TextView tvRmb = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_rmb"));
        LinearLayout payMsgLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_pay_msg"));
        TextView tvPayDescrption = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_description"));
        TextView tvRebateMsg = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_charge_rebate"));
        amountText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb_amount"));
        xybInfoIcon = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(context, "xyb_info"));
        tabLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_tab"));
        monthTabView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_month"));
        xybTabView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_xyb"));
        View splitView = rootView.findViewById(ResourceUtils.getWidgetId(context, "split_line"));
        ensureView = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_ensure"));
        TextView tvBill = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_bill"));
        scrollView = rootView.findViewById(ResourceUtils.getWidgetId(context, "scroll_view"));
        tipsText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tips"));
    }

    /**
     * Fills the fixed product, role and server fields, with a zero balance; the per-payment fields
     * are set later in updatePayInfo.
     */
    private void initPayInfo() {
        paymentInfo = new PaymentInfo();
        paymentInfo.setProductName("星云币充值");
        paymentInfo.setTradeno("开发者自定义外部订单号");
        paymentInfo.setProductBody("星云币充值");
        paymentInfo.setBalance(0);
        paymentInfo.setRoleId("123456");
        paymentInfo.setServerId("123456789");
        paymentInfo.setServerName("星云专服");
        paymentInfo.setRoleLevel("10");
        paymentInfo.setRoleName("星云君");
        paymentInfo.setVipLevel("1");
    }

    /**
     * Clearing first stops a reload through updateData from appending a second copy of the six
     * items.
     */
    private void initPayPrice() {
        priceItems.clear();
        PayPriceItemView priceItem1 = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_1"));
        priceItem1.setPosition(0);
        priceItem1.setListener(this);
        // The first three prices depend on firstPaid: 1, 20 and 100 when it is true, and 20, 100
        // and 300 otherwise. Items four and five are always 500 and 2000.
        priceItem1.setPrice(firstPaid?1:20);
        priceItem1.setFirstPaid(firstPaid);
        priceItems.add(priceItem1);

        PayPriceItemView priceItem2 = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_2"));
        priceItem2.setPosition(1);
        priceItem2.setListener(this);
        priceItem2.setPrice(firstPaid ? 20 : 100);
        priceItems.add(priceItem2);

        PayPriceItemView priceItem3 = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_3"));
        priceItem3.setPosition(2);
        priceItem3.setListener(this);
        priceItem3.setPrice(firstPaid ? 100 : 300);
        priceItems.add(priceItem3);

        PayPriceItemView priceItem4 = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_4"));
        priceItem4.setPosition(3);
        priceItem4.setListener(this);
        priceItem4.setPrice(500);
        priceItems.add(priceItem4);
        PayPriceItemView priceItem5 = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_5"));
        priceItem5.setPosition(4);
        priceItem5.setListener(this);
        priceItem5.setPrice(2000);
        priceItems.add(priceItem5);


        // The sixth item gets no price here; its amount comes from the item itself.
        PayPriceItemView customAmountView = (PayPriceItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_6"));
        customAmountView.setPosition(5);
        customAmountView.setListener(this);
        priceItems.add(customAmountView);
    }

    @Override
    protected void initData() {
        // Must run before any payment, because startPayTask and updatePayInfo write into
        // paymentInfo.
        initPayInfo();
        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    String level = AccountHelper.vipLevel;
                    // The price is cast to int, so any fraction is dropped from the amount passed
                    // to the confirm page; the rebate below still uses the full float price.
                    int amount = (int) selectedPriceItem.getPrice();
                    float realRebate = getRealRebate(selectedPriceItem.getPrice());
                    boolean xybRebateEnable = AccountHelper.monthRebateState == 0;
                    // On the first tap the confirm page is created with the current settings. On
                    // later taps setCfg and updateData push the new level, mode, amount and rebate
                    // into the cached instance.
                    if(rechargeFragment ==null){
                        rechargeFragment =  RechargeConfirmFragment.newInstance(level,rebateMode,amount,realRebate,selectedPriceItem.isFirstPaid());
                        // Places the confirm page one index after this one in the pager.
                        rechargeFragment.setIndex(getIndex()+1);
                        rechargeFragment.setFragmentChangeListener(fragmentChangeListener);
                        rechargeFragment.setPayFragment(PayFragment.this);
                    }else {
                        rechargeFragment.setCfg(level,rebateMode,amount,realRebate,xybRebateEnable,selectedPriceItem.isFirstPaid());
                        rechargeFragment.updateData();
                    }
                    fragmentChangeListener.onFragmentShow(rechargeFragment);
                }
            }
        });
        xybInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ensureDialog==null){
                    ensureDialog = new CommonEnsureDialog(getContext());
                }
                // Showing the dialog first and filling its texts afterwards happens on every open.
                // Both buttons are hidden, so the dialog carries no confirm or cancel action.
                if(!ensureDialog.isShowing()){
                    ensureDialog.show();
                    ensureDialog.getTvTitle().setText(PayFragment.this.getResources().getString(ResourceUtils.getStringID(getContext(), "xy_title_about_xyb")));
                    ensureDialog.getContentView().setText(PayFragment.this.getResources().getString(ResourceUtils.getStringID(getContext(), "xy_tips_about_xyb")));
                    ensureDialog.getEnsureBtn().setVisibility(View.GONE);
                    ensureDialog.getCancelBtn().setVisibility(View.GONE);
                }
            }
        });
        // Starts the asynchronous load; the tab listeners below can be set before it finishes
        // because they only act on a mode change.
        getPayConfig();
        xybTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the mode actually changes. The tips are updated first, then the
                // rebates, so every price item shows the rate of the new mode.
                if (rebateMode != 0) {
                    rebateMode = 0;
                    xybTabView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_pay_item_left_checked"));
                    xybTabView.setTextColor(getContext().getResources().getColor( ResourceUtils.getColorID(getContext(), "xysdk_white")));
                    monthTabView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_pay_item_right_unchecked"));
                    monthTabView.setTextColor(getContext().getResources().getColor( ResourceUtils.getColorID(getContext(), "xy_text_gray")));
                    updateTipsUI();
                    updateRebate();
                    clearPayMsg();
                }
            }
        });
        monthTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rebateMode != 1) {
                    rebateMode = 1;
                    xybTabView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_pay_item_left_unchecked"));
                    xybTabView.setTextColor(getContext().getResources().getColor( ResourceUtils.getColorID(getContext(), "xy_text_gray")));
                    monthTabView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_pay_item_right_checked"));
                    monthTabView.setTextColor(getContext().getResources().getColor( ResourceUtils.getColorID(getContext(), "xysdk_white")));
                    updateTipsUI();
                    updateRebate();
                    clearPayMsg();
                }
            }
        });
    }

    /**
     * On success of the rebate call, the level call is made from the UI thread. On its success the
     * screen is rebuilt on the UI thread. Both failure callbacks do nothing, so the scroll view is
     * made visible only on the full success path.
     */
    private void getPayConfig() {
        AccountApi.getRechargeRebate(new ApiCallback<RebateResultBean>() {
            @Override
            public void onSuccess(RebateResultBean rebateResult) {
                // Stored before the level call so that initPayPrice, which runs later in this
                // chain, sees the new value.
                firstPaid = rebateResult.isUserFirstPaid();
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountApi.getLevelInfo(new ApiCallback<LevelResultBean>() {
                            @Override
                            public void onSuccess(LevelResultBean levelResult) {
                                SdkConfig.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The user may have left the page while it loaded.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        int rate = (int) getRebateRate();
                                        String rebateDesc = "您当前等级是VIP" + AccountHelper.vipLevel + "，可享受+" + rate + "%充值返利";
                                        if (rebateMode == 1) {
                                            tipsText.setText(GiftCodeDialog.getSpannableColorString(ResourceUtils.getColorID(getContext(), "xy_pay_item_green"),
                                                    rebateDesc, rebateDesc.indexOf("+"), String.valueOf(rate).length() + 2,getContext()));
                                        } else {
                                            tipsText.setText("充值越多，返还比例越高，最高返利30%；活动充值和VIP充值返利不同，且不可叠加使用");
                                        }
                                        amountText.setText(getAmount());
                                        // When the festival rebate is valid, the screen is forced
                                        // into the rebate tab (mode 0), whatever mode was shown
                                        // before.
                                        if (!AccountHelper.isFestivalRebateInvalid()) {
                                            rebateMode = 0;
                                        }
                                        // The price items must exist before updateRebate and
                                        // checkItemSelected, which both loop over priceItems.
                                        initPayPrice();
                                        updateTipsUI();
                                        updateRebate();
                                        // The first price item starts out checked; a reload keeps
                                        // the item the user checked.
                                        checkItemSelected();
                                        if (selectedPriceItem == null) {
                                            priceItems.get(0).setChecked(true);
                                        }
                                        // Revealed last, after prices, tips and selection are all
                                        // set.
                                        scrollView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String msg) {

                            }
                        });
                    }
                });

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

    }

    /**
     * Marks the bill for reloading before the payment starts, so bill views refresh afterwards.
     * The top-up is the one the confirm page shows, whatever this page holds by then.
     */
    void startPayTask(int amountYuan, int rebateMode, boolean firstPaidItem, PayActionItemView selectedAction) {
        // The amount and mode are passed in from the confirm page, so edits made here after it
        // opened do not change the payment.
        AccountHelper.setReloadBill(true);
        StatisticsUtils.clickStatistics(getContext(), "charge", "14", "");
        // Results from this task arrive as messages on messageHandler.
        PaymentTask task = new PaymentTask(messageHandler);
        // Must run before the first-recharge check below, because updatePayInfo also writes the
        // custom info and would replace that value.
        updatePayInfo(amountYuan, rebateMode);
        // first-recharge privilege for new users
        if (rebateMode != 0 && firstPaidItem) {
            paymentInfo.setCustomInfo("newuser_recharge_privilege");
        }
        task.doPay(selectedAction.getPayMode(), paymentInfo);
    }

    /**
     * The custom info names the rebate type for the mode, and the amount is converted from yuan to
     * cents, e.g. 20 yuan becomes 2000.
     */
    private void updatePayInfo(int priceAmount, int rebateMode) {
        paymentInfo.setCustomInfo(getRequestedRebateType(rebateMode));
        paymentInfo.setAmount(priceAmount * 100);
    }

    /**
     * Every item, including unchecked ones, gets the mode and its own rebate, so all prices show
     * rates for the current tab.
     */
    private void updateRebate() {
        for (PayPriceItemView item : priceItems) {
            item.setRebateMode(rebateMode);
            item.setRebate(getRealRebate(item.getPrice()));
        }
    }

    /**
     * Always rewrites tipsText. When the festival rebate is invalid, the tabs are hidden and the
     * VIP text is shown. Otherwise the tabs are shown and styled for rebateMode.
     */
    private void updateTipsUI() {
        boolean rebateInValid = AccountHelper.isFestivalRebateInvalid();
        String festivalMsg = "您当前等级是VIP0，充值1元去消费，立享+5%返利";

        if (rebateInValid) {
            tabLayout.setVisibility(View.GONE);
            String rebateDesc = "您当前等级是VIP" + AccountHelper.vipLevel + "，可享受+" + getRebateRate() + "%充值返利";
            // The coloured span starts at the plus sign and covers the number plus two characters
            // (the plus and percent signs). Because getRebateRate returns a float, a rate of 5
            // prints as "5.0", giving a span of 5 over "+5.0%".
            tipsText.setText(GiftCodeDialog.getSpannableColorString(ResourceUtils.getColorID(getContext(), "xy_pay_item_green"),
                    rebateDesc, rebateDesc.indexOf("+"), String.valueOf(getRebateRate()).length() + 2,getContext()));
            // VIP level "0" replaces the rate text with the fixed festival message.
            if (AccountHelper.vipLevel.equals("0")) {
                tipsText.setText(festivalMsg);
            }
        } else {
            // The tabs are restyled here as well as in the click listeners, because getPayConfig
            // can switch rebateMode without a click.
            tabLayout.setVisibility(View.VISIBLE);
            if (rebateMode == 0) {
                xybTabView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_pay_item_left_checked"));
                xybTabView.setTextColor(getContext().getResources().getColor( ResourceUtils.getColorID(getContext(), "xysdk_white")));
                monthTabView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_pay_item_right_unchecked"));
                monthTabView.setTextColor(getContext().getResources().getColor( ResourceUtils.getColorID(getContext(), "xy_text_gray")));
            } else {
                xybTabView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_pay_item_left_unchecked"));
                xybTabView.setTextColor(getContext().getResources().getColor( ResourceUtils.getColorID(getContext(), "xy_text_gray")));
                monthTabView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_pay_item_right_checked"));
                monthTabView.setTextColor(getContext().getResources().getColor( ResourceUtils.getColorID(getContext(), "xysdk_white")));
            }

            // In monthly mode VIP "0" again gets the festival message, and other levels get the
            // coloured rate text. The rebate tab shows the fixed tier text instead.
            if (rebateMode == 1) {
                if (AccountHelper.vipLevel.equals("0")) {
                    tipsText.setText(festivalMsg);
                } else {
                    String rebateDesc = "您当前等级是VIP" + AccountHelper.vipLevel + "，可享受+" + getRebateRate() + "%充值返利";
                    tipsText.setText(GiftCodeDialog.getSpannableColorString(ResourceUtils.getColorID(getContext(), "xy_pay_item_green"), rebateDesc, rebateDesc.indexOf("+"), String.valueOf(getRebateRate()).length() + 2,getContext()));
                }
            } else {
                tipsText.setText("充值越多，返还比例越高，最高返利30%；活动充值和VIP充值返利不同，且不可叠加使用");
            }
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * Gives single choice across the price items: every item other than the checked position is
     * unchecked, then the selection is recomputed.
     */
    @Override
    public void onChecked(int position) {
        for (int i = 0; i < priceItems.size(); i++) {
            if (i != position) {
                priceItems.get(i).setChecked(false);
            }
        }
        checkItemSelected();
        // A typed amount gets the rebate of that amount.
        updateRebate();
    }

    /**
     * Picks the first checked item in list order. If none is checked, the selection stays null.
     */
    public void checkItemSelected() {
        selectedPriceItem = null;
        for (int i = 0; i < priceItems.size(); i++) {
            if (priceItems.get(i).isChecked()) {
                selectedPriceItem = priceItems.get(i);
                break;
            }
        }
    }

    private void clearPayMsg() {
    }

    @Override
    public void onActionChecked(int position) {
        checkItemSelected();
    }

    @Override
    public void updateData() {
        getPayConfig();
    }

    @Override
    protected String logTag() {
        return "n0";
    }

    /**
     * Balance is held in cents. A positive 1250 shows as 12.5, and zero or negative values show as
     * 0.
     */
    private String getAmount() {
        double amount = AccountHelper.balance > 0 ? AccountHelper.balance / 100.0 : 0.0;
        return StringUtils.getUnsignedAmount(amount);
    }

    /**
     * Mode 1 maps to the monthly privilege type. Any other value, including 0, maps to the tiered
     * rebate type.
     */
    private String getRequestedRebateType(int rebateMode) {
        if (rebateMode == 1) {
            return "month_recharge_privilege";
        } else {
            return "recharge_rebate";
        }
    }

    /**
     * A rebate rate is returned only when monthRebateState is 0. A negative stored rate is reported as
     * 0.
     */
    public float getRebateRate() {
        // monthRebateState 0 is the only case that can yield a non-zero rate.
        if (AccountHelper.monthRebateState == 0) {
            if(AccountHelper.monthRebateRatio>=0){
                return AccountHelper.monthRebateRatio;
            }
        }
        return 0;
    }

    // Tiered rebate by amount in cents; above the highest tier the largest ratio applies
    private float getRealRebate(float amount){
            // Only the rebate tab (mode 0) uses tiers. Monthly mode falls through to the flat rate
            // from getRebateRate.
            if(rebateMode==0){
                int maxMoney = 0;
                float maxRate = 0;
                // The loop tracks the highest tier bound and ratio while it searches. It stops at
                // the first stage whose range [min, max) holds the amount, after converting the
                // amount to cents.
                for(RebateResultBean.Stage stage :AccountHelper.rebateStages){
                    maxMoney = Math.max(maxMoney,stage.getMaxmoney());
                    maxRate = Math.max(maxRate,stage.getRebateratio());
                    // With stages [0,10000) and [10000,50000), a 100-yuan item is 10000 cents and
                    // falls in the second stage, whose ratio is returned.
                    if(amount*100>=stage.getMinmoney() &&
                            (amount*100<stage.getMaxmoney())){
                        return stage.getRebateratio();
                    }
                }
                // Amounts at or above the highest bound get the largest ratio, e.g. 2000 yuan
                // (200000 cents) against a top bound of 50000. With no stages the bound stays 0,
                // so any non-negative amount returns 0 here.
                if(amount*100>=maxMoney){
                    return maxRate;
                }
            }
            // Reached in monthly mode, or when a tiered amount lies below the top bound but in no
            // stage's range.
            return getRebateRate();
    }

    /**
     * Dispatches PaymentTask results by message code. Two codes start a payment activity with
     * request code 1, whose result returns in onActivityResult. Others show a tip, and codes not
     * listed here are ignored.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case 3001:
                    TipsUtils.showCenterTipsById(getContext(), "xy_tips_network_error");
                    break;
                case 2002:
                    // msg.obj is passed on as the payment data string for the launched activity.
                    intent = IntentFactory.getPingPPIntent(getContext(), (String) msg.obj);
                    startActivityForResult(intent, 1);
                    break;
                case 1989:
                    intent = IntentFactory.getH5ChargeWebIntent(getContext(), (String) msg.obj, SdkConfig.payFrom);
                    startActivityForResult(intent, 1);
                    break;
                case -18:
                    TipsUtils.showCenterTipsById(getContext(), "xy_tips_unauthenticated_never_pay");
                    break;
                case 3030:
                    TipsUtils.showCenterTipsById(getContext(), "xy_tips_coupons_disable_try_later");
                    break;
                case 2029:
                    // A null or empty message text falls back to the network-error string, so a
                    // tip is always shown.
                    String msgStr = msg.obj == null ? "" : (String) msg.obj;
                    if (TextUtils.isEmpty(msgStr)) {
                        msgStr = StringUtils.getString(getContext(), "xy_tips_network_error");
                    }
                    TipsUtils.showCenterTips(getContext(), msgStr);
                    break;
            }
        }
    };

    @Override
    public void onSuccess() {
        // Runs on the activity's UI thread because it changes views and shows a toast; it is also
        // called directly from onActivityResult.
        SdkConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(),"充值成功",Toast.LENGTH_LONG).show();
                // Every price item is unchecked after success. selectedPriceItem is not recomputed
                // here.
                for(PayPriceItemView item:priceItems){
                    item.setChecked(false);
                }
                clearPayMsg();
                // The balance text is refreshed only after the account call succeeds; a failure
                // leaves the old amount shown.
                AccountApi.getAccountInfo(new ApiCallback<AccountResultBean>() {
                    @Override
                    public void onSuccess(AccountResultBean accountResult) {
                        SdkConfig.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                amountText.setText(getAmount());
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
            }
        });
    }

    @Override
    public void onTimeout() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches both launches in messageHandler. Results are read only when the
        // activity returns OK with extras.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                String payResult = data.getExtras().getString("pay_result");
                // A missing or empty result string shows no message at all.
                if (TextUtils.isEmpty(payResult)) {
                    return;
                }

                switch (payResult) {
                    case "success":
                        onSuccess();
                        break;
                    case "cancel":
                        Toast.makeText(getContext(), "取消支付", Toast.LENGTH_LONG).show();
                        break;
                    case "invalid":
                        Toast.makeText(getContext(), "未安装支付插件", Toast.LENGTH_LONG).show();
                        break;
                    case "fail":
                    // An unknown result value is treated the same as "fail" and shows the failure
                    // toast.
                    default:
                        Toast.makeText(getContext(), "支付失败，请重新尝试", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
