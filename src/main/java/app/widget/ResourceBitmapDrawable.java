/*
 * A BitmapDrawable subclass that adds nothing beyond its constructor, which passes the resources
 * and bitmap straight to the superclass.
 */
package app.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A new drawable around a shared bitmap, so each view that shows the bitmap keeps its own
 * bounds, alpha and state.
 */
public class ResourceBitmapDrawable extends BitmapDrawable {

    public ResourceBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
