/*
 * Chooses how the board shows the variations of a move.
 */
package go.common;

/**
 * Whether the board labels the variations of a move.
 */
public enum LabelMode {
    DoNotPrompt, VariationDiagram, AlwaysPrompt
}
