/*
 * Scale settings; the primitive fields default to 0 and scaleCenter to null when a parser does not
 * set them.
 */
package app.scene;

import android.graphics.PointF;

final class ScaleInfo {
    PointF scaleCenter;
    double scale;
    double scaleDuration;
}
