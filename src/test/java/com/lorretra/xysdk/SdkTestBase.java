package com.lorretra.xysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.server.StubServer;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import signin.SignInService;

/** Starts the server stand-in and points the SDK at it, as a game's init does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() gives the address to init.
        server = StubServer.start(0);
        // Each test resets the static state that SdkConfig, SignInService and PaymentActivity keep
        // across tests in the same process.
        SdkConfig.logout();
        SdkConfig.loginCallback = null;
        SdkConfig.payEnabled = true;
        SignInService.signIn(null, null);
        PaymentActivity.nextResult = "cancel";
        // Init comes last, after the server is up and the statics are reset.
        XYSDK.init(RuntimeEnvironment.getApplication(), StubServer.APP_ID, StubServer.APP_SECRET, "test", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; requests run on background threads. */
    protected void waitFor(BooleanSupplier condition) {
        // A 10 s limit; a condition still false after it fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper, such as the runOnUiThread callbacks from
            // request threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass after the condition holds, for tasks posted at the same moment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the held requests answer, runs the main looper for half a second; returns what a thread threw meanwhile. */
    protected Throwable release(CountDownLatch hold) {
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches uncaught exceptions from any thread; only the last one is kept. The previous
        // handler is restored after the wait.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        hold.countDown();
        long end = System.currentTimeMillis() + 500;
        // The condition is only the clock, so this just runs the looper for half a second.
        waitFor(() -> System.currentTimeMillis() > end);
        Thread.setDefaultUncaughtExceptionHandler(before);
        return thrown[0];
    }

    /** Logs in through the API (the login page's own test goes through LoginDialog). */
    protected void login(String account, String password) {
        final boolean[] done = new boolean[1];
        AccountApi.login(account, password, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Only success ends the wait; a failed login ends in the 10 s timeout.
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }
}
