package com.lorretra.xysdk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.dialog.PagedFragment;
import com.lorretra.xysdk.dialog.PayFragment2;
import com.lorretra.xysdk.dialog.UserCenterFragment;
import com.lorretra.xysdk.listener.FragmentChangeListener;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Hosts the SDK pages in one container. Extras: "page" ("user_center" or "pay") picks the first
 * page, "link" is passed to the user center (a child page to open at once). Every page shown
 * later is added on top of the current one, which is hidden, not replaced: its view and state
 * stay (the user center would otherwise run its setup and its "link" again, and the payment page
 * would add its pay modes twice). Each show is a back stack entry; hiding a page pops it and
 * tells the page below to refresh (updateData). Hiding the last page finishes the activity.
 */
public class SdkDialog extends FragmentActivity implements FragmentChangeListener {
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(this, "xy_activity_sdk"));
        containerId = ResourceUtils.getWidgetId(this, "xy_sdk_container");
        SdkConfig.activity = this;

        PagedFragment page;
        // A missing or any other "page" value opens the user center.
        if ("pay".equals(getIntent().getStringExtra("page"))) {
            page = PayFragment2.newInstance();
        } else {
            page = new UserCenterFragment();
            Bundle args = new Bundle();
            // Null when the intent has no "link".
            args.putString("link", getIntent().getStringExtra("link"));
            page.setArguments(args);
        }
        page.setFragmentChangeListener(this);
        // The first page is not on the back stack: hiding it finishes the activity.
        getSupportFragmentManager().beginTransaction().add(containerId, page).commit();
    }

    @Override
    public void onFragmentShow(PagedFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The page being covered is hidden, not removed, so its view and state stay for when it
        // comes back.
        Fragment current = fm.findFragmentById(containerId);
        if (current != null) {
            transaction.hide(current);
        }
        // The hide and the add are one back stack entry, so popping it removes the new page and
        // shows the hidden one again.
        transaction.add(containerId, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onFragmentHide(PagedFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // No entries means the first page is on top; hiding it finishes the activity.
        if (fm.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // Popped immediately, so the lookup below finds the page underneath and not the one just
        // popped.
        fm.popBackStackImmediate();
        Fragment current = fm.findFragmentById(containerId);
        // Whichever page asked, the top page is the one popped, and the page now on top is
        // refreshed.
        if (current instanceof PagedFragment) {
            ((PagedFragment) current).updateData();
        }
    }

    @Override
    public void onBackPressed() {
        // Back hides the top page the same way the page would hide itself.
        Fragment current = getSupportFragmentManager().findFragmentById(containerId);
        if (current instanceof PagedFragment) {
            onFragmentHide((PagedFragment) current);
        } else {
            finish();
        }
    }
}
