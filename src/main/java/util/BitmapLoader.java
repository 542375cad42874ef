/*
 * Decodes bitmaps from assets or drawable resources without loading more pixels than needed. Each
 * loader decodes twice: first only the bounds, to let sampleSize pick a power-of-two subsampling
 * factor, then the image itself with that factor. loadBitmap decodes an asset at full size and
 * then rescales it by an exact factor.
 */
package util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from assets and resources, either scaled by a factor or subsampled so that they
 * are no larger than needed for a requested size.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * Decodes the asset at its own size times scale; for example 200x100 at 0.5 gives 100x50.
     * Returns null when the asset can't be read or decoded.
     */
    public static Bitmap loadBitmap(Resources res, String assetPath, float scale) {
        Bitmap bitmap;
        try {
            // Requesting 0x0 disables subsampling, so scale is applied to the full-size image.
            bitmap = loadAsset(res.getAssets(), assetPath, 0, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // With scale 1 the decoded bitmap is returned as is, without a scaled copy.
        if (bitmap == null || scale == 1f) return bitmap;
        // Each side is at least 1 pixel, because createScaledBitmap rejects a zero width or
        // height, as a very small scale would give.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes the asset, subsampled by the largest power of two that keeps it at least reqWidth
     * wide and reqHeight high (0 for no limit). Returns null when the data isn't an image.
     */
    public static Bitmap loadAsset(AssetManager assets, String path, int reqWidth, int reqHeight)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass reads through the stream, so the asset is opened again for the real
        // decode.
        try (InputStream in = assets.open(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** As loadAsset, for a drawable resource; null when it isn't a bitmap (an XML drawable). */
    public static Bitmap loadResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    static int sampleSize(BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return sample;
        // The factor doubles while the next halving still meets both limits. For a 1000x800 image
        // and a request of 200x150, 2 gives 500x400 and 4 gives 250x200, but 8 would give 125 <
        // 200, so 4 is returned.
        while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
