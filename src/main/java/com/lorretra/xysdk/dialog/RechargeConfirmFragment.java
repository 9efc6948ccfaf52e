/*
 * Confirms a top-up before payment. newInstance stores the VIP level, rebate tab, amount, rebate
 * percent and first-top-up flag through setCfg. showCfg writes them into the page, together with
 * the coins the amount yields. Three PayActionItemView rows form a single-choice group kept by
 * onActionChecked, and the first row starts checked. The pay button passes the amount, tab,
 * first-top-up flag and checked row to the PayFragment given by setPayFragment, so setPayFragment
 * must be called before pay is pressed. updateData redraws from the current settings once a view
 * exists, so setCfg can change a page that is already shown.
 */
package com.lorretra.xysdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.view.PayActionItemView;

/**
 * 确认充值: the top-up chosen on the recharge page (PayFragment): VIP level, rebate tab
 * (0 = xyb rebate, 1 = monthly privilege), amount in yuan, rebate in percent and the coins it
 * gives, and whether it is a first top-up. Pay hands this top-up and the checked pay method to the
 * recharge page, which places the order.
 */
public class RechargeConfirmFragment extends PagedFragment implements PayActionItemView.ActionItemListener {
    private View backButton;
    private TextView vipText;
    private TextView rebateModeText;
    private TextView amountText;
    private TextView rebateText;
    private TextView coinText;
    private View firstPaidText;
    /**
     * There are three rows; initView's id and mode arrays must have this same length.
     */
    private PayActionItemView[] payActions = new PayActionItemView[3];
    /**
     * Set by the caller; the pay button dereferences it.
     */
    private PayFragment payFragment;

    private String vipLevel;
    private int rebateMode;
    private int amountYuan;
    private float realRebate;
    /**
     * True when AccountHelper.monthRebateState was 0 at the time newInstance ran.
     */
    private boolean xybRebateEnable;
    private boolean firstPaid;

    public static RechargeConfirmFragment newInstance(String vipLevel, int rebateMode, int amountYuan, float realRebate, boolean firstPaid) {
        RechargeConfirmFragment fragment = new RechargeConfirmFragment();
        // The xyb-rebate flag is read from AccountHelper once here and is not read again on later
        // redraws.
        fragment.setCfg(vipLevel, rebateMode, amountYuan, realRebate, AccountHelper.monthRebateState == 0, firstPaid);
        return fragment;
    }

    public void setCfg(String vipLevel, int rebateMode, int amountYuan, float realRebate, boolean xybRebateEnable, boolean firstPaid) {
        this.vipLevel = vipLevel;
        this.rebateMode = rebateMode;
        this.amountYuan = amountYuan;
        this.realRebate = realRebate;
        this.xybRebateEnable = xybRebateEnable;
        this.firstPaid = firstPaid;
    }

    public void setPayFragment(PayFragment payFragment) {
        this.payFragment = payFragment;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_recharge_confirm");
    }

    @Override
    protected String logTag() {
        return RechargeConfirmFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        vipText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_vip_level"));
        rebateModeText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate_mode"));
        amountText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_amount"));
        rebateText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate"));
        coinText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_coin"));
        firstPaidText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_first_paid"));
        // Index i pairs ids[i] with modes[i], so the first row gets mode 4, the second mode 2 and
        // the third mode 3, the same numbering PayResultFragment uses.
        String[] ids = {"pay_action_wechat", "pay_action_ali", "pay_action_wx_h5"};
        int[] modes = {4, 2, 3};
        for (int i = 0; i < payActions.length; i++) {
            payActions[i] = (PayActionItemView) rootView.findViewById(ResourceUtils.getWidgetId(context, ids[i]));
            // onActionChecked compares each row's index with the position it receives.
            payActions[i].setPosition(i);
            payActions[i].setPayMode(modes[i]);
            payActions[i].setListener(this);
        }
        // The first row starts checked, so a method is selected before any tap.
        payActions[0].setChecked(true);
        rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActionChecked keeps one row checked, so in practice this starts a single pay
                // task with that row's mode.
                for (PayActionItemView action : payActions) {
                    if (action.isChecked()) {
                        payFragment.startPayTask(amountYuan, rebateMode, firstPaid, action);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(RechargeConfirmFragment.this);
            }
        });
        // The initial draw happens here, after initView has found the views that showCfg writes
        // into.
        showCfg();
    }

    /**
     * 100 yuan at a 5% rebate gives 105 coins; without a rebate the coins equal the yuan.
     */
    private void showCfg() {
        vipText.setText(String.format(StringUtils.getString(context, "xy_page_recharge_vip"), vipLevel));
        // Tab 0 shows the xyb rebate name; any other value shows the monthly one.
        rebateModeText.setText(StringUtils.getString(context, rebateMode == 0 ? "xy_page_recharge_mode_xyb" : "xy_page_recharge_mode_month"));
        amountText.setText(String.format(StringUtils.getString(context, "xy_page_recharge_amount"), amountYuan));
        // A negative or zero rebate counts as 0, so the coins never fall below the amount.
        float rebate = realRebate > 0 ? realRebate : 0;
        rebateText.setText(String.format(StringUtils.getString(context, "xy_page_recharge_rebate"), StringUtils.getUnsignedAmount(rebate)));
        // The math is done in float: 30 yuan at 12.5% gives 30 × 1.125 = 33.75 before
        // getUnsignedAmount formats it, and the coin unit text is appended after the number.
        coinText.setText(String.format(StringUtils.getString(context, "xy_page_recharge_coin"),
                StringUtils.getUnsignedAmount(amountYuan * (rebate / 100 + 1)) + StringUtils.getString(context, "xy_bi")));
        firstPaidText.setVisibility(firstPaid ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActionChecked(int position) {
        // Unchecks every other row; tapping position 2, for example, leaves only the third row
        // checked.
        for (int i = 0; i < payActions.length; i++) {
            payActions[i].setChecked(i == position);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
        // showCfg needs the views from initView, so the redraw runs only once the page is added
        // and has a view.
        if (isAdded() && getView() != null) {
            showCfg();
        }
    }
}
