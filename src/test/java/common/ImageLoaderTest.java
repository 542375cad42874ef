/*
 * Exercises ImageLoader with an ImageCache set up through a FragmentActivity's fragment manager.
 * Synchronous loads decode to the 100x100 request size or to a scale, a missing file gives a
 * drawable with no bitmap, and decoded images are written to the disk cache folder. loadImage
 * fills an ImageView asynchronously, so the shown() helper polls for the result. A second
 * activity's ImageCache on the same params misses in memory but reads from disk, and
 * setExitTasksEarly makes a pending load give up.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * Polls up to 200 times, idling the main looper and sleeping 10 ms each round, so about 2 s in
     * all. Null means no bitmap ever arrived. The view's drawable must already be a BitmapDrawable
     * while loading, or the cast fails.
     */
    private static Bitmap shown(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            if (bitmap != null) return bitmap;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void decodesToSizeScalesCachesAndLoadsIntoViews() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageCacheConfig.ImageConfigBuilder params = new ImageCacheConfig.ImageConfigBuilder(activity, "images");
        params.setMemRatio(0.1f);
        ImageLoader loader = new ImageLoader(activity, 100, 100);
        loader.addImageCache(activity.getSupportFragmentManager(), params);
        loader.setFadeInEnabled(false);

        // 270x480 halves once and still covers 100x100; 400x240 at 0.5 is 200x120.
        assertEquals(135, loader.loadDrawable("Main/Background.png").getBitmap().getWidth());
        assertEquals(200, loader.loadScaledDrawable("Main/Logo.png", 0.5f).getBitmap().getWidth());
        assertNull(loader.loadDrawable("Main/Missing.png").getBitmap());
        // The background and the logo give two cache files; the missing image adds none.
        assertEquals(2, params.diskCacheDir.list().length);

        ImageView view = new ImageView(activity);
        loader.loadImage("Main/Logo.png", view);
        assertEquals(200, shown(view).getWidth());
        // Another screen's loader on the same folder finds the memory copy gone and reads the disk.
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageCache second = ImageCache.getInstance(other.getSupportFragmentManager(), params);
        // Cache keys are the path with the loader's size appended, @100x100, even for the scaled
        // logo.
        assertNull(second.getFromMemory("Main/Logo.png@100x100"));
        assertNotNull(second.get("Main/Logo.png@100x100"));
        shadowOf(Looper.getMainLooper()).idle();
        // Asking again on the same fragment manager after the idle returns the same instance.
        assertSame(second, ImageCache.getInstance(other.getSupportFragmentManager(), params));

        // Paused: a pending load gives up and the view keeps its loading image.
        loader.setExitTasksEarly(true);
        ImageView paused = new ImageView(activity);
        loader.loadImage("Main/Title.png", paused);
        assertNull(shown(paused));
    }
}
