/*
 * Move-tree puzzle that, when finished with a pass, marks with SAD every stone of each string on a
 * root-marked point that is left with exactly one liberty, then finishes as usual.
 */
package app.puzzle;

import app.go.Game;
import app.go.PointSet;
import app.go.Position;

/**
 * 双打吃控制器
 */
public class DoubleCaptureTask extends DefaultTask {
    DoubleCaptureTask(Game game) {
        super(game);
    }

    @Override
    public void complete(boolean passed) {
        if (passed) {
            markCapturedTargets();
        }
        // The marks go on before super.complete, so they are already on the node when the listener
        // hears of the finish.
        super.complete(passed);
    }

    /**
     * 遍历根节点上标记的位置，所在棋串只剩一气时给整串加上 SAD 标记
     */
    private void markCapturedTargets() {
        // Points are read from the root node, but the marks are added to the current node, the
        // position reached after the answer.
        for (Position pos: game.currentNode().root().markedPositions()) {
            if (game.getBoard().getStoneAt(pos).isStone()) {
                PointSet group = game.getBoard().groupAt(pos);
                // Only strings left with exactly one liberty get SAD.
                if (game.getBoard().libertyCount(group) == 1) {
                    for (Position p: group) {
                        game.currentNode().addMark("SAD", p);
                    }
                }
            }
        }
    }
}
