/*
 * Reads the stream once into memory, keeps the raw bytes for image lookups and decodes only the
 * leading text part as the document content.
 */
package app.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One scene document: UTF-8 XML text, optionally followed by a NUL byte and the images it holds.
 * An item's Offset "a:b" addresses its image as b bytes starting at byte a of the whole file.
 * The stream is read whole and closed; a read failure leaves an empty document.
 */
class XmlDocument {
    final String content;
    private final byte[] data;

    XmlDocument(Context context, InputStream in, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until the end of the stream; the try-with-resources block
            // closes the stream.
            for (int n; (n = stream.read(buf)) != -1; ) out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
        data = out.toByteArray();
        // The text ends at the first NUL byte, or runs to the end of the data if there is none.
        int end = 0;
        while (end < data.length && data[end] != 0) end++;
        content = new String(data, 0, end, StandardCharsets.UTF_8);
    }

    /**
     * Null for a null offset or one outside the file, or when the bytes are no image.
     */
    @Nullable
    Bitmap loadBitmap(@Nullable long[] offset) {
        // Both parts must fit in the data: with 100 bytes, {90, 10} is read and {90, 11} gives
        // null.
        if (offset == null || offset[0] < 0 || offset[1] <= 0 || offset[0] + offset[1] > data.length) return null;
        return BitmapFactory.decodeByteArray(data, (int) offset[0], (int) offset[1]);
    }
}
