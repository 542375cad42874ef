package app.go;

import android.support.annotation.Nullable;

import go.common.Color2;

/**
 * Code shares the four constants, but equality goes by colour only, so a newly built Stone2 equals
 * the matching constant.
 */
public class Stone2 {
    public static final Stone2 BLACK = new Stone2(Color2.Black);
    public static final Stone2 WHITE = new Stone2(Color2.White);
    public static final Stone2 EMPTY = new Stone2(Color2.Empty);
    public static final Stone2 WALL = new Stone2(Color2.Wall);
    private final Color2 color;

    public Color2 getColor() {
        return color;
    }

    public Stone2(Color2 color) {
        this.color = color;
    }

    /**
     * Ignores case and surrounding spaces. Returns null for anything but B, W or E, so a wall can
     * never be parsed.
     */
    @Nullable
    public static Stone2 fromString(String s) {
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
    public final Stone2 opposite() {
        if (!isStone())
            throw new RuntimeException("is NOT stone");
        return isBlack() ? WHITE : BLACK;
    }

    public final Color2 oppositeColor() {
        if (!isStone())
            throw new RuntimeException("is NOT stone");
        return isBlack() ? Color2.White : Color2.Black;
    }

    public boolean isBlack() { return color == Color2.Black; }
    public boolean isWhite() { return color == Color2.White; }
    public boolean isWall() { return color == Color2.Wall; }
    public boolean isEmpty() { return color == Color2.Empty; }
    public boolean isStone() { return isBlack() || isWhite(); }

    /**
     * Hash and equality both use the colour alone.
     */
    @Override
    public boolean equals(Object obj) {
        return this.color == ((Stone2)obj).color;
    }

    @Override
    public int hashCode() { return color.hashCode(); }

    @Override
    public String toString() {
        return color.getText();
    }
}
