/*
 * Tests the user center page hosted by SdkDialog: header binding, failure handling, logout, the
 * banner carousel, and the links and entries that open other pages. The static helpers open,
 * controller and top build the dialog on the user center with an optional link extra and return
 * whatever fragment is in its container. Other test classes reuse these helpers. The tests read
 * fragment fields directly and wait on them, since the header and banners fill in only after the
 * server answers. Some tests change the server (expired tokens, stopped, banners cleared or a
 * request held) to reach the failure and late-answer paths.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.view.SdkDialog;
import com.lorretra.xysdk.view.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class UserCenterFragmentTest extends SdkTestBase {

    static SdkDialog open(String link) {
        // Returns the activity right after setup. The fragment's requests may still be running.
        return controller(link).get();
    }

    static ActivityController<SdkDialog> controller(String link) {
        return Robolectric.buildActivity(SdkDialog.class, new Intent(RuntimeEnvironment.getApplication(), SdkDialog.class)
                .putExtra("page", "user_center").putExtra("link", link)).setup();
    }

    static Object top(SdkDialog a) {
        // Returns the fragment currently in the dialog's container; callers cast it.
        return a.getSupportFragmentManager().findFragmentById(R.id.xy_sdk_container);
    }

    /** Opens the user center of the seeded demo account and waits for the header. */
    UserCenterFragment openBound() {
        login("13800138000", "123456");
        UserCenterFragment f = (UserCenterFragment) top(open(null));
        // The phone is shown with its middle four digits masked.
        waitFor(() -> "138****8000".equals(f.phoneText.getText().toString()));
        return f;
    }

    @Test
    public void headerIsFetchedThenBound() {
        login("13800138000", "123456");
        // Clearing the cached phone checks that the header takes the phone from the server's
        // answer. With payEnabled false, the pay entry is hidden.
        SdkConfig.phone = null;
        SdkConfig.payEnabled = false;
        UserCenterFragment f = (UserCenterFragment) top(open(null));
        waitFor(() -> "138****8000".equals(f.phoneText.getText().toString()));
        assertEquals("xydemo01", f.userNameText.getText().toString());
        assertEquals("VIP5", f.vipText.getText().toString());
        assertEquals(View.GONE, f.payView.getVisibility());

        // The fourth argument is the VIP level, which this account shows as VIP6. With no phone,
        // the header shows the unbound text.
        server.addAccount("ucnophone", "123456", null, 6, 0);
        login("ucnophone", "123456");
        UserCenterFragment noPhone = (UserCenterFragment) top(open(null));
        waitFor(() -> "ucnophone".equals(noPhone.userNameText.getText().toString()));
        assertEquals("VIP6", noPhone.vipText.getText().toString());
        assertEquals("未绑定手机", noPhone.phoneText.getText().toString());
    }

    @Test
    public void headerFailuresLogOutOnCode4ElseToast() {
        login("13800138000", "123456");
        int[] code = {0};
        SdkConfig.loginCallback = c -> code[0] = c;
        // With expired tokens the account request is refused. The page then logs the user out and
        // reports LOGOUT through the login callback.
        server.expireTokens();
        open(null);
        waitFor(() -> code[0] == XYSDK.LOGOUT);
        assertFalse(XYSDK.checkLoginStatus());

        // With the server stopped, the request fails at the network level and the page only shows
        // a toast.
        server.stop();
        open(null);
        waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutAsksThenClearsLoginAndCloses() {
        UserCenterFragment f = openBound();
        f.logoutView.performClick();
        CommonEnsureDialog dialog = (CommonEnsureDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录", dialog.getContentView().getText().toString());
        // Confirming clears the login state at once and finishes the dialog, before any looper
        // idling.
        dialog.getEnsureBtn().performClick();
        assertFalse(XYSDK.checkLoginStatus());
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void bannersScrollOnceEveryTenSecondsAndRouteClicks() {
        UserCenterFragment f = openBound();
        // The server returns two banners, and the indicator dots mirror them with the first one
        // active at the start.
        waitFor(() -> f.bannerScrollView.getChildCount() == 2);
        assertTrue(f.directorLayout.getChildAt(0).isActivated());
        // Ten seconds of main-looper time move the carousel one step, and the active dot moves
        // with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, f.bannerScrollView.getCurrentItem());
        assertTrue(f.directorLayout.getChildAt(1).isActivated());
        assertFalse(f.directorLayout.getChildAt(0).isActivated());

        // The second banner opens its address in WebActivity, started through the application. The
        // first banner opens the event detail page inside the dialog.
        f.bannerScrollView.getChildAt(1).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/event?id=1", web.getStringExtra("url"));
        f.bannerScrollView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top((SdkDialog) f.getActivity()) instanceof EventDetailFragment);
    }

    @Test
    public void reboundBannerShowsOnlyItsOwnImage() {
        UserCenterFragment f = openBound();
        waitFor(() -> f.bannerScrollView.getChildCount() == 2);
        RecyclerView.ViewHolder holder = f.bannerScrollView.getChildViewHolder(f.bannerScrollView.getChildAt(0));
        ImageView image = holder.itemView.findViewById(R.id.iv_bg);
        ImageView other = f.bannerScrollView.getChildAt(1).findViewById(R.id.iv_bg);
        // both first loads done: a load of an address still loading elsewhere is cancelled
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && other.getDrawable() instanceof BitmapDrawable);
        // Kept to tell the first binding's image apart from the second's.
        Drawable first = image.getDrawable();
        // the row shows the second banner while the first banner's image is still on its way
        CountDownLatch hold = server.hold("banner_monthlycard.png");
        f.bannerAdapter.onBindViewHolder(holder, 0);
        shadowOf(Looper.getMainLooper()).idle();
        f.bannerAdapter.onBindViewHolder(holder, 1);
        // The second banner's image arrives while the first is still held.
        waitFor(() -> image.getDrawable() != first);
        Drawable second = image.getDrawable();
        release(hold);
        // Releasing the held image must not replace the second one: the row keeps the image its
        // latest binding asked for.
        assertSame(second, image.getDrawable());
    }

    @Test
    public void closedPageStopsScrollingAndIgnoresLateAnswers() {
        login("13800138000", "123456");
        ActivityController<SdkDialog> c = controller(null);
        UserCenterFragment f = (UserCenterFragment) top(c.get());
        waitFor(() -> f.bannerScrollView.getChildCount() == 2);
        // Destroying the dialog must stop the carousel timer, so ten seconds later the position is
        // still 0.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, f.bannerScrollView.getCurrentItem());

        // the account, the banners, then a refused account answer after the page has closed
        AccountHelper.setNeedUpdateAccount(true);
        // Each round holds one request, closes a fresh dialog while that request is pending, then
        // releases it. release is expected to return null each time, and the action's name labels
        // any failure.
        String[] actions = {"getaccountinfo", "homebanner", "getaccountinfo"};
        for (int i = 0; i < actions.length; i++) {
            if (i == 2) {
                // Set again before the third round, as it was before the first, so that round also
                // requests the account, this time answered with a refusal.
                AccountHelper.setNeedUpdateAccount(true);
                server.expireTokens();
            }
            CountDownLatch hold = server.hold(actions[i]);
            controller(null).pause().stop().destroy();
            assertNull(actions[i], release(hold));
        }
    }

    @Test
    public void noBannersShowsNoEventViewAndFailureHidesCarousel() {
        server.clearBanners();
        UserCenterFragment f = openBound();
        // With no banners, the empty-event view shows and the carousel container is hidden.
        waitFor(() -> f.noEventView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.bannerContainer.getVisibility());

        server.expireTokens();
        UserCenterFragment failed = (UserCenterFragment) top(open(null));
        // When the banner request fails because the tokens have expired, the carousel itself is
        // hidden.
        waitFor(() -> failed.bannerScrollView.getVisibility() == View.GONE);
    }

    @Test
    public void linksAndEntriesOpenTheirPages() {
        UserCenterFragment f = openBound();
        // Each link string, taken exactly as written, must open the class at the same index in
        // linked on top of a fresh dialog.
        String[] links = {"coupons Fragment", "EVENT gift Fragment", "MSG Fragment", "EVENT Fragment", "VIP Fragment",
                "EVENT monthlyCard Fragment"};
        Class<?>[] linked = {CouponListFragment.class, GiftFragment.class, MessageFragment.class, EventFragment.class,
                VipFragment.class, EventDetailFragment.class};
        for (int i = 0; i < links.length; i++) {
            SdkDialog a = open(links[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(links[i], linked[i].isInstance(top(a)));
        }
        // The entries are all clicked on the first dialog in turn. Each click replaces the top
        // fragment, which is checked after the looper has run.
        View[] entries = {f.payView, f.billView, f.changePhoneView, f.changePwdView, f.authView};
        Class<?>[] pages = {PayFragment.class, BillFragment.class, ChangePhoneFragment.class,
                ChangePasswordFragment.class, AuthFragment.class};
        for (int i = 0; i < entries.length; i++) {
            entries[i].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pages[i].isInstance(top((SdkDialog) f.getActivity())));
        }
        // The download entry opens a popup window rather than a page.
        f.downloadView.performClick();
        assertTrue(f.morePopupWindow.isShowing());
    }
}
