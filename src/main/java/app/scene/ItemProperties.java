/*
 * Parses named string properties of the scene format into typed info objects, with one field per
 * property group. setProperty dispatches on the property name, and each parse helper splits a
 * comma-separated value, divides durations by ten and builds a fresh info object. Because each
 * call assigns a fresh object, properties that share a field replace one another: "X" followed by
 * "Y" leaves only offsetY set, and "Origin" and "Rotation" both write the origin field.
 */
package app.scene;

import android.support.annotation.Nullable;
import app.common.Anchor;

public final class ItemProperties {
    @Nullable public Boolean enabled;
    @Nullable Double opacity;
    @Nullable VisibilityInfo visibility;
    @Nullable RotationInfo origin;
    @Nullable ScaleInfo scaling;
    @Nullable VectorInfo position;
    @Nullable FrameState animation;
    @Nullable String status;
    public boolean changed = false;

    /**
     * Unknown names are ignored. Parse failures reach the caller as NumberFormatException or
     * RuntimeException.
     */
    public void setProperty(String name, String value) {
        switch (name) {
            case "Animation":
                animation = parseFrame(value, true);
                break;
            case "DisplayFrame":
                animation = parseFrame(value, false);
                break;
            case "Status":
                status = value;
                break;
            case "Origin":
                origin = parseOrigin(value);
                break;
            case "Rotation":
                origin = parseRotation(value);
                break;
            case "Scale":
                scaling = parseScale(value);
                break;
            case "ScaleCenter":
                scaling = parseScaleCenter(value);
                break;
            case "X":
                position = parsePosition(value, true);
                break;
            case "Y":
                position = parsePosition(value, false);
                break;
            case "V2":
                position = parseVector(value);
                break;
            case "Visible":
                visibility = parseVisibility(value);
                break;
        }
    }

    /**
     * Expects "x,y" or "x,y,duration": "3,4,20" gives offsets 3 and 4 with duration 2.0. Any other
     * part count throws, including an empty string, which splits into one part.
     */
    private VectorInfo parseVector(String csv) {
        VectorInfo vector;
        String[] parts = csv.split(",");
        if (parts.length == 2 || parts.length == 3) {
            double offsetX = Double.parseDouble(parts[0]);
            double offsetY = Double.parseDouble(parts[1]);
            vector = new VectorInfo();
            vector.offsetX = (float)offsetX;
            vector.offsetY = (float)offsetY;
            if (parts.length == 3) {
                vector.duration = Double.parseDouble(parts[2])/10.0;
            }
        }
        else {
            throw new RuntimeException();
        }

        return vector;
    }

    /**
     * Takes "value,duration,loop" for one axis, with the trailing parts optional: "12,5,1" with isX
     * true gives offsetX 12, duration 0.5 and loop true. Loop is true only for exactly "1".
     */
    private VectorInfo parsePosition(String csv, boolean isX) {
        String[] parts = csv.split(",");
        if (parts.length <= 1 && parts.length > 3) {
            throw new RuntimeException();
        }

        // Only the chosen axis is set; the other offset stays null.
        VectorInfo vector = new VectorInfo();
        if (isX) {
            vector.offsetX = Float.parseFloat(parts[0]);
        } else {
            vector.offsetY = Float.parseFloat(parts[0]);
        }
        if (parts.length > 1) {
            vector.duration = Double.parseDouble(parts[1])/10.0;
        }
        if (parts.length > 2) {
            vector.loop = "1".equals(parts[2]);
        }

        return vector;
    }

    /**
     * Accepts "scale" or "scale,duration": "1.5,5" gives scale 1.5 and scaleDuration 0.5, and any
     * other part count throws. scaleCenter stays null.
     */
    private ScaleInfo parseScale(String csv) {
        ScaleInfo scaling = new ScaleInfo();
        String[] parts = csv.split(",");
        if (parts.length == 1 || parts.length == 2) {
            scaling.scale = Double.parseDouble(parts[0]);
            if (parts.length == 2) {
                scaling.scaleDuration = Double.parseDouble(parts[1])/10;
            }
        }
        else {
            throw new RuntimeException();
        }

        return scaling;
    }

    /**
     * Only the center is set; scale and scaleDuration stay 0.
     */
    private ScaleInfo parseScaleCenter(String csv) {
        ScaleInfo scaling = new ScaleInfo();
        scaling.scaleCenter = Anchor.parse(csv).toPoint();
        return scaling;
    }

    /**
     * "1,Fade快" gives visible true with fadeSpeed 0.4. Any first part other than exactly "1" means
     * hidden, and without a second part fadeSpeed stays 0.
     */
    private VisibilityInfo parseVisibility(String csv) {
        String[] parts = csv.split(",");
        if (parts.length == 1 || parts.length == 2) {
            VisibilityInfo visibility = new VisibilityInfo("1".equals(parts[0]));
            if (parts.length == 2) {
                visibility.fadeSpeed = FadeSpeed.fromLabel(parts[1]).getSpeed();
            }
            return visibility;
        }
        else {
            throw new RuntimeException();
        }

    }

    /**
     * "90,5,1" stores the rotation as π/2 radians, with scale 0.5 and flipped true. Parts left out
     * stay null, and more than three parts throws.
     */
    private RotationInfo parseRotation(String csv) {
        String[] parts = csv.split(",");
        if (parts.length > 3) {
            throw new RuntimeException();
        }

        RotationInfo rotation = new RotationInfo();
        rotation.setRotationDegrees(Double.parseDouble(parts[0]));
        if (parts.length > 1) {
            rotation.scale = Double.parseDouble(parts[1])/10.0;
        }
        if (parts.length > 2) {
            rotation.flipped = "1".equals(parts[2]);
        }
        return rotation;
    }

    private RotationInfo parseOrigin(String csv) {
        RotationInfo rotation = new RotationInfo();
        rotation.origin = Anchor.parse(csv).toPoint();
        return rotation;
    }

    /**
     * The flag picks which field is filled: "Animation" sets animated, which is true only for "1",
     * and "DisplayFrame" sets frameIndex from an integer such as "3".
     */
    private FrameState parseFrame(String csv, boolean animation) {
        FrameState frame = new FrameState();
        if (animation) {
            frame.animated = "1".equals(csv);
        } else {
            frame.frameIndex = Integer.parseInt(csv);
        }
        return frame;
    }

}
