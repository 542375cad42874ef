/*
 * Asks the user to judge a move. setup takes the first child's move as the target and encodes that
 * point's TR, SQ and MA marks into a PointF sent to the listener. It then removes that stone,
 * advances, and sends the current comment as a message.
 */
package app.puzzle;

import android.graphics.PointF;
import app.go.Game;
import app.go.GameNode;
import app.go.Position;

/**
 * 指出下棋位置对错的解题控制器
 * 读取后续着手的棋子，根据其上的标记汇报判断结果
 */
public class ErrorCheckTask extends Task implements ChoiceProblem {
    ErrorCheckTask(Game game) {
        super(game);
    }

    @Override
    public void setup() {
        GameNode m = game.currentNode().firstChild();
        if (m == null || !m.hasMove()) {
            finishWith("题目需要指定后续着手指示需要判断的棋子");
            return;
        }
        Position target = m.move.position;
        // x counts TR plus MA, and y counts SQ plus MA. For example, TR with MA gives (2, 1), SQ
        // alone gives (0, 1), and no marks give (0, 0).
        int weak = 1, strong = 0;
        if (m.marks.hasMark("TR", target)) {
            strong = 1;
        }
        if (!m.marks.hasMark("SQ", target)) {
            weak = 0;
        }
        if (m.marks.hasMark("MA", target)) {
            strong++;
            weak++;
        }
        // All three marks are read before the stone is removed from the child node.
        m.removeStone(target, false);
        PointF point = new PointF(strong, weak);
        if (listener != null) {
            listener.onPoint(target, point);
        }

        advance();

        if (listener != null) {
            // Sent after advance, so the listener gets the comment again as a message after any
            // report.
            listener.onMessage(game.currentNode().comment);
        }
    }
}
