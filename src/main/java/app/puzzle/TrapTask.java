/*
 * Ko judging question: it first shows the node comment and, through the completion, then calls
 * prepareSetup and JudgeTask's setup.
 */
package app.puzzle;

import app.go.Game;

public class TrapTask extends JudgeTask {
    TrapTask(Game game) {
        super(game);
    }

    @Override
    public void setup() {
        advanceWith(this, new Completion() {
            @Override
            public void onComplete() {
                game.prepareSetup();
                TrapTask.super.setup();
            }
        });
    }
}
