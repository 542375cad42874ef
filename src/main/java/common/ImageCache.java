/*
 * A bitmap goes to memory and disk through put, and get reads memory first, then the disk file,
 * putting a disk hit back into memory. getInstance keeps one cache per FragmentManager in a tagged
 * retained fragment and reopens its disk side on every call; close turns disk use off until then.
 * Disk files are named by fileFor's MD5 hex and are trimmed only when flush is called.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps kept in memory (least recently used dropped first) and as files in a disk folder named
 * by a hash of their key. The memory part lives in a retained fragment, so it survives a
 * configuration change of the activity.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    /** Holds the cache across configuration changes. */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment instance, and with it the cache field, survives the activity being
            // recreated.
            setRetainInstance(true);
        }
    }

    private final ImageCacheConfig.ImageConfigBuilder params;
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * Volatile because loader threads read it while open and close set it, possibly from another
     * thread.
     */
    private volatile boolean diskOpen;

    private ImageCache(ImageCacheConfig.ImageConfigBuilder params) {
        this.params = params;
        // Sizes are in kilobytes; the maximum is at least 1 because LruCache rejects a size of 0.
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1 KB per bitmap, so small ones still count toward the limit.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /** The cache held by fm, made with params the first time, with its disk part open. */
    public static ImageCache getInstance(FragmentManager fm, ImageCacheConfig.ImageConfigBuilder params) {
        RetainFragment holder = (RetainFragment) fm.findFragmentByTag(TAG);
        if (holder == null) {
            holder = new RetainFragment();
            // commitAllowingStateLoss lets this run even after the activity's state was saved.
            fm.beginTransaction().add(holder, TAG).commitAllowingStateLoss();
        }
        if (holder.cache == null) {
            holder.cache = new ImageCache(params);
        }
        holder.cache.open();
        return holder.cache;
    }

    void open() {
        // Disk use is on only if the folder exists or can be made.
        diskOpen = params.diskCacheDir.isDirectory() || params.diskCacheDir.mkdirs();
    }

    /** From memory only, quick enough for the main thread; null when not there. */
    public Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    /** From memory, else from disk (then kept in memory too); null when neither holds it. */
    public Bitmap get(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null || !diskOpen) return bitmap;
        File file = fileFor(key);
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap != null) {
            // Reading touches the file's time, so flush's oldest-first order follows use, not only
            // writes.
            file.setLastModified(System.currentTimeMillis());
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /** Keeps the bitmap in memory and writes it to disk; call it off the main thread. */
    public void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        if (!diskOpen) return;
        File file = fileFor(key);
        // The thread id in the temp name keeps two threads writing the same key apart.
        File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
        try (OutputStream out = new FileOutputStream(tmp)) {
            bitmap.compress(params.compressFormat, params.compressQuality, out);
        } catch (IOException e) {
            Log.w(TAG, "write " + key, e);
        }
        // A whole file or none: readers never see half of one.
        if (!tmp.renameTo(file)) tmp.delete();
    }

    /** Trims the disk folder to its size, dropping the least recently used files first. */
    public void flush() {
        File[] files = params.diskCacheDir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        // Oldest first: with a 10 MB limit and three 4 MB files, only the oldest goes, leaving 8
        // MB.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > params.diskCacheSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /** Flushes and stops disk use until the next getInstance; the memory part stays. */
    public void close() {
        flush();
        diskOpen = false;
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zeros of the digest, so names can be shorter than 32 hex
            // digits; a key always maps to the same name.
            return new File(params.diskCacheDir, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
