/*
 * Drives MainActivity's startup version check against a local AppServer that serves a
 * VersionInfo.xml written into a temporary folder. serveVersion must run before startMain, because
 * the server has to be listening when the activity's check task starts. startMain then blocks on
 * that task before any assertion, so dialogs and toasts are in place when they are read. The After
 * hook stops whatever server a test started. The test that starts none relies on nothing listening
 * on the configured port.
 */
package com.cydador.go.baodian.content.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.network.NetTestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.AppServer;

/** The start screen's update check (and its login) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void serveVersion(int version, boolean important) throws Exception {
        // The server is rooted at the temporary folder, so a file in its jichu subfolder is served
        // under the jichu path.
        File file = new File(dir.newFolder("jichu"), "VersionInfo.xml");
        Files.write(file.toPath(), ("<update><version>" + version + "</version><apk>http://127.0.0.1/jichu.apk</apk>"
                + "<info>新版本</info><important>" + important + "</important></update>").getBytes(StandardCharsets.UTF_8));
        server = NetTestSupport.startServer(dir.getRoot());
    }

    /** Starts the screen and waits for its version check to finish. */
    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // versionCheckTask is a private field read by name, so renaming it in MainActivity breaks
        // this helper. Waiting for FINISHED, rather than idling once, lets the task's background
        // fetch complete before the dialog or toast is checked.
        AsyncTask<?, ?, ?> check = ReflectionHelpers.getField(activity, "versionCheckTask");
        NetTestSupport.waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED);
        return activity;
    }

    @Test
    public void newerForcedVersionOpensUpdateDialogWithoutLater() throws Exception {
        // Version 4 is above the version the next test treats as current (3), so a dialog must
        // appear. important=true leaves the dialog's negative button disabled, so the update
        // cannot be put off.
        serveVersion(4, true);
        MainActivity activity = startMain();
        UpdateDialog dialog = (UpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("Update");
        assertNotNull(dialog);
        assertFalse(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
    }

    @Test
    public void sameVersionShowsNothingAndLoginIsRefused() throws Exception {
        // With no update offered, the screen goes on to log in. runNextService runs that queued
        // service job until the refusal toast appears, so the login reply is part of this check
        // too.
        serveVersion(3, false);
        MainActivity activity = startMain();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Update"));
        assertNull(ShadowToast.getTextOfLatestToast());
        NetTestSupport.runNextService(() -> "授权服务不可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableServerToastsUpdateFailed() {
        // No serveVersion call here, so no server listens on the configured port and the check
        // must end in the update_failed toast with no dialog.
        MainActivity activity = startMain();
        assertEquals(activity.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Update"));
    }
}
