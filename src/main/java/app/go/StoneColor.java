/*
 * Wraps a Color with named constants and tests for each kind of point. fromString yields only the
 * shared constants, while opposite and oppositeColor swap black and white and refuse anything
 * else. Because equals and hashCode both use the colour, a StoneColor built fresh matches a
 * constant as a hash key.
 */
package app.go;

import android.support.annotation.Nullable;

import go.common.Color;

/**
 * Code shares the four constants, but equality goes by colour only, so a newly built StoneColor equals
 * the matching constant.
 */
public class StoneColor {
    public static final StoneColor BLACK = new StoneColor(Color.Black);
    public static final StoneColor WHITE = new StoneColor(Color.White);
    public static final StoneColor EMPTY = new StoneColor(Color.Empty);
    public static final StoneColor WALL = new StoneColor(Color.Wall);
    private final Color color;

    public Color getColor() {
        return color;
    }

    public StoneColor(Color color) {
        this.color = color;
    }

    /**
     * Ignores case and surrounding spaces. Returns null for anything but B, W or E, so a wall can
     * never be parsed.
     */
    @Nullable
    public static StoneColor fromString(String s) {
        // Upper-casing before trimming still matches, so " b" gives BLACK; a null string throws.
        switch (s.toUpperCase().trim()) {
        case "B":
            return BLACK;
        case "W":
            return WHITE;
        case "E":
            return EMPTY;
        }
        return null;
    }

    /**
     * Throws for empty and wall.
     */
    public final StoneColor opposite() {
        if (!isStone())
            throw new RuntimeException("is NOT stone");
        // Returns the shared constant, not a new object.
        return isBlack() ? WHITE : BLACK;
    }

    public final Color oppositeColor() {
        if (!isStone())
            throw new RuntimeException("is NOT stone");
        // Same test as opposite, but yields the plain Color, which is the type GameBase keeps as
        // its turn.
        return isBlack() ? Color.White : Color.Black;
    }

    public boolean isBlack() { return color == Color.Black; }
    public boolean isWhite() { return color == Color.White; }
    public boolean isWall() { return color == Color.Wall; }
    public boolean isEmpty() { return color == Color.Empty; }
    public boolean isStone() { return isBlack() || isWhite(); }

    /**
     * Hash and equality both use the colour alone.
     */
    @Override
    public boolean equals(Object obj) {
        return this.color == ((StoneColor)obj).color;
    }

    @Override
    public int hashCode() { return color.hashCode(); }

    @Override
    public String toString() {
        // The text comes from the wrapped Color, so equal colours print alike.
        return color.getText();
    }
}
