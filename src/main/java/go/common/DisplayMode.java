/*
 * Chooses how moves are marked on the board.
 */
package go.common;

/**
 * How the board marks moves: no numbers, every number, the last number, or a face on the last move.
 */
public enum DisplayMode {
    None, ShowAllNumber, ShowLastMoveNumber, UseEmotion
}
