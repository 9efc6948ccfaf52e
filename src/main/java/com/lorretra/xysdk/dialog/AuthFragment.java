/*
 * Checks the trimmed name and ID number are non-empty, then sends them with
 * AccountApi.submitRealName while the submit button is disabled. The callback posts back to the UI
 * thread through the activity captured at submit time. Success sets verified and asks
 * fragmentChangeListener to hide the page. Failure re-enables the button and shows the server
 * message in resultText.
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
import com.lorretra.xysdk.utils.TipsUtils;

import org.json.JSONObject;

/**
 * 实名认证: the real name and ID number go to the server. A refusal is shown below the button;
 * success shows a tip and hides the page (the host can ask isVerified()).
 */
public class AuthFragment extends PagedFragment {
    private EditText nameEdit;
    private EditText idNumberEdit;
    private TextView resultText;
    private View backButton;
    private View submitButton;
    /**
     * Only ever goes from false to true, in the success callback; nothing in this class resets it.
     */
    private boolean verified = false;

    public boolean isVerified() {
        return verified;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_auth");
    }

    @Override
    protected String logTag() {
        return AuthFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        nameEdit = (EditText) rootView.findViewById(ResourceUtils.getWidgetId(context, "et_real_name"));
        idNumberEdit = (EditText) rootView.findViewById(ResourceUtils.getWidgetId(context, "et_id_number"));
        submitButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_submit"));
        resultText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_result"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(AuthFragment.this);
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
        // Trimmed, so a name of only spaces counts as empty and stops at the first check.
        String name = nameEdit.getText().toString().trim();
        String idNumber = idNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            resultText.setText(StringUtils.getString(context, "xy_page_hint_real_name"));
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            resultText.setText(StringUtils.getString(context, "xy_page_hint_id_number"));
            return;
        }
        // Disabled before the request so a second tap cannot send twice; only the failure path
        // turns it back on, since success hides the page.
        submitButton.setEnabled(false);
        // Captured now because getActivity() returns null once the fragment is detached, and the
        // callback may arrive after that.
        final Activity activity = getActivity();
        AccountApi.submitRealName(name, idNumber, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the isAdded check, so the host still sees isVerified() true
                        // and the tip still shows even if the page was left while the request ran.
                        verified = true;
                        TipsUtils.showCenterTipsById(activity, "xy_page_auth_success");
                        if (!isAdded()) return;
                        fragmentChangeListener.onFragmentHide(AuthFragment.this);
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After detach the views belong to a dropped layout, so nothing is
                        // touched.
                        if (!isAdded()) return;
                        submitButton.setEnabled(true);
                        resultText.setText(msg);
                    }
                });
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
