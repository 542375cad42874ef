/*
 * Four modes; MarkChecker picks one from the board during construction.
 */
package app.state;

/**
 * What the marked points of a task are: stones, whole strings, empty points, or both kinds.
 */
public enum InputMode {
    InStone, InString, InEmpty, InEmptyAndStone
}
