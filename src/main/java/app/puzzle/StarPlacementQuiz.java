/*
 * Has the player star each empty point bordered by three stones of one colour. setup scans the
 * board once to fill targets and then advances. onMove rejects occupied points with a message and
 * non-targets through forbidMove, stars each target once, and completes when starred covers
 * targets.
 */
package app.puzzle;

import app.go.Game;
import app.go.Position;
import app.go.StoneColor;
import java.util.ArrayList;

public class StarPlacementQuiz extends Task implements MoveListener, ChoiceProblem
{
    /**
     * Fixed after setup.
     */
    ArrayList<Position> targets = new ArrayList<Position>();
    /**
     * Targets already starred, never holding duplicates.
     */
    ArrayList<Position> starred = new ArrayList<Position>();
    
    StarPlacementQuiz(Game game)
    {
        super(game);
    }
    
    @Override
    public void setup()
    {
        // 收集候选点
        for (Position pos : game.getBoard().getAllPoints())
        {
            // A target is a tiger's mouth: an empty point that touches exactly three black stones or
            // exactly three white stones.
            if (game.getBoard().getStoneAt(pos).isEmpty())
            {
                // Example: neighbours black, black, black, white count; black, black, white, white
                // do not.
                if (game.getBoard().countNeighbors(StoneColor.BLACK, pos) == 3 || 
                    game.getBoard().countNeighbors(StoneColor.WHITE, pos) == 3)
                    targets.add(pos);
            }
        }
        
        this.advance();
    }
    
    @Override
    public void onMove(Position pos)
    {
        if (!game.getBoard().getStoneAt(pos).isEmpty())
        {
            report("这里已经有棋子了，请重试！");
            return;
        }
        
        if (!targets.contains(pos))
        {
            this.forbidMove(pos);
            return;
        }
        
        // 正确
        if (!starred.contains(pos))
        {
            starred.add(pos);
            game.currentNode().addMark("STAR", pos);
            // Equal sizes mean every target has its star.
            if (starred.size() == targets.size())
            {
                this.complete(true);
            }
        }
    }
}
