package com.lorretra.xysdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretra.xysdk.listener.TipsFinishedListener;

/**
 * A small dark box with a message: type 1 shows a spinner (loading), 2 a success mark, 3 an error
 * mark. The style is given by name.
 */
public class HintDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView iconView;
    private TextView messageView;
    /**
     * Bound to the Looper of the thread that builds the dialog, so build it on the UI thread.
     */
    private Handler handler = new Handler();

    public HintDialog(Context context, String styleName) {
        // The style is looked up by name. An unknown name gives 0, which means the default dialog
        // theme.
        super(context, context.getResources().getIdentifier(styleName, "style", context.getPackageName()));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // By default the back key cannot close it.
        setCancelable(false);
        // Truncated like CommonEnsureDialog: density 1.5 gives 1.
        int dp = (int) context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(20 * dp, 16 * dp, 20 * dp, 16 * dp);
        root.setMinimumWidth(120 * dp);
        GradientDrawable bg = new GradientDrawable();
        // Black with alpha 0xCC, about 80% opaque.
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        progressBar = new ProgressBar(context);
        root.addView(progressBar);
        iconView = new TextView(context);
        iconView.setTextSize(28);
        iconView.setTextColor(Color.WHITE);
        iconView.setGravity(Gravity.CENTER);
        root.addView(iconView);
        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 8 * dp, 0, 0);
        root.addView(messageView);
        setContentView(root);
    }

    /**
     * @param cancelable whether the back key may close the dialog
     */
    public HintDialog(Activity activity, String styleName, boolean cancelable) {
        // Replaces the non-cancelable default set by the other constructor.
        this(activity, styleName);
        setCancelable(cancelable);
    }

    /**
     * @param type  1 loading, 2 success, 3 error
     * @param style kept for the callers; every value gives the same look
     */
    public void showDialog(int type, int style, String msg) {
        // Type 1 shows only the spinner. Every other type shows only the icon.
        progressBar.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        iconView.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        // Any type other than 2, unknown ones included, gets the error mark.
        iconView.setText(type == 2 ? "✓" : "✕");
        messageView.setText(msg);
        show();
    }

    /**
     * Shows the message, closes the dialog after millis and then calls the listener.
     */
    public void showDialogTimeout(int type, String msg, int millis, final TipsFinishedListener listener) {
        showDialog(type, 0, msg);
        // listener must not be null. It is called after millis even if the dialog was closed
        // sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                listener.onTipsFinished();
            }
        }, millis);
    }
}
