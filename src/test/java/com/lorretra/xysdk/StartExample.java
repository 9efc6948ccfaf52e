/*
 * Each SDK call in the flow makes the SDK start an activity from the bare game activity. `open`
 * turns the next intent the game started into a real activity, and `until` drives it. The server's
 * address from `baseUrl()` goes to `XYSDK.init`, so every later request reaches this server, which
 * is stopped at the end.
 */
package com.lorretra.xysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lorretra.xysdk.server.StubServer;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.SdkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The game's part, run under Robolectric (README "Start"): starts the server stand-in, initialises
 * the SDK, logs in through the login page, opens the user center and the payment page for a
 * product, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // `init` comes before login, user center and pay, so those calls run with this app id,
        // secret and server address.
        XYSDK.init(game, StubServer.APP_ID, StubServer.APP_SECRET, "example", server.baseUrl());

        XYSDK.login(game, code -> System.out.println("login callback: " + code));
        // This must follow the `XYSDK` call that started the activity, because `open` takes
        // whatever intent the game started most recently.
        Activity login = open(game, LoginDialog.class);
        ((TextView) login.findViewById(R.id.et_account)).setText("xydemo01");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login page finishes itself once the server has answered the login, so a finishing
        // page means the account is signed in.
        until(login::isFinishing);

        XYSDK.showUserCenter(game, null);
        Activity center = open(game, SdkDialog.class);
        // The phone field stays empty until the user-info request answers, so a non-empty value
        // shows the page has its data.
        until(() -> !text(center, R.id.tv_phone).isEmpty());
        System.out.println("user center: phone " + text(center, R.id.tv_phone) + ", name " + text(center, R.id.tv_user_name)
                + ", " + text(center, R.id.tv_vip));

        PaymentInfo info = new PaymentInfo();
        info.setProductName("680元宝");
        info.setAmount(6800);
        info.setRoleId("1001");
        info.setRoleName("星云子");
        info.setServerId("1");
        info.setServerName("一区");
        XYSDK.pay(game, info, status -> System.out.println("pay status: " + status));
        Activity pay = open(game, SdkDialog.class);
        // The rebate row becomes visible only after the payment page has loaded its figures, so
        // the printout below shows real values.
        until(() -> pay.findViewById(R.id.ll_internal_rebate).isShown());
        System.out.println("payment page: product " + text(pay, R.id.tv_product_name) + ", to pay " + text(pay, R.id.tv_pay_value)
                + " (" + text(pay, R.id.tv_rebate) + "), balance " + text(pay, R.id.tv_amount));
        server.stop();
    }

    /** Creates the activity the SDK started from the game. */
    static Activity open(Activity game, Class<? extends Activity> type) {
        // `getNextStartedActivity` removes the intent it returns, so two calls in a row open two
        // different started activities, in the order they were started.
        return Robolectric.buildActivity(type, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while the SDK's requests run on their threads. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms each, about ten seconds. Each round runs the main-thread
        // work that the SDK's background replies have posted, then sleeps so those threads can
        // progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a success on the last round is not
        // reported as a timeout.
        if (!done.getAsBoolean()) {
            throw new IllegalStateException("the SDK did not answer");
        }
        // One more idle runs anything posted alongside the change that met the condition, so the
        // caller reads views that are fully updated.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
