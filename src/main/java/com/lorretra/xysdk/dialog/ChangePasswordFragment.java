/*
 * Sends the old and the new password, taken as typed, to AccountApi.changePassword with the submit
 * button disabled meanwhile. Both outcomes go through showResult, which re-enables the button and
 * writes the text into resultText on the UI thread. The page stays open after success; only the
 * back button hides it.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;

import org.json.JSONObject;

/**
 * 修改密码: the old and the new password go to the server; the answer is shown below the button.
 */
public class ChangePasswordFragment extends PagedFragment {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private TextView resultText;
    private View backButton;
    private View submitButton;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_change_password");
    }

    @Override
    protected String logTag() {
        return ChangePasswordFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        oldPasswordEdit = (EditText) rootView.findViewById(ResourceUtils.getWidgetId(context, "et_old_password"));
        newPasswordEdit = (EditText) rootView.findViewById(ResourceUtils.getWidgetId(context, "et_new_password"));
        submitButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_submit"));
        resultText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_result"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(ChangePasswordFragment.this);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Not trimmed: spaces count as password characters, so a field holding only " " passes the
        // empty check.
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            resultText.setText(StringUtils.getString(context, "xy_page_hint_old_password"));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            resultText.setText(StringUtils.getString(context, "xy_page_hint_new_password"));
            return;
        }
        // Stays disabled until showResult runs for either outcome, so a second request cannot
        // start meanwhile.
        submitButton.setEnabled(false);
        // Captured now because getActivity() returns null after detach, and the callback may
        // arrive later.
        final Activity activity = getActivity();
        AccountApi.changePassword(oldPassword, newPassword, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                showResult(activity, StringUtils.getString(activity, "xy_page_change_password_success"));
            }

            @Override
            public void onFailure(int code, String msg) {
                showResult(activity, msg);
            }
        });
    }

    /**
     * Shared by success and failure; it is posted to the UI thread because it touches views.
     */
    private void showResult(Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the page has left, the text and button are skipped; a newly created view
                // starts with its own button.
                if (!isAdded()) return;
                submitButton.setEnabled(true);
                resultText.setText(text);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
    }
}
