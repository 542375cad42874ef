/*
 * Marking puzzle: setup shows the position, numbering all moves when a next move exists, then
 * requires marks on the current node and builds a MarkChecker from them. Every tap is handed to
 * that checker.
 */
package app.puzzle;

import android.support.annotation.Nullable;
import app.go.Game;
import app.go.Position;
import go.common.DisplayMode;

/**
 * 通过标记指示答案的解题控制器
 */
public class MarkTask extends Task implements MoveListener, ChoiceProblem {
    @Nullable MarkChecker checker;
    MarkTask(Game game){
        super(game);
    }

    @Override
    public void setup() {
        if (game.currentNode().hasNextMove()) {
            game.setDisplayMode(DisplayMode.ShowAllNumber);
            advance();
            game.refreshView();
        } else {
            game.setDisplayMode(DisplayMode.None);
            advance();
        }

        // Marks are checked after advance, so the missing-marks message follows any comment
        // report.
        if (game.currentNode().marks.isEmpty()) {
            finishWith("没有找到答案的标记");
        } else {
            checker = new MarkChecker(this, game.currentNode());
        }
    }

    /**
     * 处理用户落子事件，交由标记检查器判断
     *
     * @param position    用户点击位置
     */
    @Override
    public void onMove(Position position) {
        // checker stays null when setup found no marks, so taps are then dropped.
        if (checker != null)
            checker.handleClick(position);
    }
}
