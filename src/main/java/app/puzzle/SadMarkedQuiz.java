/*
 * Asks the player to mark every white stone that has no SAD mark on it. setup needs at least one
 * SAD mark, puts those points in cryPos and lists every other white stone as a target. onMove
 * marks each target NORMAL once and completes when all are marked.
 */
package app.puzzle;

import app.go.Game;
import app.go.Mark;
import app.go.PointSet;
import app.go.Position;
import java.util.ArrayList;

public class SadMarkedQuiz extends Task implements MoveListener, ChoiceProblem
{
    ArrayList<Position> targets = new ArrayList<Position>();
    /**
     * Targets already marked NORMAL, with no duplicates.
     */
    ArrayList<Position> normalMarked = new ArrayList<Position>();
    
    SadMarkedQuiz(Game game)
    {
        super(game);
    }
    
    @Override
    public void setup()
    {
        PointSet cryPos = new PointSet();
        ArrayList<Mark> sadMarks = game.currentNode().marks.marksWithLabel("SAD");
        if (sadMarks.size() == 0)
        {
            finishWith("题目必须使用大哭的标记来表示被提的黑子");
            return;
        }
        for (Mark mark : sadMarks)
        {
            cryPos.add(mark.position);
        }
        
        // 收集候选点
        for (Position pos : game.getBoard().getAllPoints())
        {
            // A countOf of zero means the stone carries no SAD mark.
            if (game.getBoard().getStoneAt(pos).isWhite() && cryPos.countOf(pos) == 0)
                    targets.add(pos);
        }
        
        this.advance();
    }
    
    @Override
    public void onMove(Position pos)
    {
        // Repeat taps on marked stones are ignored before any message is shown.
        if (normalMarked.contains(pos))
            return;
        
        if (!game.getBoard().getStoneAt(pos).isWhite())
        {
            report("这个位置没有白子，请重试！");
            return;
        }
        
        if (!targets.contains(pos))
        {
            this.forbidMove(pos);
            return;
        }
        
        // 正确
        if (!normalMarked.contains(pos))
        {
            normalMarked.add(pos);
            game.currentNode().addMark("NORMAL", pos);
            // Equal sizes mean every target has been marked.
            if (normalMarked.size() == targets.size())
            {
                this.complete(true);
            }
        }
    }
}
