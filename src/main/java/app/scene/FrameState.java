/*
 * Holds the frame setting parsed from one property: either whether an animation plays or a fixed
 * frame index, with null meaning not given.
 */
package app.scene;

import android.support.annotation.Nullable;

final class FrameState {
    @Nullable Boolean animated;
    @Nullable Integer frameIndex;
}
