/*
 * A named, positioned leaf in the scene tree that can hold a bitmap and properties, render itself
 * as a scaled bitmap drawable and be found by its name. Equality and hashing use the name alone.
 */
package app.scene;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public class Item {
    String name;
    PointF position;
    Point size;
    @Nullable Bitmap bitmap;
    /**
     * A shared multiplier applied to the position and the bitmap dimensions when drawables are
     * built; containers push their value down in setScale.
     */
    Float scale = 1.0F;

    ItemProperties properties = new ItemProperties();

    Item(String n, PointF p, Point s) {
        name = n;
        position = p;
        size = s;
    }

    @Nullable
    Drawable createDrawable(Resources res) {
        Drawable drawable = null;
        // No bitmap means no drawable, so callers must handle null.
        if (bitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
            // The bounds come from the bitmap's own pixel size, not from size. With scale 2,
            // position (10, 5) and a 40x20 bitmap, the rectangle is (20, 10, 100, 50).
            bitmapDrawable.setBounds(new Rect((int) (scale* position.x), (int) (scale* position.y), (int) (scale * (position.x + bitmapDrawable.getBitmap().getWidth())), (int) (scale * (position.y + bitmapDrawable.getBitmap().getHeight()))));
            if (properties.visibility != null) {
                bitmapDrawable.setVisible(properties.visibility.visible, true);
            }
            if (properties.opacity != null) {
                // Opacity runs from 0 to 1; 0.5 gives alpha 127 after truncation.
                bitmapDrawable.setAlpha((int)(properties.opacity * 255));
            }
            drawable = bitmapDrawable;
        }
        return drawable;
    }

    @Nullable
    Item findItem(String itemName) {
        return name.equals(itemName)? this : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        // Names from the loader carry the full dotted path, so two loaded items are equal when
        // their paths match.
        return name.equals(item.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
