package go.common;

/**
 * The content of a board point. The text is the SGF letter that Stone2.fromString reads back.
 */
public enum Color2 {
    Black("B"), White("W"), Empty("E"), Wall("#");

    private final String text;

    Color2(String text) { this.text = text; }

    public String getText() { return text; }
}
