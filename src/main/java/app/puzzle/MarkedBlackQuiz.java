/*
 * Asks the player to star every empty point next to a stone marked NORMAL. setup gathers those
 * points once into targets and then advances. onMove accepts only targets that are still empty,
 * stars each one on its first tap, and completes when all are starred.
 */
package app.puzzle;

import app.go.Game;
import app.go.Mark;
import app.go.Position;
import java.util.ArrayList;

public class MarkedBlackQuiz extends Task implements MoveListener, ChoiceProblem
{
    /**
     * Distinct empty neighbours of the NORMAL marks, fixed after setup.
     */
    ArrayList<Position> targets = new ArrayList<Position>();
    /**
     * Points already starred; it never holds duplicates, so it is a subset of targets.
     */
    ArrayList<Position> starred = new ArrayList<Position>();
    
    MarkedBlackQuiz(Game game)
    {
        super(game);
    }
    
    @Override
    public void setup()
    {
        ArrayList<Mark> normalMarks = game.currentNode().marks.marksWithLabel("NORMAL");
        if (normalMarks.size() == 0)
        {
            finishWith("未设定标记的黑子");
            return;
        }
        
        // 收集候选点
        for (Mark mark : normalMarks)
        {
            // Off-board neighbours are dropped before getStoneAt is asked about them.
            for (Position pos : mark.position.adjacent())
                if (game.getBoard().isOnBoard(pos) && game.getBoard().getStoneAt(pos).isEmpty() && !targets.contains(pos))
                    targets.add(pos);
        }
        
        this.advance();
    }
    
    @Override
    public void onMove(Position pos)
    {
        if (!targets.contains(pos) || !game.getBoard().getStoneAt(pos).isEmpty())
        {
            this.forbidMove(pos);
            return;
        }

        // 正确
        if (!starred.contains(pos))
        {
            starred.add(pos);
            game.currentNode().addMark("STAR", pos);
            
            // Equal sizes mean every target has been starred, for example 4 of 4.
            if (starred.size() == targets.size())
                this.complete(true);
        }        
    }
}
