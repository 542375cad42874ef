/*
 * Helpers that start an AppServer on the port of R.string.server_url, run ContactWithService jobs
 * the app has queued, and pump the main looper until a condition holds. runNextService needs the
 * app to have started a service already, because it takes the next started intent. It builds the
 * service from that intent and lets it run under waitFor. It then destroys the service and returns
 * the intent so callers can inspect the request.
 */
package com.cydador.go.baodian.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydador.go.baodian.jichu.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import standin.AppServer;

/** Runs the app's server jobs against the stand-in server, on the port that R.string.server_url names. */
public final class NetTestSupport {
    private NetTestSupport() {
    }

    public static AppServer startServer(File dir) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Only the port is taken from the URL, so the server listens wherever the app's own
        // requests are sent.
        return AppServer.start(URI.create(app.getString(R.string.server_url)).getPort(), dir);
    }

    /** Runs the next started ContactWithService intent as the system would, until done holds. */
    public static Intent runNextService(BooleanSupplier done) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<ContactWithService> service =
                Robolectric.buildService(ContactWithService.class, intent).create().startCommand(0, 0);
        waitFor(done);
        service.destroy();
        return intent;
    }

    /** Runs the main looper until done holds, at most 20 s. */
    public static void waitFor(BooleanSupplier done) {
        // 800 rounds with a 25 ms sleep make the 20 s bound. Each round idles the main looper
        // first, so results posted from background threads are delivered before the condition is
        // tested again.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle and the assertion run whichever way the loop ended, so a condition still
        // false after the limit fails here instead of letting the test go on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Number of broadcasts the app has sent so far; the service's package-wide copy of a reply counts. */
    public static int broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }
}
