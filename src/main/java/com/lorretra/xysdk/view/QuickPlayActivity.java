/*
 * Shows a freshly created guest account before entering the game: onCreate takes the guest
 * password from the JSON it is given and the account name from SdkConfig. One button stores the
 * account and reports the login. The other passes the same JSON on to phone binding. Every button
 * finishes this activity.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.CommonUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkPrefs;
import com.lorretra.xysdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速游戏: shows the guest account LoginDialog logged in and its password (extra "json" = the
 * login answer, with "password"); "进入游戏" remembers the account and reports the login, "绑定手机"
 * opens BindPhoneActivity (action "Demo"), which comes back here on back.
 */
public class QuickPlayActivity extends Activity {
    private String password;
    private String loginJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(this, "xy_activity_quick_play"));
        SdkConfig.activity = this;
        // Kept as a string so the bind button can forward it unchanged.
        loginJson = getIntent().getStringExtra("json");
        try {
            // optString gives "" when the answer has no "password" key.
            password = new JSONObject(loginJson).optString("password");
        } catch (JSONException e) {
            // Unparseable JSON leaves an empty password, which is then both shown and stored.
            password = "";
        }

        TextView accountText = (TextView) findViewById(ResourceUtils.getWidgetId(this, "tv_account"));
        TextView passwordText = (TextView) findViewById(ResourceUtils.getWidgetId(this, "tv_password"));
        // The name comes from SdkConfig.accountName rather than from the JSON.
        accountText.setText(String.format(StringUtils.getString(this, "xy_page_account_label"), SdkConfig.accountName));
        passwordText.setText(String.format(StringUtils.getString(this, "xy_page_password_label"), password));

        findViewById(ResourceUtils.getWidgetId(this, "btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(ResourceUtils.getWidgetId(this, "btn_enter_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored the same way as a password login: the account with
                // CommonUtils.get32MD5Str of the password.
                SdkPrefs.setAccountOrder(SdkConfig.accountName, CommonUtils.get32MD5Str(password));
                SdkConfig.onLoginCallback(200);
                finish();
            }
        });
        findViewById(ResourceUtils.getWidgetId(this, "btn_bind_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuickPlayActivity.this, BindPhoneActivity.class);
                intent.putExtra("action", "Demo");
                intent.putExtra("json", loginJson);
                // "quickplay" as parent tells BindPhoneActivity which page it was opened from.
                intent.putExtra("parent", "quickplay");
                startActivity(intent);
                finish();
            }
        });
    }
}
