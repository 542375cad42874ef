/*
 * Builds a frame animation from a container's children. Each child that has a bitmap becomes one
 * frame, drawn at its own unscaled position and size and shown for frameDuration seconds, inside
 * bounds taken from this item's scaled position and size.
 */
package app.scene;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public class AnimatedItem extends ContainerItem {
    /**
     * Seconds per frame; the default of one thirtieth of a second becomes 33 ms per frame after
     * the truncation in createDrawable.
     */
    double frameDuration = 1.0 / 30;

    AnimatedItem(String name, PointF p, Point s) {
        super(name, p, s);
    }

    private Drawable frameDrawable(Resources res, Item item) {
        BitmapDrawable frame = new BitmapDrawable(res, item.bitmap);
        frame.setBounds(new Rect((int)item.position.x, (int)item.position.y, (int)item.position.x + item.size.x, (int)item.position.y + item.size.y));
        return frame;
    }

    @Nullable
    @Override
    Drawable createDrawable(Resources res) {
        AnimationDrawable animation = null;
        // An empty container gives null. Children without a bitmap are skipped, so when none has
        // one an animation with zero frames is still returned.
        if (childCount() > 0) {
            animation = new AnimationDrawable();
            animation.setBounds(new Rect((int) (position.x * scale), (int)(position.y * scale), (int)((position.x + size.x) * scale), (int) ((position.y+size.y) * scale)));
            for (Item frame : children) {
                if (frame.bitmap != null) {
                    animation.addFrame(frameDrawable(res, frame), (int)(frameDuration * 1000));
                }
            }
            // Started here, so the caller receives an animation that is already running.
            animation.start();
        }
        return animation;
    }
}
