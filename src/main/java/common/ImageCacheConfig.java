/*
 * Plain mutable settings an ImageCache reads; defaults are JPEG at quality 90, a 10 MB disk limit
 * and 4096 KB of memory.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** Settings of an {@link ImageCache}. */
public class ImageCacheConfig {

    /** Disk folder, compression of the files kept there, and memory cache size. */
    public static class ImageConfigBuilder {
        public final File diskCacheDir;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 90;
        public long diskCacheSize = 10 * 1024 * 1024;
        /** In kilobytes. */
        public int memCacheSize = 4 * 1024;

        /** The disk cache is the folder uniqueDirName in the app's cache folder. */
        public ImageConfigBuilder(Context context, String uniqueDirName) {
            // getCacheDir is a folder the system may clear when storage runs low.
            diskCacheDir = new File(context.getCacheDir(), uniqueDirName);
        }

        /** Sizes the memory cache as this share of the app's maximum heap; 0.25 gives a quarter. */
        public void setMemRatio(float ratio) {
            // With a 256 MB heap (268,435,456 bytes), ratio 0.25 gives 67,108,864 / 1024 = 65,536
            // KB.
            memCacheSize = Math.round(ratio * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
