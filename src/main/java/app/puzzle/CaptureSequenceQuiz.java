package app.puzzle;

import app.go.Game;
import app.go.Placement;
import app.go.PointSet;
import app.go.Position;
import app.go.StoneColor;
import java.util.ArrayList;

public class CaptureSequenceQuiz extends Task implements MoveListener, ChoiceProblem
{
    /**
     * Every stone in atari, of either colour.
     */
    ArrayList<Placement> pieces = new ArrayList<Placement>();
    /**
     * The liberties of white stones in atari only. These are the places where the final black
     * move is accepted.
     */
    ArrayList<Position> requiredPoints = new ArrayList<Position>();
    ArrayList<Position> capturedPoints = new ArrayList<Position>();
    
    CaptureSequenceQuiz(Game game)
    {
        super(game);
    }
    
    @Override
    public void setup()
    {
        // 收集候选点
        for (Position pos : game.getBoard().getAllPoints())
        {
            StoneColor color = game.getBoard().getStoneAt(pos);
            if (!color.isEmpty())
            {
                PointSet liberties = game.getBoard().libertiesOf(pos);
                // A stone in atari has one liberty, so liberties.get(0) is the point that takes it.
                if (liberties.size() == 1)
                {
                    pieces.add(new Placement(color, pos));
                    if (color.isWhite() && !requiredPoints.contains(liberties.get(0)))
                        requiredPoints.add(liberties.get(0));
                }
            }
        }
        
        this.advance();
    }
    
    @Override
    public void onMove(Position pos)
    {
        // First phase: every stone in atari must be tapped once. Repeat taps are ignored by the
        // contains check.
        if (capturedPoints.size() < pieces.size())
        {
            // Empty points get a retry message instead of being forbidden.
            if (game.getBoard().getStoneAt(pos).isEmpty())
            {
                report("这里没有棋子，请重试！");
                return;
            }
            
            Placement pl = null;
            for (Placement piece : pieces)
                if (piece.position.equals(pos))
                {
                    pl = piece;
                    break;
                }
            if (pl == null)
            {
                forbidMove(pos);
                return;
            }
            
            if (!capturedPoints.contains(pos))
            {
                capturedPoints.add(pos);
                game.currentNode().addMark("SAD", pos);
                if (capturedPoints.size() == pieces.size())
                    report("做得好！请继续标出吃掉白棋的位置。");
            }
            return;
        }
        
        if (requiredPoints.contains(pos))
        {
            // Black is placed on the chosen point, then every stone in atari still black is
            // re-added and marked GLAD.
            Task.applyMove(game.currentNode(), pos, StoneColor.BLACK);
            game.currentNode().addMark("GLAD", pos);
            for (Placement piece : pieces)
            {
                Position piecePos = piece.position;
                if (game.getBoard().getStoneAt(piecePos).isBlack())
                {
                    game.currentNode().addStone(piecePos);
                    game.currentNode().addMark("GLAD", piecePos);
                }
            }

            this.complete(true);
        }
        else
        {
            this.forbidMove(pos);
        }
    }
}
