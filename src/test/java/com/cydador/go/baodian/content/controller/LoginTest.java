/*
 * Checks the login paths that end in activation. LoginSync with no reachable server shows a
 * network-error toast. When the test sends LoginSync a success reply through the Messenger in its
 * service intent, the app becomes activated and old stage-lock entries are removed. PayReceiver
 * handling the same reply as a broadcast activates directly.
 */
package com.cydador.go.baodian.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import cj.MessageParser;
import util.RequestBuilder;

import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.network.ContactWithService;
import com.cydador.go.baodian.network.NetTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The reply a licence server would send for a bought course; the stand-in never sends it. */
    private String ownSuccessReply(String course) {
        // Every test here passes the app's own name as the course.
        Map<String, String> item = Collections.singletonMap("Name", course);
        return RequestBuilder.getInstance().build("q用户登录IA成功", null, "l课程", Collections.singletonList(item));
    }

    @Test
    public void loginSyncUnreachableServerShowsNetworkError() {
        new LoginSync(app, new PreferenceHolder(app)).startLogin();
        // Waits until some toast has been shown, then checks that its text starts with the network
        // failure message.
        NetTestSupport.runNextService(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
    }

    @Test
    public void loginSyncSuccessWritesTheCourseKey() throws Exception {
        // A stale entry is written first, so the test can see that a successful login removes it.
        new PreferenceHolder(app).prefs.getStageLockPrefs("").edit().putString("旧课程", "x").commit();
        new LoginSync(app, new PreferenceHolder(app)).startLogin();
        // The test plays the service's part: it reads the command and the reply Messenger from the
        // intent LoginSync started and sends MSG_SUCCESS itself.
        Intent request = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
        assertEquals("q用户登录IA", request.getStringExtra("Cmd"));
        Messenger replyTo = request.getParcelableExtra("Handler");

        replyTo.send(Message.obtain(null, ContactWithService.MSG_SUCCESS,
                MessageParser.getInstance().parse(ownSuccessReply(app.getString(R.string.app_name)))));
        // Activation is waited for rather than asserted once, right after send.
        NetTestSupport.waitFor(() -> new ActivationChecker(app).isActivated());
        assertFalse(new PreferenceHolder(app).prefs.getStageLockPrefs("").contains("旧课程"));
    }

    /** The refusal reaching PayReceiver through the service is in PurchaseTest. */
    @Test
    public void payReceiverSuccessWritesTheCourseKey() {
        // The app starts unactivated, so the later assertion shows that the receiver caused the
        // change.
        assertFalse(new ActivationChecker(app).isActivated());
        new PayReceiver().onReceive(app, new Intent(PayReceiver.ACTION_IA_LOGIN)
                .putExtra("Msg", ownSuccessReply(app.getString(R.string.app_name))));
        assertTrue(new ActivationChecker(app).isActivated());
    }
}
