/*
 * Movement settings; each field stays null unless the property that sets it was given.
 */
package app.scene;

import android.support.annotation.Nullable;

final class VectorInfo {
    @Nullable Float offsetX;
    @Nullable Float offsetY;
    @Nullable Double duration;
    @Nullable Boolean loop;
}
