/*
 * Two-stage escape puzzle. A MarkChecker first judges the user's taps on the marked stones, and
 * once it passes, moves go to the inherited move-tree handling. setup ends with a message when the
 * checker holds no enemy stones, when its state is not InputMode.InString, or when there is no
 * first child. The first passed complete only sets marksFound and shows a hint; the next complete,
 * or any failure, finishes through the parent.
 */
package app.puzzle;

import android.support.annotation.Nullable;
import app.go.Game;
import app.go.Position;
import app.state.InputMode;

/**
 * 逃重要的子和逃跑方法的解题控制器
 *
 */
public class EscapeTask extends DefaultTask {
    /**
     * Created before the checks in setup, so it stays set even when setup ends with a message.
     */
    private @Nullable MarkChecker checker;
    private boolean marksFound = false;

    EscapeTask(Game game) {
        super(game);

    }

    @Override
    public void setup() {
        checker = new MarkChecker(this, game.currentNode());
        if (checker.enemyStones.size() == 0) {
            finishWith("没有找到标记的棋子");
        } else if (checker.state != InputMode.InString) {
            finishWith("所有标记都应该设定在棋串上");
        } else if (game.currentNode().firstChild() == null) {
            finishWith("没有找到正解的着法");
        } else {
            // Reset here so that running setup again restarts from the marking stage.
            marksFound = false;
            advance();
        }
    }

    /**
     * 处理用户落子事件，先由标记检查器处理，标记完成后按正常着法处理
     *
     * @param position    用户点击位置
     */
    @Override
    public void onMove(Position position) {
        if (!marksFound) {
            if (checker != null) {
                checker.handleClick(position);
            }
        } else {
            super.onMove(position);
        }
    }

    @Override
    public void complete(boolean passed) {
        if (!marksFound && passed) {
            marksFound = true;
            report("做得好！请继续标出逃跑的位置。");
        } else {
            super.complete(passed);
        }
    }
}
