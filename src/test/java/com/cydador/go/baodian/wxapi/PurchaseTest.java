/*
 * Drives WXPayEntryActivity's purchase flow against a local AppServer rooted at the app's cache
 * directory; each test starts it before building the activity and stops it afterwards. Paying is
 * switched on by PayTask.setPaidForTest and always reset in a finally block, so a failing test
 * leaves later tests unpaid. Server requests go out as ContactWithService intents, which
 * NetTestSupport.runNextService runs one at a time. Results are read from the latest toast, the
 * tradeNo preference, the ReplyDialog fragment and ActivationChecker, which stays inactive in
 * every test.
 */
package com.cydador.go.baodian.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.cydador.go.baodian.content.controller.ActivationChecker;
import com.cydador.go.baodian.content.controller.PreferenceHolder;
import com.cydador.go.baodian.content.ui.PayConfirmDialog;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private AppServer server;
    private ActivityController<WXPayEntryActivity> controller;
    private WXPayEntryActivity activity;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer(RuntimeEnvironment.getApplication().getCacheDir());
        controller = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void alipayClickOrdersAndEndsUnpaid() {
        activity.findViewById(R.id.alipay).performClick();
        // With the default unpaid SDK result, the order request is run and the flow ends on the
        // failure toast, with no tradeNo key written.
        NetTestSupport.runNextService(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new PreferenceHolder(activity).prefs.getSharedPreferences("").contains("tradeNo"));
        assertFalse(new ActivationChecker(activity).isActivated());
    }

    /** A paid SDK result saves the order's trade number and shows the confirm dialog; the next tap reopens it. */
    @Test
    public void paidResultSavesTradeNoAndReopensConfirm() {
        PayTask.setPaidForTest(true);
        try {
            activity.findViewById(R.id.alipay).performClick();
            NetTestSupport.runNextService(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setPaidForTest(false);
        }
        // Defaulting to the empty string means a missing key fails the same isEmpty assertion as
        // an empty value.
        String tradeNo = new PreferenceHolder(activity).prefs.getSharedPreferences("").getString("tradeNo", "");
        assertFalse(tradeNo.isEmpty());
        PayConfirmDialog shown = (PayConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("ReplyDialog");
        // Dismissing and then idling removes the fragment, so the later lookup shows that the
        // second tap opened a confirm dialog again.
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.alipay).performClick();
        assertTrue("您已购买，等待服务器同步数据!".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ReplyDialog") instanceof PayConfirmDialog);
        assertFalse(new ActivationChecker(activity).isActivated());
    }

    /** A paid result that names no trade number saves none and opens no confirm dialog. */
    @Test
    public void paidResultWithoutTradeNoSavesNone() {
        PayTask.setPaidForTest(true);
        try {
            // startPay gets an order string without out_trade_no directly. No service run is
            // involved, so waitFor alone pumps the looper until the success toast.
            activity.startPay("subject=\"围棋\"&total_fee=\"1\"");
            NetTestSupport.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setPaidForTest(false);
        }
        // Passing null as the default means this passes only if the key is stored holding the
        // empty string, not if it is absent.
        assertEquals("", new PreferenceHolder(activity).prefs.getSharedPreferences("").getString("tradeNo", null));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ReplyDialog"));
    }

    /** Each request is answered 订单未支付: the first two are retried 3 s later, the third gives up. */
    @Test
    public void confirmRetriesThenFails() {
        // The dialog sends its confirm request after a 3 s delay, hence the idleFor before each
        // run. broadcasts() is read before each run, and the service runs until one more broadcast
        // counts its reply.
        PayConfirmDialog.newInstance("SI-1").show(activity.getSupportFragmentManager(), PayConfirmDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            int sent = NetTestSupport.broadcasts();
            NetTestSupport.runNextService(() -> NetTestSupport.broadcasts() > sent);
        }
        // After the third unpaid reply the dialog is gone, and no further request is started even
        // 20 s later.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付确认失败"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PayConfirmDialog.TAG));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** A paid order is confirmed; the login that follows reaches PayReceiver and is refused. */
    @Test
    public void confirmedPaymentLogsInAgainAndIsRefused() {
        // markPaid makes the server report SI-7 as paid, so the first confirm succeeds and the app
        // then starts a login service. The server refuses that login, so activation stays off.
        server.markPaid("SI-7");
        PayConfirmDialog.newInstance("SI-7").show(activity.getSupportFragmentManager(), PayConfirmDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        NetTestSupport.runNextService(() -> "支付确认成功!".equals(ShadowToast.getTextOfLatestToast()));
        Intent login = NetTestSupport.runNextService(() -> "授权服务不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("q用户登录IA".equals(login.getStringExtra("Cmd")));
        assertFalse(new ActivationChecker(activity).isActivated());
    }
}
