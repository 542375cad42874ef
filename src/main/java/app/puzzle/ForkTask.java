/*
 * Fork puzzle: setup finds the point labelled A and keeps its empty neighbours that lie on the
 * board as the answers. onMove accepts a legal black tap on one of them by placing a stone,
 * marking it GLAD and completing with success. An illegal tap only reports and returns; any other
 * legal tap gets a FORBID mark and fails.
 */
package app.puzzle;

import app.go.Game;
import app.go.Position;
import app.go.StoneColor;
import java.util.ArrayList;

/**
 * 形成虎口的解题控制器
 */
public class ForkTask extends Task implements MoveListener, ChoiceProblem {
    /**
     * Filled once in setup; for example, an A on the edge has three on-board neighbours, so it
     * yields at most three candidates.
     */
    private ArrayList<Position> candidates = new ArrayList<>();
    ForkTask(Game game) {
        super(game);
    }

    @Override
    public void setup() {
        Position fork = game.currentNode().marks.positionOfLabel("LB:A");
        if (fork == null) {
            finishWith("未能找到A位的标记");
        } else {
            for (Position p: fork.adjacent()) {
                if (game.getBoard().isOnBoard(p) && game.getBoard().getStoneAt(p).isEmpty()) {
                    candidates.add(p);
                }
            }
            advance();
        }
    }

    @Override
    public void onMove(Position position) {
        // Legality is always tested for black, even when a white stone is then placed; checkMove
        // reports its own message on failure.
        if (!checkMove(StoneColor.BLACK, position)) {
            return;
        }
        if (candidates.contains(position)) {
            StoneColor color;
            // A comment mentioning "白棋" selects white, otherwise black, also without a comment.
            if (game.currentNode().comment == null) {
                color = StoneColor.BLACK;
            } else if (game.currentNode().comment.contains("白棋")) {
                color = StoneColor.WHITE;
            } else {
                color = StoneColor.BLACK;
            }
            game.currentNode().addStone(color, position);
            game.currentNode().addMark("GLAD", position);
            complete(true);
        } else {
            forbidMove(position);
        }
    }
}
