/*
 * Four corner constants, each holding offsets of -1 or 1 on both axes; toPoint turns a constant
 * into a new PointF on every call, and parse maps text back to a constant.
 */
package app.common;

import android.graphics.PointF;
import android.support.annotation.Nullable;

/**
 * A corner of a square, as a point in -1..1 on each axis: TopLeft is (-1,-1), DownRight is (1,1).
 */
public enum Anchor {
    TopLeft(-1, -1), TopRight(1, -1), DownLeft(-1, 1), DownRight(1, 1);

    private final int x, y;

    Anchor(int x, int y) { this.x = x; this.y = y; }

    public PointF toPoint() { return new PointF(x, y); }

    /**
     * The constant's name, case and surrounding spaces ignored; null for any other text.
     */
    @Nullable
    public static Anchor parse(String text) {
        for (Anchor a : values()) {
            // The text is trimmed on every pass and a null text throws, so callers must pass a
            // string; for example " downright " gives DownRight.
            if (a.name().equalsIgnoreCase(text.trim())) return a;
        }
        return null;
    }
}
