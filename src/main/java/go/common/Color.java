/*
 * Lists what a board point can hold, each value paired with a short text code.
 */
package go.common;

/**
 * The content of a board point. The text is the SGF letter that StoneColor.fromString reads back.
 */
public enum Color {
    /**
     * Wall stands for a point off the playing area; its text is not an SGF letter.
     */
    Black("B"), White("W"), Empty("E"), Wall("#");

    private final String text;

    Color(String text) { this.text = text; }

    public String getText() { return text; }
}
