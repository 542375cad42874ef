/*
 * A visibility flag with a fade value from FadeSpeed, which stays 0 when no speed is parsed.
 */
package app.scene;

final class VisibilityInfo {
    VisibilityInfo(boolean v) {
        visible = v;
    }

    boolean visible;
    double fadeSpeed;
}
