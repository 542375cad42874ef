/*
 * Sets up a multiple-choice question from the current node's comment. parseOptionLines fills the
 * choices using the stored result; a non-null return is an error message that ends the task.
 * Otherwise the first entry is shown as the question and the remaining entries go to the listener
 * as options.
 */
package app.puzzle;

import app.go.Game;
import java.util.ArrayList;

/**
 * 选择题答题控制器
 */
public class ChoiceTask extends Task implements ChoiceProblem {
    ChoiceTask(Game game) {
        super(game);
    }

    @Override
    public void setup() {
        ArrayList<String> choices = new ArrayList<>();

        String comment = game.currentNode().comment;
        if (comment != null) {
            String message = TextOptionQuiz.parseOptionLines(comment, game.getProblemInfo().result, choices);
            if (message != null) {
                finishWith(message);
            } else {
                // Index 0 is the question text; removing it leaves only the options in the list.
                report(choices.remove(0));
                if (listener != null) {
                    listener.onChoices(choices);
                }
            }
        } else {
            finishWith("没有指定题目的答案");
        }
    }
}
