/*
 * Builds a white rounded dialog in code, without a layout file: a title that defaults to "提示", a
 * message line and a row with cancel and ensure buttons. Cancel dismisses the dialog; ensure does
 * nothing until a caller sets a listener through getEnsureBtn, as EnsureDialog does. Callers
 * change the texts through the getters.
 */
package com.lorretra.xysdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title, a message and cancel/ensure buttons. Cancel closes the dialog; the caller sets what
 * ensure does.
 */
public class CommonEnsureDialog extends Dialog {
    private TextView tvTitle;
    private TextView contentView;
    private TextView ensureBtn;
    private TextView cancelBtn;

    public CommonEnsureDialog(Context context) {
        super(context);
        // Must run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the rounded corners of the white background show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The density is cut to a whole number, so on a 1.5 screen dp is 1 and the minimum width
        // is 280 px, while on a 3.0 screen it is 840 px.
        int dp = (int) context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(20 * dp, 16 * dp, 20 * dp, 12 * dp);
        root.setMinimumWidth(280 * dp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        tvTitle = new TextView(context);
        tvTitle.setText("提示");
        tvTitle.setTextSize(17);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setGravity(Gravity.CENTER);
        root.addView(tvTitle);

        contentView = new TextView(context);
        contentView.setTextSize(14);
        contentView.setTextColor(Color.parseColor("#666666"));
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, 12 * dp, 0, 16 * dp);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelBtn = new TextView(context);
        cancelBtn.setText("取消");
        cancelBtn.setTextColor(Color.parseColor("#A0A0A0"));
        ensureBtn = new TextView(context);
        ensureBtn.setText("确定");
        ensureBtn.setTextColor(Color.parseColor("#0DC5A0"));
        for (TextView button : new TextView[]{cancelBtn, ensureBtn}) {
            button.setTextSize(16);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 8 * dp, 0, 8 * dp);
            // Width 0 with weight 1 gives each of the two buttons half of the row.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * Returned as View; callers that change the text cast it back to TextView.
     */
    public View getEnsureBtn() {
        return ensureBtn;
    }

    public View getCancelBtn() {
        return cancelBtn;
    }
}
