/*
 * Runs a two-phase tapping puzzle on the current board. setup collects every stone whose liberty
 * set has size one as a target, along with the distinct single liberties, and then shows the node
 * comment. In the first phase, onMove expects each target to be tapped once and marks it SAD. In
 * the second phase it expects the first collected liberty: a correct tap plays black there, clears
 * the targets, marks them GLAD and completes with success. A tap on a non-target stone, or any
 * wrong tap in the second phase, adds a FORBID mark and fails, so setup must run before any move.
 */
package app.puzzle;

import app.go.Game;
import app.go.PointSet;
import app.go.Position;
import app.go.StoneColor;
import java.util.ArrayList;

public class CaptureEscapeTask extends Task implements MoveListener, ChoiceProblem {
    /**
     * Filled only in setup, in the board's iteration order; its size is the count the first phase
     * waits for.
     */
    ArrayList<Position> targets = new ArrayList<>();
    /**
     * Distinct single liberties of the targets, in first-seen order.
     */
    ArrayList<Position> escapeSquares = new ArrayList<>();
    /**
     * Targets tapped so far, held without duplicates, so reaching the size of targets ends the
     * first phase.
     */
    ArrayList<Position> escaped = new ArrayList<>();

    CaptureEscapeTask(Game game) {
        super(game);
    }

    @Override
    public void setup() {
        for (Position pos: game.getBoard().stonePositions()) {
            if (game.getBoard().getStoneAt(pos).isStone()) {
                PointSet libs = game.getBoard().libertiesOf(pos);
                if (libs.size() == 1) {
                    targets.add(pos);
                    // The contains check keeps the list free of duplicates when two targets share
                    // their last liberty.
                    if (!escapeSquares.contains(libs.get(0))) {
                        escapeSquares.add(libs.get(0));
                    }
                }
            }
        }
        advance();
    }

    @Override
    public void onMove(Position position) {
        // While fewer targets are found than exist, taps belong to the first phase; with no
        // targets at all, every tap goes straight to the second phase.
        if (escaped.size() < targets.size()) {
            if (targets.contains(position)) {
                // A repeated tap on an already found target adds no mark, no report and no
                // failure.
                if (!escaped.contains(position)) {
                    escaped.add(position);
                    game.currentNode().addMark("SAD", position);
                    if (escaped.size() == targets.size()) {
                        report("做得好！请继续标出逃跑的位置。");
                    }
                }
            } else if (game.getBoard().getStoneAt(position).isEmpty()) {
                // An empty point only brings a retry message, and the task keeps running.
                report("这里没有棋子，请重试！");
            } else {
                // Any other stone ends the task as failed.
                forbidMove(position);
            }
        } else {
            // Only the first collected escape square is accepted, even if targets have different
            // liberties. Without targets there is none, and every tap is forbidden.
            if (!escapeSquares.isEmpty() && escapeSquares.get(0).equals(position)) {
                // The answer plays black there, then turns each target's SAD mark to GLAD.
                Task.applyMove(game.currentNode(), position, StoneColor.BLACK);
                game.currentNode().addMark("GLAD", position);
                for (Position p: targets) {
                    game.currentNode().removeStone(p);
                    game.currentNode().addMark("GLAD", p);
                }
                complete(true);
            } else {
                forbidMove(position);
            }
        }
    }
}
