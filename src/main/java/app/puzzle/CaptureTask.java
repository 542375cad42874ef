/*
 * Controls a capture puzzle in two stages. First the user taps the triangle- and cross-marked
 * stones through a MarkChecker; then the answer move is played through the move-tree handling
 * inherited from DefaultTask. setup ends with a message unless the first child holds a move, a TR
 * mark exists, and every marked point holds a stone. When complete is first called with a pass, it
 * only shows a hint and sets hintShown, which routes later taps to super.onMove; a later call
 * finishes through the parent.
 */
package app.puzzle;

import android.support.annotation.Nullable;
import app.go.Game;
import app.go.GameNode;
import app.go.Position;
import java.util.ArrayList;

/**
 * 吃重要的棋的解题控制器
 */
public class CaptureTask extends DefaultTask {

    /**
     * Stays null when setup ends early, so taps are then dropped.
     */
    private @Nullable MarkChecker checker;
    private boolean hintShown = false;

    CaptureTask(Game game) {
        super(game);
    }

    @Override
    public void setup() {
        GameNode m = game.currentNode().firstChild();
        if (m == null || !m.hasMove()) {
            finishWith("题目必须指定吃子的方法");
            return;
        }
        if (game.currentNode().marks.marksWithLabel("TR").size() == 0) {
            finishWith("没有找到答案的标记");
            return;
        }

        ArrayList<Position> marked = new ArrayList<>();
        marked.addAll(game.currentNode().marks.trianglePositions());
        marked.addAll(game.currentNode().marks.markTypePositions());
        // Triangle and cross (MA) marks must sit on stones. A TR mark is required as well.
        for (Position pos: marked) {
            if (game.getBoard().getStoneAt(pos).isEmpty()) {
                finishWith("所有正确标记都必须位于棋子上");
                return;
            }
        }

        checker = new MarkChecker(this, game.currentNode());

        advance();
    }

    /**
     * 处理用户落子事件，先由标记检查器处理，标记完成后按正常着法处理
     *
     * @param position    用户点击位置
     */
    @Override
    public void onMove(Position position) {
        if (hintShown) {
            super.onMove(position);
        } else {
            if (checker != null) {
                checker.handleClick(position);
            }
        }
    }

    @Override
    public void complete(boolean passed) {
        // A failing result in the marking stage falls through to the parent and ends the task.
        if (!hintShown && passed) {
            report("做得好！请继续标出吃掉白棋的位置");
            hintShown = true;
        } else {
            super.complete(passed);
        }
    }
}
