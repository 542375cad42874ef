/*
 * Yes/no question that needs a comment on the current node. advance shows the comment as a report,
 * and it is also sent to the listener as a message; without a comment the task ends with an error.
 */
package app.puzzle;

import app.go.Game;

public class JudgeTask extends Task implements ChoiceProblem {
    JudgeTask(Game game) {
        super(game);
    }

    @Override
    public void setup() {
        String comment = game.currentNode().comment;
        if (comment != null) {
            advance();
            if (listener != null) {
                listener.onMessage(comment);
            }
        } else {
            finishWith("没有指定问题的内容");
        }
    }
}
