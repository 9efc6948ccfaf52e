/*
 * Builds one recharge tile as a vertical column of a price text, a typed-amount field, a
 * first-paid mark and a rebate line. Each setter stores its value and redraws through updateLook.
 * The checked state goes through setChecked, which notifies PriceItemListener only when the state
 * turns from unchecked to checked. getPrice returns the fixed price, or the typed amount on the
 * free-amount tile.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One recharge amount in yuan: the price, a first-paid mark and the rebate line. An item whose
 * price is never set (0) is the "other amount" item: its price is the whole yuan typed into it,
 * and typing checks it. Becoming checked, by a tap or by setChecked(true), tells the listener its
 * position.
 */
public class PayPriceItemView extends LinearLayout {
    private int position;
    /**
     * 0 selects the free-amount tile: the price text is hidden and the edit field is shown.
     */
    private int price;
    private boolean firstPaid;
    private boolean checked;
    private int rebateMode;
    private float rebate;
    private PriceItemListener listener;

    private TextView priceText;
    private EditText amountEdit;
    private TextView firstPaidText;
    private TextView rebateText;

    public PayPriceItemView(Context context) {
        this(context, null);
    }

    public PayPriceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp = (int) getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(6 * dp, 8 * dp, 6 * dp, 8 * dp);

        priceText = new TextView(context);
        priceText.setTextSize(16);
        priceText.setTextColor(Color.parseColor("#333333"));
        addView(priceText);
        amountEdit = new EditText(context);
        amountEdit.setHint("其他金额");
        // A number class without signed or decimal flags accepts digits only.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Six digits allow up to 999999, which always fits in the int parsed by getPrice.
        amountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        amountEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every change is reported, so the page updates this amount's rebate.
                checked = false;
                // Without the reset above, setChecked(true) on an already checked tile would not
                // notify the listener.
                setChecked(true);
            }
        });
        addView(amountEdit);
        firstPaidText = new TextView(context);
        firstPaidText.setText("首充特惠");
        firstPaidText.setTextSize(11);
        firstPaidText.setTextColor(Color.parseColor("#FF8A00"));
        firstPaidText.setVisibility(GONE);
        addView(firstPaidText);
        rebateText = new TextView(context);
        rebateText.setTextSize(11);
        rebateText.setVisibility(GONE);
        addView(rebateText);

        // Runs after all child views exist, because updateLook writes to each of them.
        updateLook();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(true);
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(PriceItemListener listener) {
        this.listener = listener;
    }

    public void setPrice(int price) {
        this.price = price;
        updateLook();
    }

    public float getPrice() {
        // The typed text is read only on a price-0 tile. For example, "150" gives 150.0, and an
        // empty field gives 0.
        if (price == 0 && amountEdit.length() > 0) {
            return Integer.parseInt(amountEdit.getText().toString());
        }
        return price;
    }

    public void setFirstPaid(boolean firstPaid) {
        this.firstPaid = firstPaid;
        firstPaidText.setVisibility(firstPaid ? VISIBLE : GONE);
    }

    public boolean isFirstPaid() {
        return firstPaid;
    }

    /**
     * 0 is the coin rebate tab, 1 the monthly privilege tab; it sets the colour of the rebate line.
     */
    public void setRebateMode(int rebateMode) {
        this.rebateMode = rebateMode;
        updateLook();
    }

    /**
     * The rebate in percent; 0 hides the rebate line.
     */
    public void setRebate(float rebate) {
        this.rebate = rebate;
        updateLook();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // True only on a change from unchecked to checked. setChecked(false), or true twice,
        // redraws but tells no one.
        boolean nowChecked = checked && !this.checked;
        this.checked = checked;
        updateLook();
        if (nowChecked && listener != null) {
            listener.onChecked(position);
        }
    }

    private void updateLook() {
        float density = getResources().getDisplayMetrics().density;
        // The text is set even when it is hidden, so a later setPrice only needs to flip
        // visibility.
        priceText.setText(price + "元");
        priceText.setVisibility(price > 0 ? VISIBLE : GONE);
        amountEdit.setVisibility(price > 0 ? GONE : VISIBLE);
        if (rebate > 0) {
            // Whole rebates drop the decimals: 5.0 shows "返利+5%", and 2.5 shows "返利+2.5%".
            rebateText.setText("返利+" + (rebate == (int) rebate ? String.valueOf((int) rebate) : String.valueOf(rebate)) + "%");
            // Mode 0 is orange; every other value is green.
            rebateText.setTextColor(Color.parseColor(rebateMode == 0 ? "#FF8A00" : "#0DC5A0"));
            rebateText.setVisibility(VISIBLE);
        } else {
            rebateText.setVisibility(GONE);
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // The border width is the density truncated to whole pixels, so at 2.75 it is 2 px.
        bg.setStroke((int) density, Color.parseColor(checked ? "#0DC5A0" : "#A0A0A0"));
        bg.setCornerRadius(4 * density);
        setBackground(bg);
    }

    public interface PriceItemListener {
        void onChecked(int position);
    }
}
