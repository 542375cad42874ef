package app.puzzle;

import app.go.Game;
import app.go.Position;
import app.go.PointSet;
import java.util.ArrayList;

/**
 * Quiz in two phases: first mark every white stone in atari, then play the one point that counts
 * as the answer.
 */
public class SingleCandidateQuiz extends Task implements MoveListener, ChoiceProblem
{
    ArrayList<Position> candidates = new ArrayList<Position>();
    ArrayList<Position> found = new ArrayList<Position>();
    Position target = Position.PASS;
    
    SingleCandidateQuiz(Game game)
    {
        super(game);
    }
    
    @Override
    public void setup()
    {
        // 收集候选点
        for (Position pos : game.getBoard().getAllPoints())
        {
            // Only white stones are candidates. A stone in atari has one liberty, which is the
            // point that captures it.
            if (game.getBoard().getStoneAt(pos).isWhite())
            {
                PointSet liberties = game.getBoard().libertiesOf(pos);
                if (liberties.size() == 1)
                {
                    candidates.add(pos);
                    // With several white stones in atari, target ends up as the liberty of the
                    // last one in getAllPoints order. It stays PASS when there are none.
                    target = liberties.get(0);
                }
            }
        }
        
        if (target.isPass())
        {
            finishWith("无法识别气位点");
        }
        else
        {
            this.advance();
        }
    }
    
    @Override
    public void onMove(Position pos)
    {
        if (found.contains(pos)) // 忽略已经添加过的点
        {
            return;
        }
        
        // Until every candidate is marked, clicks count as marking. After that, the same onMove
        // checks the answer instead.
        if (found.size() < candidates.size()) // 标选候选点的阶段
        {
            if (candidates.contains(pos)) // 候选点
            {
                if (!found.contains(pos))
                {
                    found.add(pos);
                    game.currentNode().addMark("SAD", pos);
                    
                    if (found.size() == candidates.size())
                    {
                        report("做得好！请继续标出吃掉白棋的位置。");
                    }
                }
            }
            else if (!game.getBoard().getStoneAt(pos).isWhite()) // 不是白子
            {
                report("这个位置没有白子，请重试！");
            }
            else
            {
                // A white stone that is not in atari is rejected rather than reported.
                forbidMove(pos);
            }
            return;
        }
        
        // Only the single target point completes the task. Any other point, including an earlier
        // candidate, is forbidden.
        if (target.equals(pos)) // 标对气位置了
        {
            game.playMove(pos);
            game.currentNode().addMark("GLAD", pos);
            this.complete(true);
        }
        else
        {
            this.forbidMove(pos);
        }
    }
}
