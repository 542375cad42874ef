/*
 * Accepts only moves that follow the first-child line of the game tree from the current node,
 * stepping forward on each match and completing once that line runs out.
 */
package app.puzzle;

import app.go.Game;
import app.go.GameNode;
import app.go.Position;

/**
 * This controller ensures that the game is solved
 * by strictly following the ordered branch.
 */
public class OrderedAnswerController extends DefaultTask
{
    OrderedAnswerController(Game game)
    {
        super(game);
    }

    @Override
    public void setup()
    {
        GameNode first = game.currentNode().firstChild();
        if (first == null)
        {
            finishWith("未指定答案的顺序");
        }
        else
        {
            advance();
        }
    }

    @Override
    public void onMove(Position loc)
    {
        GameNode first = game.currentNode().firstChild();
        if (first == null) return;
        // Only the first child counts, so sibling variations are never accepted as answers, and
        // any other point is forbidden.
        if (first.position().equals(loc))
        {
            game.forward();
            first = game.currentNode().firstChild();
            if (first == null)
            {
                complete(true);
            }
        }
        else
        {
            forbidMove(loc);
        }
    }
}
