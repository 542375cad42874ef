/*
 * Plays a quiz down the game tree: each click must match a child of the current node, and the task
 * follows that branch until a leaf or a final capture ends it. setup needs a first child and, when
 * autoReply is on, a child for which the recursive hasCorrectPath holds. onMove checks the turn
 * and legality, selects the matching child, and then finishes, settles a capturing last reply, or
 * advances. collectAnswerNodes reuses hasCorrectPath to gather the leaves of correct lines, which
 * TextOptionQuiz relies on.
 */
package app.puzzle;

import go.common.Color;
import app.go.Game;
import app.go.GameNode;
import app.go.Position;
import app.go.StoneColor;
import java.util.ArrayList;

public class MoveTreeQuiz extends Task implements MoveListener, ChoiceProblem
{
    MoveTreeQuiz(Game game)
    {
        super(game);
    }
    
    @Override
    public void setup()
    {
        // The show mode is chosen before any check, so it happens even when setup then fails.
        if (listener != null)
            game.chooseShowMode();
        
        GameNode child = game.currentNode().firstChild();
        if (child == null)
        {
            finishWith("本类型的题目需要指定答案着手");
            return;
        }
        
        // The answer text "NoResponse" turns off autoReply before the correct-path check.
        if ("NoResponse".equals(game.getProblemInfo().result))
            autoReply = false;
        // With autoReply on, at least one child must lead to a correct line, or setup fails.
        if (autoReply)
        {
            boolean found = false;
            for (GameNode candidate : game.currentNode().children())
            {
                if (hasCorrectPath(candidate)) // 答案
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                finishWith("本类型的题目需要指定答案着手");
                return;
            }
        }
        
        this.advance();
    }
    
    /**
     * Judges a node by its own result when it holds a move, and by its parent's result otherwise.
     * Children are visited in order: a child with a correct path returns true at once if the
     * judged node is correct, and a child without one returns false at once if the judged node is
     * wrong. Example: a leaf holding a move marked correct has no children, so the loop is skipped
     * and it returns true.
     */
    static boolean hasCorrectPath(GameNode node)
    {
        boolean correct = false;
        
        for (int i = 0; i < node.children().size(); i++)
        {
            GameNode child = node.children().get(i);
            if (hasCorrectPath(child))
            {
                if (node.hasMove())
                {
                    if (node.result().isCorrect()) return true;
                }
                else
                {
                    if (node.parent().result().isCorrect()) return true;
                }
            }
            else if (node.hasMove() ? node.result().isWrong() : node.parent().result().isWrong())
            {
                // correct is still false here, so this returns false.
                return correct;
            }
        }
        
        // Reached only when no child returned early. The value is whether the judged node is
        // marked correct.
        correct = node.hasMove() ? node.result().isCorrect() : node.parent().result().isCorrect();
        return correct;
    }
    
    @Override
    public void onMove(Position pos)
    {
        // With autoReply set, clicks are only taken on Black's turn.
        if (game.turn() != Color.Black && autoReply)
            return;
        
        StoneColor color = new StoneColor(game.turn());
        
        // When checkMove rejects the point, onMove stops without touching the tree.
        if (!checkMove(color, pos))
            return;
        
        // A negative index means no branch plays this point, so the point is forbidden.
        int childIndex = game.currentNode().childIndex(pos);
        if (childIndex < 0)
        {
            this.forbidMove(pos);
            return;
        }
        
        game.selectChild(childIndex);
        if (listener != null)
            listener.onDone();
        
        // A leaf ends the quiz as correct; the GLAD mark is only added when the root holds no
        // move.
        if (game.currentNode().firstChild() == null) // 已经是最后一步
        {
            if (!game.getRoot().hasMove())
                game.currentNode().addMark("GLAD", pos);
            this.complete(true);
            return;
        }
        else if (game.currentNode().firstChild().move.hasPrisoners() && 
                 game.currentNode().firstChild().firstChild() == null)
        {
            // The only continuation is a capturing reply that ends the line. The turn passes, and
            // the quiz ends as wrong with a SAD mark when autoReply is on or the current node is
            // marked correct; otherwise it ends as right with a GLAD mark.
            game.nextTurn();
            if (autoReply ||
                game.currentNode().result().isCorrect())
            {
                if (!game.getRoot().hasMove())
                    game.currentNode().addMark("SAD", pos);
                this.complete(false);
            }
            else
            {
                if (!game.getRoot().hasMove())
                    game.currentNode().addMark("GLAD", pos);
                this.complete(true);
            }
            return;
        }
        else
        {
            // Otherwise the quiz goes on from the selected node.
            this.advance();
            // With autoReply set, the listener is told to start the reply move.
            if (autoReply && listener != null)
                listener.onReset(); // 让下一手走棋开始
        }
    }

    /**
     * Walks the children that have a correct path and collects the leaves under them; a child with
     * children of its own is replaced by its collected leaves. Example: children A (a leaf with a
     * correct path) and B (no correct path) give [A].
     */
    static ArrayList<GameNode> collectAnswerNodes(GameNode node)
    {
        ArrayList<GameNode> result = new ArrayList<GameNode>();
        for (GameNode child : node.children())
        {
            if (!hasCorrectPath(child))
                continue;
            
            if (!child.hasChildren())
                result.add(child);
            else
                for (GameNode subnode : collectAnswerNodes(child))
                    result.add(subnode);
        }
        
        return result;
    }
}
