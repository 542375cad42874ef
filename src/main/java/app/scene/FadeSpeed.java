/*
 * Names three fade speeds, each with a display label that is used both for parsing and as its text
 * form, and maps each one to the number stored in VisibilityInfo.fadeSpeed.
 */
package app.scene;

enum FadeSpeed {
    Normal("Fade正常"),
    Fast("Fade快"),
    Slow("Fade慢");

    private final String label;

    FadeSpeed(String label) {
        this.label = label;
    }

    /**
     * Normal gives 1.0, Fast 0.4 and Slow 2.0, so the faster label yields the smaller number.
     */
    double getSpeed() {
        double v = 0;
        switch (this) {
            case Normal:
                v = 1.0;
                break;
            case Fast:
                v = 0.4;
                break;
            case Slow:
                v = 2.0;
                break;
        }
        return v;
    }

    /**
     * Matches the labels exactly and gives null for any other string; since toString returns the
     * label, fromLabel(Fast.toString()) returns Fast.
     */
    public static FadeSpeed fromLabel(String label)
    {
        FadeSpeed speed = null;
        switch (label)
        {
            case "Fade正常":
                speed = Normal;
                break;
            case "Fade快":
                speed = Fast;
                break;
            case "Fade慢":
                speed = Slow;
                break;
        }
        return speed;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
