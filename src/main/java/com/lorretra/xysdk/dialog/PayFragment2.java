/*
 * Shows the payment page for the current order: account, balance, the payment-method tiles, the
 * coupon in use and a cost breakdown, and starts the payment. initView builds the tiles in a fixed
 * order, initData wires the clicks and picks a default method, and loadData fires the account,
 * coupon and internal-rebate requests. Their callbacks rerun selectOptimalCoupons,
 * updateCouponsContainer and updateCostContainer on the UI thread. Those methods share
 * selectedCoupon, internalRebate and the static SdkConfig and AccountHelper state. Pressing Pay
 * hands the order to PaymentTask, whose messages reach the handler, and onDestroyView reports the
 * last payStatus to the SDK listener.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.callback.CouponSelectListener;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.FragmentSwitcher;
import com.lorretra.xysdk.tools.PayContext;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.PlatformUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsUtils;
import com.lorretra.xysdk.ui.view.LoadingView;
import com.lorretra.xysdk.utils.IntentFactory;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.utils.TipsUtils;
import com.lorretra.xysdk.view.PayActionItemView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面（新）
 */
public class PayFragment2 extends PagedFragment implements PayResult.PayResultListener, CouponSelectListener, PayActionItemView.ActionItemListener {
    /**
     * Containers and texts for the balance row, the coupon row and the three-part reduction
     * breakdown (total, internal rebate, coupon); initView resolves them by resource name.
     */
    private LinearLayout couponsInfoContainer, xybContainer, reduceContainer, internalReduceContainer, couponReduceContainer;
    private TextView backButton, titleText, accountText, amountText, productNameText, rechargeButton, payButton, remainingInfoText, couponInfoText, reduceText, payValueText;
    private TextView rebateText, arrowView, internalNameText, internalReduceText, couponReduceText;
    private View internalRebateContainer;
    /**
     * Outcome code passed to payCallbackListener when the view is destroyed. It starts at 204; the
     * handler sets 203 or 205, and onShowPayResultFragment sets 202, which updateData uses to
     * close the page.
     */
    private int payStatus = 204;
    private LoadingView loadingView;
    private CouponListFragment couponFragment;
    private PayFragment rechargeFragment;
    private PayResultFragment payResultFragment;
    /**
     * Payment tiles in the order initView adds them. Each tile's position equals its index here,
     * and onActionChecked relies on that.
     */
    private List<PayActionItemView> payActionItems = new LinkedList<>();
    private View.OnClickListener couponClickListener;
    /**
     * Set by selectOptimalCoupons or by the coupon list page through onCouponSelect; null means no
     * coupon is applied.
     */
    private CouponBaseBean selectedCoupon; //当前选中的礼包卡

    /**
     * Internal discount as a percentage of the price, for example 85 means the player pays 85%; 0
     * until requestInternalRebate succeeds.
     */
    private double internalRebate = 0;

    /**
     * Returns 0 whenever the order carries a custom app id, so every rebate calculation and the
     * rebate labels are switched off for such orders, whatever the server sent.
     */
    public double getInternalRebate() {
        if (!TextUtils.isEmpty(SdkConfig.paymentInfo.getCustomAppId())) return 0;

        return internalRebate;
    }

    /**
     * Builds the fragment with an empty argument bundle; getParameter reads nothing from it.
     */
    public static PayFragment2 newInstance() {
        Bundle args = new Bundle();
        PayFragment2 fragment = new PayFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 小数点后两位(描述价格)
     *
     * @param amount amount
     * @return round
     */
    public static double convertRate2Decimal(double amount) {
        // Zero or negative input gives 0. Otherwise the text from StringUtils.getUnsignedAmount is
        // rounded half up to two decimals.
        return amount < 0 || amount == 0 ? 0 : new BigDecimal(StringUtils.getUnsignedAmount(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 小数点后两位(描述价格)
     *
     * @param amount amount
     * @return round
     */
    public static double convertRate2DecimalBeMinus(double amount) {
        // Takes the absolute value before rounding, so a negative reduction still comes out
        // positive; callers add the "-" sign themselves.
        return new BigDecimal(StringUtils.getUnsignedAmount(Math.abs(amount))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 小数点后两位（描述价格）
     *
     * @param amount amount
     * @return down
     */
    public static double convertRate2DecimalDown(double amount) {
        // Truncates rather than rounds, for example 76.549 becomes 76.54, so the shown price is
        // never rounded up. Zero or negative input gives 0, which also covers a coupon larger than
        // the price.
        return amount < 0 || amount == 0 ? 0 : BigDecimal.valueOf(Math.abs(amount))
                .setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * Ignores the arguments; the page takes everything it needs from SdkConfig and AccountHelper.
     */
    @Override
    protected void getParameter(Bundle arguments) {

    }


    @Override
    protected String logTag() {
        return PayFragment2.class.getName();
    }

    /**
     * The layout id is looked up by name through ResourceUtils, as are all widget ids in initView.
     */
    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_pay_new");
    }

    /**
     * Binds the views and registers the payment tiles. The order of registration fixes each tile's
     * position and so its index in payActionItems.
     */
    @Override
    protected void initView(View rootView) {
        arrowView = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_arrow"));

        xybContainer = rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_xyb"));
        accountText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_account"));
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        amountText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_amount"));
        productNameText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_product_name"));

        couponsInfoContainer = rootView.findViewById(ResourceUtils.getWidgetId(context, "container_coupons_info"));
        couponInfoText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_coupon_info"));
        reduceText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_reduce"));
        payValueText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_value"));
        remainingInfoText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_remaining_info"));
        rechargeButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_recharge"));
        payButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_pay"));
        loadingView = rootView.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));

        rebateText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate"));
        internalRebateContainer = rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_internal_rebate"));

        reduceContainer = rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_reduce"));
        internalReduceContainer = rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_internal_reduce"));
        couponReduceContainer = rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_coupon_reduce"));

        internalNameText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_internal_name"));
        internalReduceText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_internal_reduce"));
        couponReduceText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_coupon_reduce"));

        // Counter that gives each registered tile its position; it starts at 0 with whichever tile
        // comes first.
        int position = 0;

        //余额支付
        if (SdkConfig.xybPayEnabled && TextUtils.isEmpty(SdkConfig.paymentInfo.getCustomAppId())) {
            // The balance tile is used only when balance payment is enabled and the order has no
            // custom app id. It gets pay mode 0, which isSelectXyPay checks for.
            PayActionItemView xybPay = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_xyb"));
            xybPay.setPosition(position++);
            xybPay.setPayMode(0);
            xybPay.setListener(this);
            payActionItems.add(xybPay);
        } else {
            // Otherwise the balance tile is hidden and also removed from the grid, so the
            // remaining tiles close the gap, and the balance row is hidden too. WeChat then takes
            // position 0.
            rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_xyb")).setVisibility(View.GONE);
            GridLayout gridLayout = rootView.findViewById(ResourceUtils.getWidgetId(context, "grid_layout"));
            gridLayout.removeView(rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_xyb")));
            xybContainer.setVisibility(View.GONE);
        }
        //微信app支付
        PayActionItemView weChatPay = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_wechat"));
        // Modes per tile as set here: WeChat app 4, Alipay 2, WeChat H5 3. The position keeps
        // counting from wherever the balance tile left it.
        weChatPay.setPosition(position++);
        weChatPay.setPayMode(4);
        weChatPay.setListener(this);
        payActionItems.add(weChatPay);

        //支付宝支付
        PayActionItemView aliPay = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_ali"));
        aliPay.setPosition(position++);
        aliPay.setListener(this);
        aliPay.setPayMode(2);
        payActionItems.add(aliPay);

        //微信H5支付
        PayActionItemView weChatH5Pay = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_wx_h5"));
        weChatH5Pay.setPosition(position++);
        weChatH5Pay.setListener(this);
        weChatH5Pay.setPayMode(3);
        payActionItems.add(weChatH5Pay);

    }

    @Override
    protected void initData() {
        // Masks the account as its first three characters, "****", and everything from index 7 on.
        // An 11-character account shows 3 + 4 + 4 characters. A shorter account is shown as it is.
        if (SdkConfig.account.trim().length() >= 7)
            accountText.setText(SdkConfig.account.substring(0, 3) + "****" + SdkConfig.account.substring(7));
        else
            accountText.setText(SdkConfig.account);

        // Kept in a field rather than set now, because updateCouponsContainer attaches it only
        // when coupons can be chosen and detaches it otherwise.
        couponClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowCouponList();
            }
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleText.setText(StringUtils.getString(getContext(), "xy_title_xy_pay"));
        amountText.setText(getAmount());
        productNameText.setText(SdkConfig.paymentInfo.getProductName());
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowRecharge();
            }
        });
        // Pay starts disabled; checkRemainingSum or onActionChecked enables it once a usable
        // method is chosen.
        payButton.setEnabled(false);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowEnsureDialog();
                payButton.setEnabled(false);
                // Blocks double taps: the button stays disabled for two seconds after each tap and
                // is re-enabled only if it still has a context.
                payButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != payButton && null != payButton.getContext())
                            payButton.setEnabled(true);
                    }
                }, 2000L);
            }
        });
        // Checks the default tile: WeChat H5 (mode 3) on a phone, WeChat app (mode 4) elsewhere.
        // The loop checks every tile with that mode, and no other tile is unchecked here.
        for (int i = 0; i < payActionItems.size(); i++) {
            if (PlatformUtils.platformIsPhone() && 3 == payActionItems.get(i).getPayMode() ||
                    !PlatformUtils.platformIsPhone() && 4 == payActionItems.get(i).getPayMode()) {
                payActionItems.get(i).setChecked(true);
            }
        }
    }


    @Override
    protected void loadData() {
        // Runs the three requests only when the view exists and a load is pending, then clears
        // needLoad so later calls do nothing.
        if (!viewCreated || !needLoad) {
            return;
        }

        requestAccount();
        requestCouponsData();
        requestInternalRebate();
        needLoad = false;
    }

    /**
     * Refreshes the balance text and the Pay button state. A finished payment (payStatus 202)
     * hides this page through the listener, or closes the activity when there is no listener.
     */
    @Override
    public void updateData() {
        amountText.setText(getAmount());
        checkRemainingSum();
        if (payStatus == 202) {
            if (null != fragmentChangeListener) {
                fragmentChangeListener.onFragmentHide(PayFragment2.this);
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * 确认剩余金额是否够支付 (非余额支付没有此限制)
     */
    private void checkRemainingSum() {
        // Starts by hiding the shortfall hint and the recharge button; only the balance branch can
        // show them again.
        remainingInfoText.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.GONE);
        if (isSelectXyPay()) {
            // The balance check uses the price after the internal rebate. For example, price 10000
            // with rebate 85 gives 8500, so a balance of 8000 shows the recharge option.
            double amount = SdkConfig.paymentInfo.getAmount();
            if (getInternalRebate() != 0) {
                amount = amount * (getInternalRebate() / 100.0);
            }

            if (AccountHelper.balance < amount) {
                remainingInfoText.setVisibility(View.VISIBLE);
                rechargeButton.setVisibility(View.VISIBLE);
                // A shortfall disables Pay; a balance that is enough (again, after a recharge)
                // enables it.
                payButton.setEnabled(false);
            } else {
                payButton.setEnabled(true);
            }
        } else {
            // For any other method the button is enabled if some tile is checked. Nothing here
            // disables it, so it keeps whatever state it had.
            for (int i = 0; i < payActionItems.size(); i++) {
                if (payActionItems.get(i).isChecked()) {
                    payButton.setEnabled(true);
                    break;
                }
            }
        }
    }


    /**
     * Called by a tile when it is checked. Its position is used as an index, which holds because
     * initView assigned positions in list order.
     */
    @Override
    public void onActionChecked(int position) {
        payButton.setEnabled(false);
        // Unchecks every other tile and enables Pay for the chosen one; checkRemainingSum may
        // disable it again for an insufficient balance.
        for (int i = 0; i < payActionItems.size(); i++) {
            if (i == position) {
                payButton.setEnabled(true);
            } else {
                payActionItems.get(i).setChecked(false);
            }
        }
        // Switching to or from balance payment changes whether coupons apply, so the coupon text,
        // the cost breakdown and the balance check are all recomputed.
        updateCouponsContainer();
        updateCostContainer();
        checkRemainingSum();
    }

    /**
     * 账户信息获取更新余额
     */
    private String getAmount() {
        // The balance is held in hundredths; for example 12345 shows as the text for 123.45, and
        // zero or negative shows as 0.
        return StringUtils.getUnsignedAmount(
                AccountHelper.balance > 0 ? ((double) AccountHelper.balance / 100) : 0
        );
    }

    /**
     * 是否选择了余额支付
     *
     * @return isSelectXyPay
     */
    private boolean isSelectXyPay() {
        // Looks only at the first checked tile; with no tile checked it returns false.
        for (int i = 0; i < payActionItems.size(); i++) {
            if (payActionItems.get(i).isChecked()) {
                return payActionItems.get(i).getPayMode() == 0;
            }
        }
        return false;
    }

    /**
     * 获取账户信息
     */
    private void requestAccount() {
        // Skips the request when AccountHelper reports no update is needed. On success only the
        // balance text is refreshed.
        if (!AccountHelper.needUpdateAccount()) {
            return;
        }
        // The API callback may run off the UI thread, so view updates are posted through
        // SdkConfig.activity.
        AccountApi.getAccountInfo(new ApiCallback<AccountResultBean>() {

            @Override
            public void onFailure(int responseCode, final String errMsg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onSuccess(AccountResultBean responseBody) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        amountText.setText(getAmount());
                    }
                });
            }
        });
    }

    /**
     * 刚进入页面时，如果没有优惠券数据，请求一次优惠券数据。
     */
    private void requestCouponsData() {
        // A null list means coupons were never loaded, so it fetches them behind the loading view.
        // An existing list, even an empty one, is used at once.
        if (AccountHelper.getCouponsList() == null) {
            loadingView.showLoading();
            syncCouponsData();
        } else {
            selectOptimalCoupons();
            updateCouponsContainer();
            updateCostContainer();
        }
    }

    /**
     * 选择最优惠的优惠券
     */
    private void selectOptimalCoupons() {
        new Throwable().printStackTrace();
        // Coupons are disabled globally or for custom-app orders; in both cases no coupon is
        // preselected.
        if (!SdkConfig.couponEnabled || !TextUtils.isEmpty(SdkConfig.paymentInfo.getCustomAppId())) {
            selectedCoupon = null;
            return;
        }

        // getValidCoupon passes the cached AccountHelper list through removeFreezeCoupon before it
        // is searched.
        List<CouponBaseBean> coupons = getValidCoupon();
        if (coupons == null || coupons.isEmpty()) {
            selectedCoupon = null;
            return;
        }
        // 获取内部折扣后的总价
        double productAmount = SdkConfig.paymentInfo.getAmount();
        if (getInternalRebate() > 0) {
            // The threshold and discount checks use the price after the internal rebate, truncated
            // to an int here.
            productAmount = (int) (SdkConfig.paymentInfo.getAmount() * (getInternalRebate() / 100.0));
        }
        // Best candidates so far: the lowest discount rate and the largest fixed reduction.
        // Starting at 100 and 0 means a rate of 100 or a reduction of 0 is never picked.
        int minDiscount = 100;
        int maxReductAmount = 0;
        int discountIndex = -1;
        int reductMaxIndex = -1;

        for (int i = 0; i < coupons.size(); i++) {
            CouponBaseBean couponBaseInfo = coupons.get(i);
            // Coupons whose lock time, in epoch seconds, is still in the future are skipped.
            if (couponBaseInfo.getLocktime() > System.currentTimeMillis() / 1000)
                continue;
            //计算占比最低的礼包卡
            if (CouponBaseBean.CATEGORY_DISCOUNT.equals(couponBaseInfo.getCategory())) {
                // A lower rate is a bigger discount; on equal rates the earlier coupon stays.
                if (couponBaseInfo.getRate() < minDiscount) {
                    discountIndex = i;
                    minDiscount = couponBaseInfo.getRate();
                }
            } else if (CouponBaseBean.CATEGORY_REDUCE.equals(couponBaseInfo.getCategory())) {//计算减免最多的礼包卡
                int reduceamount = couponBaseInfo.getReduceamount();
                int overamount = couponBaseInfo.getOveramount();
                // A reduction coupon counts only if the price reaches its threshold; for example
                // threshold 5000 with price 9000 qualifies.
                if (productAmount >= overamount) {
                    if (reduceamount > maxReductAmount) {
                        maxReductAmount = reduceamount;
                        reductMaxIndex = i;
                    }
                }
            }
        }

        // With only one kind of coupon usable, that one is chosen; with neither, selectedCoupon is
        // cleared.
        if (discountIndex < 0 && reductMaxIndex < 0) {
            selectedCoupon = null;

            return;
        }
        if (discountIndex < 0 && reductMaxIndex >= 0) {
            selectedCoupon = coupons.get(reductMaxIndex);
            return;
        }
        if (discountIndex >= 0 && reductMaxIndex < 0) {
            selectedCoupon = coupons.get(discountIndex);
            return;
        }

        // 当前礼包卡都存在时,计算抵扣的金额
        double reduceAmountByRate = (productAmount * (100 - minDiscount)) / 100;//折扣抵扣金额
        // Compares money saved. Price 9000 with rate 85 saves 9000*15/100 = 1350, which beats a
        // 1000 reduction. On a tie the reduction coupon wins.
        if (reduceAmountByRate > maxReductAmount) {
            selectedCoupon = coupons.get(discountIndex);
        } else {
            selectedCoupon = coupons.get(reductMaxIndex);
        }
    }

    private void removeFreezeCoupon(List<CouponBaseBean> list) {
    }

    /**
     * Returns the shared AccountHelper list after removeFreezeCoupon has been given the chance to
     * change it.
     */
    private List<CouponBaseBean> getValidCoupon() {
        List<CouponBaseBean> couponList = AccountHelper.getCouponsList();
        removeFreezeCoupon(couponList);
        return couponList;
    }

    /**
     * Stops a second coupon request from starting while one is still in flight; both callbacks
     * reset it.
     */
    boolean couponsSyncing = false;

    /**
     * 获取优惠券数据
     */
    private void syncCouponsData() {
        if (couponsSyncing)
            return;
        couponsSyncing = true;

        // Requests the first coupon page, sized by SdkConfig.couponPage. Success and failure both
        // recompute from whatever AccountHelper.getCouponsList then holds.
        AccountApi.getCoupons(0, SdkConfig.couponPage, new ApiCallback<CouponOwnedInfo>() {
            @Override
            public void onFailure(int responseCode, final String errMsg) {
                couponsSyncing = false;
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.dismiss();
                        selectOptimalCoupons();
                        updateCouponsContainer();
                        updateCostContainer();
                    }
                });
            }

            @Override
            public void onSuccess(CouponOwnedInfo responseBean) {
                couponsSyncing = false;
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.dismiss();
                        selectOptimalCoupons();
                        updateCouponsContainer();
                        updateCostContainer();
                    }
                });
            }
        });
    }

    /**
     * 更新优惠券选择情况
     */
    private void updateCouponsContainer() {
        // Callbacks can arrive after the fragment is detached; getResources would fail then, so it
        // returns early.
        if (!isAdded())
            return;

        int colorTitle = ResourceUtils.getColorID(context, "xysdk_title_color");
        int colorGray = ResourceUtils.getColorID(context, "xy_gray");
        couponInfoText.setTextColor(getResources().getColor(colorGray));
        couponsInfoContainer.setOnClickListener(null);
        arrowView.setVisibility(View.GONE);

        // Each call first resets the row to gray, not clickable and without an arrow. Balance
        // payment, disabled coupons or a custom-app order show the unavailable text.
        if (isSelectXyPay() || !SdkConfig.couponEnabled || !TextUtils.isEmpty(SdkConfig.paymentInfo.getCustomAppId())) {
            couponInfoText.setText(StringUtils.getString(context, "xy_tips_currently_unavailable"));
            return;
        }

        List<CouponBaseBean> couponList = getValidCoupon();
        if (couponList == null || couponList.isEmpty()) {
            couponInfoText.setText(StringUtils.getString(context, "xy_tips_no_coupons"));
            return;
        }

        // The row opens the coupon list only when coupons exist.
        couponsInfoContainer.setOnClickListener(couponClickListener);
        arrowView.setVisibility(View.VISIBLE);

        if (selectedCoupon != null) {
            couponInfoText.setTextColor(getResources().getColor(colorTitle));
            if (CouponBaseBean.CATEGORY_DISCOUNT.equals(selectedCoupon.getCategory())) {
                String discountStr = String.valueOf(selectedCoupon.getRate());
                // The rate is shown with one decimal. For example 85 becomes "8.5" and a single
                // digit 5 becomes "0.5"; only the first two digits are used.
                if (discountStr.length() == 1) {
                    couponInfoText.setText("已使用0." + discountStr + "折券");
                } else {
                    couponInfoText.setText("已使用" + discountStr.substring(0, 1) + "." + discountStr.substring(1, 2) + "折券");
                }
            } else if (CouponBaseBean.CATEGORY_REDUCE.equals(selectedCoupon.getCategory())) {
                String ammountStr;
                String redAmountStr;
                // A zero threshold marks a splittable voucher, shown by its getMreduceamount
                // value, for example 2000 as "20". Other coupons show threshold and reduction, for
                // example 10000 and 1500 as "满100减15".
                if (selectedCoupon.getOveramount() == 0) {//可拆分代金券
                    ammountStr = new DecimalFormat("0.##")
                            .format((double) selectedCoupon.getMreduceamount() / 100);
                    couponInfoText.setText("已使用" + ammountStr + "元可拆分代金券");
                } else {//普通减免券
                    redAmountStr = new DecimalFormat("0.##")
                            .format((double) selectedCoupon.getReduceamount() / 100);
                    ammountStr = new DecimalFormat("0.##")
                            .format((double) selectedCoupon.getOveramount() / 100);
                    couponInfoText.setText("已使用满" + ammountStr + "减" + redAmountStr);
                }
            }
        } else {
            couponInfoText.setText(StringUtils.getString(context, "xy_tips_no_use_coupon"));
        }
    }

    /**
     * 更新费用情况
     */
    private void updateCostContainer() {
        if (!isAdded()) {
            return;
        }

        internalReduceContainer.setVisibility(View.GONE);
        couponReduceContainer.setVisibility(View.GONE);

        //计算内折抵扣
        double amount = SdkConfig.paymentInfo.getAmount();
        double rebateReduce = 0;
        if (getInternalRebate() > 0) {
            // The rebated price is rounded up to a whole hundredth. For example 10000 at 85 gives
            // 8500 and a rebate reduction of (10000 - 8500)/100 = 15.0.
            amount = Math.ceil((amount * (getInternalRebate() / 100.0)));
            rebateReduce = (SdkConfig.paymentInfo.getAmount() - amount) / 100;
        }

        // Without a coupon, or with balance payment, only the rebate can reduce the price, so the
        // reduction row appears only when a rebate is active.
        if (isSelectXyPay() || selectedCoupon == null) {
            if (getInternalRebate() == 0) {
                reduceContainer.setVisibility(View.GONE);
                couponReduceContainer.setVisibility(View.GONE);
                internalReduceContainer.setVisibility(View.GONE);
                payValueText.setText(new StringBuilder()
                        .append(StringUtils.getString(context, "xy_prefix_rmb_symbol"))
                        .append(convertRate2DecimalDown(amount / 100))
                        .toString());
            } else {
                reduceContainer.setVisibility(View.VISIBLE);
                couponReduceContainer.setVisibility(View.GONE);
                internalReduceContainer.setVisibility(View.GONE);
                reduceText.setText("-" + convertRate2DecimalBeMinus(rebateReduce));
                payValueText.setText(new StringBuilder()
                        .append(StringUtils.getString(context, "xy_prefix_rmb_symbol"))
                        .append(convertRate2DecimalDown(amount / 100))
                        .toString());
            }
        } else {
            reduceContainer.setVisibility(View.VISIBLE);
            if (selectedCoupon != null) {
                double discountAmountTotalPrice = amount;
                if (CouponBaseBean.CATEGORY_DISCOUNT.equals(selectedCoupon.getCategory())) {//如果是折扣卡
                    //小数点后两位(描述价格)
                    double couponRateValue = ((discountAmountTotalPrice * selectedCoupon.getRate()) / 100);
                    //保留两位小数, 四舍五入
                    double discountAmount = convertRate2Decimal(couponRateValue);
                    // Discount coupon: 8500 at rate 90 gives 7650 after half-up rounding, so it
                    // shows 76.5 to pay, a coupon saving of (8500 - 7650)/100 = 8.5, and 8.5 + 15
                    // = 23.5 in total.
                    payValueText.setText(StringUtils.getString(context, "xy_prefix_rmb_symbol") +
                            String.valueOf(convertRate2DecimalDown(discountAmount / 100)));
                    reduceText.setText("-" + convertRate2DecimalBeMinus(Math.abs(discountAmount - discountAmountTotalPrice) / 100 + rebateReduce));
                    couponReduceText.setText("-" + convertRate2DecimalBeMinus(Math.abs(discountAmount - discountAmountTotalPrice) / 100));
                    internalReduceText.setText("-" + convertRate2DecimalBeMinus(rebateReduce));
                } else if (CouponBaseBean.CATEGORY_REDUCE.equals(selectedCoupon.getCategory())) {//如果是减免卡
                    // Reduction coupon: 8500 minus 1000 shows 75.0. If the reduction is larger
                    // than the price, the negative result shows as 0 through
                    // convertRate2DecimalDown.
                    payValueText.setText(StringUtils.getString(context, "xy_prefix_rmb_symbol") +
                            String.valueOf(convertRate2DecimalDown((amount - selectedCoupon.getReduceamount()) / 100)));
                    // The coupon saving is capped at the price itself, so a 10000 reduction on
                    // 8500 shows 85 plus the rebate part.
                    if (selectedCoupon.getReduceamount() >= amount) {
                        reduceText.setText("-" + convertRate2Decimal(amount / 100 + rebateReduce));
                        couponReduceText.setText("-" + convertRate2Decimal(amount / 100));
                    } else {
                        reduceText.setText("-" + convertRate2Decimal(((double) selectedCoupon.getReduceamount()) / 100 + rebateReduce));
                        couponReduceText.setText("-" + convertRate2Decimal(((double) selectedCoupon.getReduceamount()) / 100));
                    }
                    internalReduceText.setText("-" + convertRate2DecimalBeMinus(rebateReduce));
                }

                // The split into rebate and coupon rows appears only when both apply; otherwise
                // the single total reduction row is enough.
                if (rebateReduce != 0) {
                    internalReduceContainer.setVisibility(View.VISIBLE);
                    couponReduceContainer.setVisibility(View.VISIBLE);
                }
            } else {
                payValueText.setText(StringUtils.getString(context, "xy_prefix_rmb_symbol") + String.valueOf(amount / 100));
                reduceText.setText(String.valueOf(rebateReduce));
            }
        }
    }

    /**
     * 点击优惠券，选择优惠券
     */
    private void onShowCouponList() {
        // Passes the current coupon id, or -1 for none, and the rebated price truncated to an int
        // so the list can judge thresholds the same way.
        if (fragmentChangeListener != null) {
            int couponId;

            if (null == selectedCoupon) {
                couponId = -1;
            } else {
                couponId = selectedCoupon.getId();
            }
            double rebate = getInternalRebate();
            int amount = SdkConfig.paymentInfo.getAmount();
            if (rebate > 0) {
                amount = (int) (amount * (rebate / 100.0));
            }
            // The list page is created once and reused; later openings only push the new coupon id
            // and price and refresh it.
            if (null == couponFragment) {
                couponFragment = new CouponListFragment(couponId, amount);
                couponFragment.setIndex(getIndex() + 1);
                couponFragment.setProductPrice(amount);
                couponFragment.setFragmentChangeListener(fragmentChangeListener);
                couponFragment.setSelectListener(this);
            } else {
                couponFragment.setTicketId(couponId);
                couponFragment.setProductPrice(amount);
                couponFragment.updateData();
            }
            fragmentChangeListener.onFragmentShow(couponFragment);
        }
    }

    /**
     * 已经选择了哪个优惠券
     *
     * @param couponBean couponBean
     */
    @Override
    public void onCouponSelect(CouponBaseBean couponBean) {
        selectedCoupon = couponBean;
        updateCouponsContainer();
        updateCostContainer();
        // The choice is also stored in PayContext as an id string, "0" when no coupon is used.
        PayContext.selectedCouponId = couponBean == null ? "0" : String.valueOf(couponBean.getId());
    }

    /**
     * 点击充值，调用充值页面
     */
    private void onShowRecharge() {
        if (fragmentChangeListener != null) {
            // The recharge page is created once and reused on later taps; nothing happens without
            // a fragment listener.
            if (rechargeFragment == null) {
                rechargeFragment = new PayFragment();
                rechargeFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(rechargeFragment);
        }
    }

    /**
     * 点击支付按钮，跳转到支付界面，进行支付
     */
    private void onShowEnsureDialog() {
        // Marks bills for reload and shows the loading view, which the handler dismisses when
        // PaymentTask reports back.
        AccountHelper.setReloadBill(true);
        loadingView.showLoading();
        //确认支付方式
        PayActionItemView selectedPayActionItemView = null;
        for (int i = 0; i < payActionItems.size(); i++) {
            if (payActionItems.get(i).isChecked()) {
                selectedPayActionItemView = payActionItems.get(i);
                break;
            }
        }
        StatisticsUtils.clickStatistics(getContext(), "pay", "14", "");
        PaymentTask payTask = new PaymentTask(handler);
        // Balance payment never sends a coupon, so the id is "0" then as well as when none is
        // selected. It expects a checked tile, which the Pay button's enabling ensures.
        final String couponStr = (selectedCoupon == null || selectedPayActionItemView.getPayMode() == 0) ? "0" : String.valueOf(selectedCoupon.getId());
        payTask.doPay(selectedPayActionItemView.getPayMode(), SdkConfig.paymentInfo, couponStr);
    }

    /**
     * 回调支付结果
     */
    private void onPayCallback() {
        // Reports the last payStatus to the game's pay listener if one is registered.
        if (null != SdkConfig.payCallbackListener) {
            SdkConfig.payCallbackListener.onPayFinished(payStatus);
        }
    }

    /**
     * 展示支付结果页面
     */
    private void onShowPayResultFragment() {
        if (fragmentChangeListener != null) {
            // The result page is built once, from the price text shown at that moment and the
            // first checked tile's mode; later successes reshow that same page.
            if (payResultFragment == null) {
                PayActionItemView selectedPayAction = null;
                for (int i = 0; i < payActionItems.size(); i++) {
                    if (payActionItems.get(i).isChecked()) {
                        selectedPayAction = payActionItems.get(i);
                        break;
                    }
                }
                // Uses the displayed amount text, so the result page matches what the player saw,
                // symbol included.
                String priceText = payValueText.getText().toString();
                String nameLabel = StringUtils.getString(context, "xy_role_name");
                String productLabel = StringUtils.getString(context, "xy_product_name");
                String nameInfo = SdkConfig.paymentInfo.getRoleName();
                String productInfo = SdkConfig.paymentInfo.getProductName();
                payResultFragment = PayResultFragment.newInstance(1, selectedPayAction.getPayMode(), priceText, nameLabel, productLabel, nameInfo, productInfo);
                payResultFragment.setIndex(getIndex() + 1);
                payResultFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(payResultFragment);
        } else {
            getActivity().finish();
        }
        // Set even when the activity is closed instead, so onDestroyView reports 202 and
        // updateData hides this page.
        payStatus = 202;
    }

    /**
     * 支付成功回调
     */
    @Override
    public void onSuccess() {
        // Success can be signalled from a non-UI thread, such as a status poll, so fragment
        // changes are posted to the UI thread. A page closed meanwhile shows nothing.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShowPayResultFragment();
            }
        });
    }

    @Override
    public void onFailure() {
        // A failed payment clears the selected coupon, so the next attempt starts without one. The
        // order dropped the cached coupons, so the list shows again what the server holds.
        onCouponSelect(null);
        AccountApi.getCoupons(0, SdkConfig.couponPage, new ApiCallback<CouponOwnedInfo>() {
            @Override
            public void onSuccess(CouponOwnedInfo responseBean) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCouponsContainer();
                    }
                });
            }
        });
    }

    /**
     * Reports the outcome before the view is torn down, so the listener fires each time this view
     * is destroyed, with 204 if no payment was tried.
     */
    @Override
    public void onDestroyView() {
        onPayCallback();
        super.onDestroyView();
    }

    /**
     * Receives PaymentTask's messages. Most cases return right away; 3001 to 3003 break out of the
     * switch, and nothing runs after it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the loading state first, whatever its code.
            loadingView.dismiss();
            String toastStr;
            switch (msg.what) {
                // 3 triggers the back button as if tapped; 2003 goes through the same success path
                // as a tile result.
                case 3:
                    PayFragment2.this.backButton.performClick();
                    return;
                case 2003://支付成功
                    PayFragment2.this.onSuccess();
                    return;
                // These codes set payStatus 205 and show a tip from resources; -18, 3030 and 2029
                // below do the same.
                case 3001:
                    payStatus = 205;
                    TipsUtils.showCenterTipsById(context, "xy_tips_network_error");
                    break;
                case 3002:
                    payStatus = 205;
                    TipsUtils.showCenterTipsById(context, "xy_tips_pay_error_please_contact_service");
                    break;
                case 3003:
                    payStatus = 205;
                    TipsUtils.showCenterTipsById(context, "xy_tips_pay_error_please_try_again");
                    break;
                // 1989 opens the H5 charge page with msg.obj as its payload; its result comes back
                // to onActivityResult under request code 1.
                case 1989:
                    PayFragment2.this.payStatus = 203;
                    Intent h5ChargeIntent = IntentFactory.getH5ChargeWebIntent(PayFragment2.this.context, (String) msg.obj, SdkConfig.payFrom);
                    PayFragment2.this.startActivityForResult(h5ChargeIntent, 1);
                    return;
                // 2002 builds the Ping++ intent from msg.obj. If that JSON has a non-empty "from"
                // field, only a toast with it is shown and nothing is launched.
                case 2002:
                    payStatus = 203;
                    Intent pingPPPayIntent = IntentFactory.getPingPPIntent(getContext(), (String) msg.obj);
                    // A JSON error, including a missing "from" key, is only logged, and the intent
                    // is still launched.
                    try {
                        JSONObject jsonObject = new JSONObject(((String) msg.obj));
                        final String fromText = "from:" + jsonObject.getString("from");
                        if (!TextUtils.isEmpty(jsonObject.getString("from"))) {
                            PayFragment2.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), fromText, Toast.LENGTH_LONG).show();
                                }
                            });

                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivityForResult(pingPPPayIntent, 1);
                    return;
                // Shows the unauthenticated tip and stops the payment.
                case -18:
                    payStatus = 205;
                    TipsUtils.showCenterTipsById(PayFragment2.this.context, "xy_tips_unauthenticated_never_pay");
                    return;
                // 2030 carries an order number in msg.obj JSON; without one nothing happens.
                case 2030:
                    String orderNo = "";
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        orderNo = jsonObject.getString("orderno");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(orderNo)) return;
                    // The order is polled under the custom app id when there is one, otherwise
                    // under the SDK's own app id.
                    String appId = SdkConfig.paymentInfo != null && !TextUtils.isEmpty(SdkConfig.paymentInfo.getCustomAppId())
                            ? SdkConfig.paymentInfo.getCustomAppId() : SdkConfig.appInfo.getAppid();

                    // FragmentSwitcher is started with the order and app ids; its success leads to
                    // the same result page, and a timeout does nothing.
                    FragmentSwitcher fragmentSwitcher = new FragmentSwitcher(orderNo, appId, true);
                    fragmentSwitcher.setListener(new FragmentSwitcher.FragmentChangeListener() {
                        @Override
                        public void onSuccess() {
                            PayFragment2.this.onSuccess();
                        }

                        @Override
                        public void onTimeout() {
                        }
                    });
                    fragmentSwitcher.start();
                    return;
                case 3030:
                    payStatus = 205;
                    TipsUtils.showCenterTipsById(PayFragment2.this.context, "xy_tips_coupons_disable_try_later");
                    return;
                // Both codes hand msg.obj to PayWebFragment with this fragment as its PayResult
                // listener and set payStatus 203.
                case 2000:
                case 2001:
                    PayFragment2.this.payStatus = 203;
                    PayWebFragment payWebFragment = PayWebFragment.newInstance(getActivity(), msg.what, (String) msg.obj, SdkConfig.payFrom);
                    payWebFragment.setListener(PayFragment2.this);
                    return;
                // Shows the server's message when present, else the network error tip.
                case 2029:
                    payStatus = 205;
                    toastStr = (String) msg.obj;
                    if (TextUtils.isEmpty(toastStr)) {
                        toastStr = StringUtils.getString(context, "xy_tips_network_error");
                    }
                    TipsUtils.showCenterTips(context, toastStr);
                    return;
                default:
                    return;
            }
        }
    };


    /**
     * Handles results of the activities started with request code 1 from the handler; other codes
     * and results that are not RESULT_OK with extras are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            int index = -1;

            // An empty or missing "pay_result" extra is ignored without any tip.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                String payResult = data.getExtras().getString("pay_result");
                if (TextUtils.isEmpty(payResult))
                    return;

                // Maps the result text to an index. Unknown text keeps -1 and falls to the default
                // branch with the generic failure tip.
                switch (payResult) {
                    case "success":
                        index = 0;
                        break;
                    case "cancel":
                        index = 1;
                        break;
                    case "invalid":
                        index = 2;
                        break;
                    case "fail":
                        index = 3;
                        break;
                }

                // Only "success" leads to the result page; cancel, missing plugin and failure each
                // show a tip and then run onFailure.
                switch (index) {
                    case 0:
                        onSuccess();
                        return;
                    case 1:
                        TipsUtils.showCenterTips(context, "取消支付");
                        break;
                    case 2:
                        TipsUtils.showCenterTips(context, "未安装支付插件");
                        break;
                    default:
                        TipsUtils.showCenterTips(context, "支付失败，请重新尝试");
                        break;
                }
                onFailure();
            }
        }
    }

    /**
     * 获取内部返利
     */
    public void requestInternalRebate() {
        // Fetches the rebate percentage; a failure leaves internalRebate at its current value.
        AccountApi.getInternalRebate(new ApiCallback<Double>() {
            @Override
            public void onFailure(int responseCode, String errMsg) {
                super.onFailure(responseCode, errMsg);
            }

            @Override
            public void onSuccess(Double responseBody) {
                super.onSuccess(responseBody);
                // Stored before the UI update, so getInternalRebate already sees it when the
                // coupon and cost math runs below.
                internalRebate = responseBody;

                // A positive rebate shows the rebate labels and reruns coupon choice, the coupon
                // text, costs and the balance check; otherwise the labels are hidden.
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getInternalRebate() > 0) {
                            rebateText.setVisibility(View.VISIBLE);
                            internalRebateContainer.setVisibility(View.VISIBLE);
                            selectOptimalCoupons();
                            updateCouponsContainer();
                            updateCostContainer();
                            updateData();
                            // The percentage is shown divided by 10 with "折", for example 85 as
                            // "8.5折".
                            rebateText.setText((getInternalRebate() / 10.0) + "折");
                            internalNameText.setText((getInternalRebate() / 10.0) + "折");
                        } else {
                            rebateText.setVisibility(View.GONE);
                            internalRebateContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }
}
