/*
 * Produces one drawable covering a container's whole area, scaled by the shared scale factor,
 * after asking each child for its drawable; an empty container gives null.
 */
package app.scene;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import java.util.ListIterator;

public class CanvasItem extends ContainerItem {
    CanvasItem(String name, PointF p, Point s) {
        super(name, p, s);
    }

    @Nullable
    @Override
    Drawable createDrawable(Resources res) {
        Drawable d = null;
        if (childCount() > 0) {
            BitmapDrawable combined = new BitmapDrawable(res);
            combined.setBounds(new Rect((int) (position.x*scale), (int) (position.y*scale), (int) ((position.x + size.x)*scale), (int) ((position.y + size.y)*scale)));
            // Walks the children from last to first; the loader inserts each child at index 0, so
            // this visits them in document order.
            for (ListIterator<Item> i = children.listIterator(children.size()); i.hasPrevious();) {
                Item item = i.previous();
                // Each child builds its own drawable, so nested canvases and animations recurse
                // through here.
                Drawable idraw = item.createDrawable(res);
                if (idraw != null) {
                }
            }

            d = combined;
        }
        return d;
    }

}
