/*
 * Drives the account login screen: onCreate fills the account field and wires the buttons to
 * checkInput, login, quickPlay and startThirdPartyLogin. Each request goes through AccountApi with
 * a callback whose result is moved to the UI thread before it touches views or finishes. Only
 * login disables its button while a request runs. Every path that hands over to another activity
 * finishes this one.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.CommonUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkPrefs;
import com.lorretra.xysdk.utils.StringUtils;

import org.json.JSONObject;

import signin.SignInService;

/**
 * 账号登录: account and password sent to the server. A missing field or a refusal is shown in
 * the tips line; success remembers the account, reports the login (200) and closes. Register,
 * quick play (a guest account from the server) and the QQ / WeChat sign-in hand over to their
 * own activities.
 */
public class LoginDialog extends Activity {
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView tipsText;
    private View loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(this, "xy_activity_login"));
        SdkConfig.activity = this;
        accountEdit = (EditText) findViewById(ResourceUtils.getWidgetId(this, "et_account"));
        passwordEdit = (EditText) findViewById(ResourceUtils.getWidgetId(this, "et_password"));
        tipsText = (TextView) findViewById(ResourceUtils.getWidgetId(this, "tv_tips"));
        loginButton = findViewById(ResourceUtils.getWidgetId(this, "btn_login"));
        // The field starts with the last account kept in SdkPrefs.
        accountEdit.setText(SdkPrefs.getLastAccount());

        findViewById(ResourceUtils.getWidgetId(this, "btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(ResourceUtils.getWidgetId(this, "btn_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register needs both fields filled, like a login; the typed account (trimmed) and
                // password go to BindPhoneActivity.
                if (!checkInput()) return;
                Intent intent = new Intent(LoginDialog.this, BindPhoneActivity.class);
                intent.putExtra("action", "Register");
                intent.putExtra("user_name", accountEdit.getText().toString().trim());
                intent.putExtra("password", passwordEdit.getText().toString());
                intent.putExtra("parent", "login");
                startActivity(intent);
                finish();
            }
        });
        findViewById(ResourceUtils.getWidgetId(this, "btn_quick_play")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPlay();
            }
        });
        findViewById(ResourceUtils.getWidgetId(this, "btn_login_qq")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThirdPartyLogin(SdkPrefs.LOGIN_TYPE_QQ);
            }
        });
        findViewById(ResourceUtils.getWidgetId(this, "btn_login_wx")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThirdPartyLogin(SdkPrefs.LOGIN_TYPE_WX);
            }
        });
    }

    /**
     * Shows the reason and returns false when the account or the password is empty.
     */
    private boolean checkInput() {
        // The account is trimmed, so "   " counts as empty; the password is not trimmed, so a
        // password of spaces passes and is sent as typed.
        if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
            tipsText.setText(StringUtils.getString(this, "xy_page_hint_account"));
            return false;
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            tipsText.setText(StringUtils.getString(this, "xy_page_hint_password"));
            return false;
        }
        return true;
    }

    private void login() {
        if (!checkInput()) return;
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        // Clears an older message. The button stays disabled until a failure re-enables it, since
        // success finishes the activity.
        tipsText.setText("");
        loginButton.setEnabled(false);
        AccountApi.login(account, password, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The callback may arrive on a background thread, and views and finish() are used
                // from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The account is kept together with CommonUtils.get32MD5Str of the
                        // password, not with the typed password itself.
                        SdkPrefs.setAccountOrder(account, CommonUtils.get32MD5Str(password));
                        SdkConfig.onLoginCallback(200);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.setEnabled(true);
                        tipsText.setText(msg);
                    }
                });
            }
        });
    }

    /**
     * The server makes a guest account and logs it in; QuickPlayActivity shows it.
     */
    private void quickPlay() {
        tipsText.setText("");
        // The button is not disabled here, so each tap sends another guest request.
        AccountApi.guestLogin(new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LoginDialog.this, QuickPlayActivity.class);
                        // The whole answer is passed on as a string, because QuickPlayActivity
                        // reads the guest password from it.
                        intent.putExtra("json", result.toString());
                        intent.putExtra("parent", "login");
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipsText.setText(msg);
                    }
                });
            }
        });
    }

    /**
     * With the token and open id of the QQ / WeChat sign-in the server logs a known open id in;
     * when it wants a phone first, the login continues in BindPhoneActivity (action "login").
     */
    private void startThirdPartyLogin(final String loginType) {
        // Index 0 is stored as the token and index 1 as the open id. Null means there has been no
        // sign-in yet, and no request is sent.
        String[] signIn = SignInService.getSignIn(loginType);
        if (signIn == null) {
            tipsText.setText("请先登录QQ或微信");
            return;
        }
        // Both values are saved before the request, which receives only the login type.
        SdkPrefs.setThirdPartyToken(loginType, signIn[0]);
        SdkPrefs.setThirdPartyOpenId(loginType, signIn[1]);
        AccountApi.thirdPartyLogin(loginType, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkConfig.onLoginCallback(200);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 12 is the case that continues in BindPhoneActivity. Any other code
                        // shows the server's message and keeps this page open.
                        if (code == 12) {
                            startBindPhoneLogin(loginType);
                        } else {
                            tipsText.setText(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the login type goes along; the token and open id are the ones saved in SdkPrefs.
     */
    private void startBindPhoneLogin(String loginType) {
        Intent intent = new Intent(LoginDialog.this, BindPhoneActivity.class);
        intent.putExtra("action", "login");
        intent.putExtra("login_type", loginType);
        intent.putExtra("parent", "login");
        startActivity(intent);
        finish();
    }
}
