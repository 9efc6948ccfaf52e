/*
 * Draws one selectable pay-method chip: setPayMode sets the label, setChecked stores the state and
 * redraws, and a tap checks the chip and passes its position to ActionItemListener. The page that
 * creates the chips sets the position, the mode and the listener.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One pay method (0 balance, 2 Alipay, 3 WeChat H5, 4 WeChat). A tap checks it and tells the
 * listener its position; setChecked only changes the look.
 */
public class PayActionItemView extends TextView {
    private int position;
    private int payMode;
    private boolean checked;
    private ActionItemListener listener;

    public PayActionItemView(Context context) {
        this(context, null);
    }

    public PayActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The density is truncated, so at 1.5 the vertical padding is 10 px.
        int dp = (int) getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setPadding(8 * dp, 10 * dp, 8 * dp, 10 * dp);
        // Draws the unchecked look before any state is set.
        updateLook();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an already checked chip still reports its position again. Nothing here
                // unchecks a chip on a tap.
                setChecked(true);
                if (listener != null) {
                    listener.onActionChecked(position);
                }
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
        // Any other mode, such as 1, is stored but leaves the text as it was.
        switch (payMode) {
            case 0:
                setText("余额支付");
                break;
            case 2:
                setText("支付宝");
                break;
            case 3:
                setText("微信H5支付");
                break;
            case 4:
                setText("微信支付");
                break;
        }
    }

    public int getPayMode() {
        return payMode;
    }

    public void setListener(ActionItemListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateLook();
    }

    private void updateLook() {
        // One colour serves the border and, when checked, the text.
        int color = Color.parseColor(checked ? "#0DC5A0" : "#A0A0A0");
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // The border is the truncated density, so at 2.75 it is 2 px. The corner radius is not
        // truncated: 4 × 2.75 = 11 px.
        bg.setStroke((int) getResources().getDisplayMetrics().density, color);
        bg.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(bg);
        setTextColor(checked ? color : Color.parseColor("#333333"));
    }

    public interface ActionItemListener {
        void onActionChecked(int position);
    }
}
