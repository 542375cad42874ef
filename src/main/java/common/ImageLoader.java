/*
 * A load into a view first checks the memory cache on the calling thread. On a miss it puts a
 * PendingDrawable holding the new LoadTask into the view and runs the task on the shared worker,
 * and the result is shown only if that drawable is still the view's. getBitmap is the common path
 * for views and drawables: a cache lookup by a key built from name and size or scale, then decode
 * and store. Without addImageCache nothing is cached.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import util.BitmapLoader;

/**
 * Loads asset images through an {@link ImageCache}: decoded no larger than needed for the
 * loader's size, or at their own size times a scale. Into an ImageView the work runs on one
 * background thread, in order; as a BitmapDrawable it runs at once on the calling thread.
 * A subclass makes a missing bitmap another way by overriding
 * {@link #processBitmap(String, int, int)}.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final int FADE_IN_TIME = 200;
    /**
     * Static, so all loaders share one thread and their loads run one at a time in submission
     * order.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    protected final Context context;
    /**
     * Volatile since the worker reads the size while setImageSize may change it.
     */
    private volatile int width;
    private volatile int height;
    private ImageCache imageCache;
    private Bitmap loadingImage;
    private boolean fadeInEnabled = true;
    private volatile boolean exitTasksEarly;

    public ImageLoader(Context context, int width, int height) {
        // The application context keeps the loader from holding on to an activity.
        this.context = context.getApplicationContext();
        this.width = width;
        this.height = height;
    }

    public void addImageCache(FragmentManager fm, ImageCacheConfig.ImageConfigBuilder params) {
        imageCache = ImageCache.getInstance(fm, params);
    }

    public void setFadeInEnabled(boolean fadeIn) {
        fadeInEnabled = fadeIn;
    }

    /** Shown while a load into a view is pending. */
    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    /** true (onPause) makes pending loads into views give up; false (onResume) lets them run. */
    public void setExitTasksEarly(boolean exitEarly) {
        exitTasksEarly = exitEarly;
    }

    public void flushCache() {
        if (imageCache != null) imageCache.flush();
    }

    public void closeCache() {
        if (imageCache != null) imageCache.close();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void loadImage(String key, ImageView view) {
        load(key, 0f, view);
    }

    public void loadScaledImage(String key, ImageView view, float scale) {
        load(key, scale, view);
    }

    /** Never null: an image that can't be read gives a drawable without a bitmap. */
    public BitmapDrawable loadDrawable(String key) {
        // Runs the whole load, disk and decode included, on the calling thread.
        return new BitmapDrawable(context.getResources(), getBitmap(key, 0f));
    }

    public BitmapDrawable loadScaledDrawable(String key, float scale) {
        return new BitmapDrawable(context.getResources(), getBitmap(key, scale));
    }

    /** Decodes the asset key no larger than needed for width x height; null when unreadable. */
    protected Bitmap processBitmap(String key, int width, int height) {
        try {
            return BitmapLoader.loadAsset(context.getAssets(), key, width, height);
        } catch (IOException e) {
            Log.w(TAG, "no image " + key, e);
            return null;
        }
    }

    private String cacheKey(String key, float scale, int width, int height) {
        // Scaled and fitted loads are cached apart: "a.png" at scale 1.5 is "a.png*1.5", and
        // fitted to 120 by 80 it is "a.png@120x80".
        return scale > 0 ? key + "*" + scale : key + "@" + width + "x" + height;
    }

    /** Scale 0 means: fit the loader's size. Any thread. */
    private Bitmap getBitmap(String key, float scale) {
        // The size is read once so the cache key and the decode agree even if setImageSize runs
        // meanwhile.
        int w = width, h = height;
        String cacheKey = cacheKey(key, scale, w, h);
        Bitmap bitmap = imageCache == null ? null : imageCache.get(cacheKey);
        if (bitmap == null) {
            // A scaled load skips processBitmap, so a subclass override affects only fitted loads.
            bitmap = scale > 0 ? BitmapLoader.loadBitmap(context.getResources(), key, scale)
                    : processBitmap(key, w, h);
            if (bitmap != null && imageCache != null) imageCache.put(cacheKey, bitmap);
        }
        return bitmap;
    }

    private void load(String key, float scale, ImageView view) {
        // Only memory is checked here, keeping disk reads off the calling thread.
        Bitmap cached = imageCache == null ? null
                : imageCache.getFromMemory(cacheKey(key, scale, width, height));
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        LoadTask pending = pendingTask(view);
        // The view's earlier load is cancelled without interrupting; its result would be dropped
        // anyway since the view no longer shows its drawable.
        if (pending != null) pending.cancel(false);
        LoadTask task = new LoadTask(key, scale, view);
        // A null loading image still installs the PendingDrawable, showing nothing but recording
        // the task.
        view.setImageDrawable(new PendingDrawable(loadingImage, task));
        task.executeOnExecutor(WORKER);
    }

    private static LoadTask pendingTask(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof PendingDrawable ? ((PendingDrawable) drawable).task.get() : null;
    }

    /** The loading image, remembering which load will replace it. */
    private class PendingDrawable extends BitmapDrawable {
        /**
         * Weak, so a drawable that outlives its load doesn't keep the task alive; get can then
         * return null.
         */
        final WeakReference<LoadTask> task;

        PendingDrawable(Bitmap bitmap, LoadTask task) {
            super(context.getResources(), bitmap);
            this.task = new WeakReference<>(task);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String key;
        private final float scale;
        /**
         * Weak, so a pending load doesn't keep a discarded view alive.
         */
        private final WeakReference<ImageView> viewRef;

        LoadTask(String key, float scale, ImageView view) {
            this.key = key;
            this.scale = scale;
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Checked before the slow work so cancelled, paused or orphaned loads cost nothing.
            if (isCancelled() || exitTasksEarly || viewRef.get() == null) return null;
            return getBitmap(key, scale);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView view = viewRef.get();
            // A view that was given another image or load since keeps it.
            if (bitmap == null || exitTasksEarly || view == null || pendingTask(view) != this) return;
            if (fadeInEnabled) {
                // Fades in from transparent over 200 ms; the new drawable also replaces the
                // PendingDrawable, so pendingTask for this view returns null afterwards.
                TransitionDrawable fade = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(context.getResources(), bitmap)});
                view.setImageDrawable(fade);
                fade.startTransition(FADE_IN_TIME);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
