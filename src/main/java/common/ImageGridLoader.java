/*
 * Plugs a listener into ImageLoader's loading: a missing thumbnail is asked of the
 * PageImageListener, which writes encoded image bytes, and the loader caches and shows the decoded
 * bitmap like any other.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * An ImageLoader for square grid cells whose images are not assets but are written on demand by
 * a PageImageListener (the problem picker's board thumbnails).
 */
public class ImageGridLoader extends ImageLoader {
    private PageImageListener listener;

    public ImageGridLoader(Context context, int imageSize) {
        // Width and height are equal, so cache keys read key@NxN.
        super(context, imageSize, imageSize);
    }

    public void setListener(PageImageListener listener) {
        this.listener = listener;
    }

    /** Asks the listener for the image of key; null when there is none or it writes none. */
    @Override
    protected Bitmap processBitmap(String key, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (listener == null || !listener.writeThumbnail(key, out)) {
            return null;
        }
        byte[] data = out.toByteArray();
        // The bitmap keeps the size the listener encoded; width and height are not applied here.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Writes the image of a key into out, on the loader's worker thread. */
    public interface PageImageListener {
        boolean writeThumbnail(String key, OutputStream out);
    }
}
