/*
 * Holds rotation settings, keeping the angle in radians as a float while the getter and setter
 * work in degrees; null means not set.
 */
package app.scene;

import android.graphics.PointF;
import android.support.annotation.Nullable;

final class RotationInfo {
    @Nullable PointF origin;
    @Nullable Float rotation;
    @Nullable Double scale;
    @Nullable Boolean flipped;

    public Double getRotationDegrees() {
        return rotation != null ? rotation*180.0/Math.PI : null;
    }

    public void setRotationDegrees(Double d) {
        if (d != null) {
            // 180 degrees is stored as π rounded to a float, so reading it back gives a value very
            // close to 180.
            rotation = (float)(d*Math.PI/180.0);
        } else {
            rotation = null;
        }
    }
}
