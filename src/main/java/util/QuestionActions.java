/*
 * Holds the last tapped board point in static state shared by the board view and the click
 * handler. setTapped must run before onBoardClick for the same tap. Each recorded point is
 * delivered to a MoveListener at most once.
 */
package util;

import app.go.Position;
import app.puzzle.MoveListener;

/**
 * Hands the board position that BoardView recorded for the last tap to the problem that takes
 * moves.
 */
public class QuestionActions {
    private static Position tapped;

    /** Called by the board view with the point under a tap, just before its click is delivered. */
    public static void setTapped(Position position) {
        tapped = position;
    }

    /** Each tap is handed on once; a click without a recorded tap does nothing. */
    public static void onBoardClick(MoveListener listener) {
        Position position = tapped;
        // The point is cleared before onMove runs, so a click triggered while handling the move
        // cannot deliver it again.
        tapped = null;
        if (position != null) {
            listener.onMove(position);
        }
    }
}
