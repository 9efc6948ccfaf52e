package com.lorretra.xysdk.view;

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
 * Asks whether to set a login password for the phone's existing account: "set" answers 0, "skip"
 * answers 1; either closes the dialog.
 */
public class EnsureDialog extends Dialog {

    public EnsureDialog(Context context, final EnsureCallback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        int dp = (int) context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(20 * dp, 16 * dp, 20 * dp, 12 * dp);
        root.setMinimumWidth(280 * dp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        TextView message = new TextView(context);
        message.setText("该手机号已注册，是否为该账号设置登录密码？");
        message.setTextSize(15);
        message.setTextColor(Color.parseColor("#333333"));
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 8 * dp, 0, 16 * dp);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        String[] labels = {"设置密码", "暂不设置"};
        for (int i = 0; i < labels.length; i++) {
            final int res = i;
            TextView button = new TextView(context);
            button.setText(labels[i]);
            button.setTextSize(16);
            button.setTextColor(Color.parseColor(i == 0 ? "#0DC5A0" : "#A0A0A0"));
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 8 * dp, 0, 8 * dp);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.ensureRes(res);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);
    }

    public interface EnsureCallback {
        void ensureRes(int res);
    }
}
