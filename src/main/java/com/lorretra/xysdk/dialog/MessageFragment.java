/*
 * Fetches the user's messages with AccountApi.getMessages and renders each JSON entry as a padded
 * TextView inside a LinearLayout. The TextView shows the title, the content and the formatted
 * time. loadData hands the result to showMessages on the UI thread and skips it once the fragment
 * is detached. A failure shows the server's message as a tip and reveals the empty view.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.utils.TipsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息: the user's messages from the server, one text block each (title, content, time).
 */
public class MessageFragment extends PagedFragment {
    private View backButton;
    private View emptyView;
    private LinearLayout messagesLayout;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_message");
    }

    @Override
    protected String logTag() {
        return MessageFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        emptyView = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_empty"));
        messagesLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_messages"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only asks the host to hide this page.
                fragmentChangeListener.onFragmentHide(MessageFragment.this);
            }
        });
    }

    @Override
    protected void loadData() {
        // Captured before the request, because getActivity may be null by the time the callback
        // runs.
        final Activity activity = getActivity();
        AccountApi.getMessages(new ApiCallback<JSONArray>() {
            @Override
            public void onSuccess(final JSONArray result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the page is detached is ignored, since
                        // showMessages uses getResources and the views.
                        if (!isAdded()) return;
                        showMessages(result);
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tip is shown even when the page is already gone; only the empty view
                        // depends on the page still being added.
                        TipsUtils.showCenterTips(activity, msg);
                        if (!isAdded()) return;
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the list from scratch on each call, so repeated loads never duplicate rows; a null
     * array counts as empty and shows the empty view.
     */
    private void showMessages(JSONArray list) {
        messagesLayout.removeAllViews();
        int count = list == null ? 0 : list.length();
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        // Converts 12 dp to pixels: at density 2.0 this gives 24 px, and the int cast drops any
        // fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            JSONObject message = list.optJSONObject(i);
            TextView row = new TextView(context);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(0xFF333333);
            // optString gives "" and optLong gives 0 for a missing key, so an entry without a time
            // still renders, with the time formatted from 0.
            row.setText(message.optString("title") + "\n" + message.optString("content") + "\n"
                    + StringUtils.getDateTime(message.optLong("time")));
            messagesLayout.addView(row);
        }
    }

    /**
     * There is nothing to refresh from outside; messages change only through loadData.
     */
    @Override
    public void updateData() {
    }
}
