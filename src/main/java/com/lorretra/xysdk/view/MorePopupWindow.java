/*
 * Builds a popup whose only content is one fixed line of text, with the wording picked by
 * isDownload, drawn on a white box with rounded corners.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The small popup of the user center's "download" and "service" entries: one line of text.
 * With dismissOutside a touch outside the popup closes it.
 */
public class MorePopupWindow extends PopupWindow {

    public MorePopupWindow(Activity activity, boolean dismissOutside, boolean isDownload) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The density is truncated, so at 2.75 it is 2 and the side padding is 24 px. At 1.5 it is
        // 1.
        int dp = (int) activity.getResources().getDisplayMetrics().density;
        TextView content = new TextView(activity);
        content.setText(isDownload ? "下载游戏：请前往应用市场搜索游戏名下载最新版本" : "联系客服：如有充值、账号等问题，请联系在线客服");
        content.setTextSize(13);
        content.setTextColor(Color.parseColor("#333333"));
        content.setPadding(12 * dp, 10 * dp, 12 * dp, 10 * dp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * dp);
        content.setBackground(bg);
        setContentView(content);
        // The window itself is transparent, so only the rounded white box of the text shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(dismissOutside);
        // With dismissOutside false the popup is neither focusable nor outside-touchable, so only
        // code can close it.
        setFocusable(dismissOutside);
    }
}
