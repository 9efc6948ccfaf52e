/*
 * Runs the real-name verification step of login inside a fragment host: onCreate puts an
 * AuthFragment in the container and listens to it, and a hidden page or a back press both end in
 * onFragmentHide, which reads the fragment's verified flag once and closes.
 */
package com.lorretra.xysdk.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.dialog.AuthFragment;
import com.lorretra.xysdk.dialog.PagedFragment;
import com.lorretra.xysdk.listener.FragmentChangeListener;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Real-name verification during the login: shows AuthFragment. When the page hides after a
 * successful submission the login is reported (SdkConfig.onLoginCallback(200)); either way the
 * activity finishes.
 */
public class IDActivity extends FragmentActivity implements FragmentChangeListener {
    private AuthFragment authFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(this, "xy_activity_sdk"));
        // Stores this activity in a static field that the other SDK pages also overwrite in their
        // onCreate.
        SdkConfig.activity = this;
        authFragment = new AuthFragment();
        // The listener is set before the commit, so the fragment can report its hide to this
        // activity.
        authFragment.setFragmentChangeListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getWidgetId(this, "xy_sdk_container"), authFragment)
                .commit();
    }

    @Override
    public void onFragmentShow(PagedFragment fragment) {
    }

    @Override
    public void onFragmentHide(PagedFragment fragment) {
        // The flag is read at hide time, so a back press after a successful submission still
        // reports the login.
        if (authFragment.isVerified()) {
            SdkConfig.onLoginCallback(200);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        onFragmentHide(authFragment);
    }
}
