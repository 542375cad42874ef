/*
 * Starts an AppServer on its default port serving stubs/www and builds MainActivity. It then runs
 * 30 rounds of draining the main looper, running any service the app asked for and sleeping 100
 * ms, about three seconds in all. Afterwards it draws the main window and each shown dialog to PNG
 * files and prints the last toast, if any. The server is stopped in finally even when a step
 * throws.
 */
package com.cydador.go.baodian;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cydador.go.baodian.content.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches
 * MainActivity, lets the start-up run (update check, login) and saves a PNG of each screen it
 * shows under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The screens system property overrides the output folder.
     */
    private final File dir = new File(System.getProperty("screens", "target/screens"));

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(AppServer.DEFAULT_PORT, new File("stubs/www"));
        try {
            FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Under Robolectric startService only records the intent: run it as the system would.
                Intent started = shadowOf(main.getApplication()).getNextStartedService();
                // One started service is run per round, so a service started during a round waits
                // for the next one.
                if (started != null)
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Service.class), started).create().startCommand(0, 0);
                Thread.sleep(100);
            }
            dir.mkdirs();
            save(main.getWindow().getDecorView(), "main");
            // Only dialog fragments that have a dialog are saved, each named after its fragment
            // tag.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (dialog != null) save(dialog.getWindow().getDecorView(), "main-" + f.getTag());
            }
            if (ShadowToast.getLatestToast() != null)
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    private void save(View view, String name) throws Exception {
        View root = view.getRootView();
        // A window not yet laid out reports width 0, so the size falls back to 1080 by 1920.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        // Measuring and laying out at exactly that size gives the view tree the bitmap's size
        // before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
