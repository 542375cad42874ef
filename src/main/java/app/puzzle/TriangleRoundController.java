/*
 * Sets up a task where the player must mark every liberty of the triangle-marked black and white
 * stones. Setup checks the triangle marks, gathers both groups' liberties into one target set, and
 * each click on a target liberty adds a star until the star count matches that set.
 */
package app.puzzle;

import app.go.Game;
import app.go.Mark;
import app.go.PointSet;
import app.go.Position;

import java.util.ArrayList;

/**
 * Task controller for 气死对方, whose stones are marked with triangles.
 */
public class TriangleRoundController extends DefaultTask
{
    private PointSet blackLiberties = new PointSet();

    private PointSet whiteLiberties = new PointSet();

    private PointSet targetLiberties = new PointSet();

    TriangleRoundController(Game game)
    {
        super(game);
    }

    @Override
    public void setup()
    {
        // Check that all triangles are placed on stones.
        ArrayList<Mark> triangles = game.currentNode().marks.marksWithLabel("TR");
        if (triangles.size() == 0)
        {
            finishWith("必须使用“三角形”标记标识双方的棋子");
            return;
        }
        for (Mark t : triangles)
        {
            if (!game.getBoard().getStoneAt(t.position).isEmpty()) continue;
            finishWith("所有“三角形”都只能标记在棋子上");
            return;
        }

        for (Mark t : triangles)
        {
            Position pos = t.position;
            if (game.getBoard().getStoneAt(pos).isBlack())
            {
                // The size check means only the first black triangle whose group has liberties
                // fills the set; later black triangles add nothing.
                if (blackLiberties.size() == 0) game.getBoard().collectLiberties(pos, blackLiberties);
            }
            else if (game.getBoard().getStoneAt(pos).isWhite())
            {
                if (whiteLiberties.size() == 0) game.getBoard().collectLiberties(pos, whiteLiberties);
            }
        }

        targetLiberties = blackLiberties.combine(whiteLiberties);
        advance();
    }

    @Override
    public void onMove(Position loc)
    {
        // Occupied points get a hint instead of being forbidden.
        if (game.getBoard().getStoneAt(loc).isStone())
        {
            report("请点击标记棋子的气位");
            return;
        }
        if (!targetLiberties.contains(loc))
        {
            forbidMove(loc);
            return;
        }
        game.currentNode().addMark("STAR", loc);
        // Completion compares counts, so with three target liberties the third star mark on this
        // node completes the task.
        if (game.currentNode().marks.marksWithLabel("STAR").size() == targetLiberties.size())
        {
            complete(true);
        }
    }
}
