/*
 * Single callback through which a task receives each tapped board position.
 */
package app.puzzle;

import app.go.Position;

public interface MoveListener {
    void onMove(Position position);
}
