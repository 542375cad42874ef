/*
 * Adds a text multiple-choice step to the move-tree quiz. setup checks each answer leaf's comment
 * with parseOptionLines and keeps the parsed lines in pendingLines. complete intercepts the first
 * correct finish and sets finished, which makes later clicks ignored and later completions pass
 * through. It reports the question line and hands the option lines to listener.onChoices.
 */
package app.puzzle;

import android.support.annotation.Nullable;
import app.go.Game;
import app.go.GameNode;
import app.go.Position;
import java.util.ArrayList;
import java.util.Arrays;

public class TextOptionQuiz extends MoveTreeQuiz
{
    /**
     * Becomes true at the first correct complete.
     */
    boolean finished = false;
    ArrayList<String> pendingLines = new ArrayList<String>();
    
    /**
     * Returns null and fills result on success, or returns an error message and leaves result
     * untouched. The answer must be A, B or C in any case. The comment is split on "\r\n" only and
     * blank lines are dropped, leaving 3 or 4 lines: a question, then options that each start with
     * A, B or C followed by a character that is not a letter or digit. Example: "Q\r\nA. x\r\nB.
     * y" passes with answer "a" but fails with "c".
     */
    static @Nullable String parseOptionLines(@Nullable String comment, @Nullable String answer, ArrayList<String> result)
    {
        String problem = null;
        if (answer == null || !Arrays.asList(new String[] { "A", "B", "C" }).contains(answer.toUpperCase()))
            problem = "选择题的答案必须是“A”、“B”、“C”";
        else if (comment == null || comment.length() == 0)
            problem = "没有指定问题的内容";
        else
        {
            ArrayList<String> lines = new ArrayList<String>();
            for (String line : comment.split("\r\n"))
                if (line.trim().length() != 0)
                    lines.add(line);
            
            boolean isProblem = lines.size() == 3 || lines.size() == 4;
            if (isProblem)
                isProblem = lines.get(1).startsWith("A") && lines.get(1).length() > 1 && 
                            !Character.isLetterOrDigit(lines.get(1).charAt(1));
            if (isProblem)
                isProblem = lines.get(2).startsWith("B") && lines.get(2).length() > 1 &&
                            !Character.isLetterOrDigit(lines.get(2).charAt(1));
            if (isProblem && lines.size() == 4) 
                isProblem = lines.get(3).startsWith("C") && lines.get(3).length() > 1 &&
                            !Character.isLetterOrDigit(lines.get(3).charAt(1));
            if (!isProblem)
                problem = "题目具有不可识别的格式";
            else
            {
                if (lines.size() == 3 && "C".equals(answer.toUpperCase()))
                    problem = "没有指定 “C” 的题目内容";
                else for (String l : lines) result.add(l);
            }
        }
        
        return problem;
    }
    
    TextOptionQuiz(Game game)
    {
        super(game);
    }
    
    @Override
    public void setup()
    {
        if (game.currentNode().comment == null)
        {
            finishWith("没有指定问题的内容");
            return;
        }
        for (GameNode node : collectAnswerNodes(game.currentNode()))
        {
            ArrayList<String> array = new ArrayList<String>();
            // A fresh list is used for each answer node, so pendingLines ends up holding the last
            // node's lines.
            pendingLines = array;
            String error = parseOptionLines(node.comment, game.getProblemInfo().result, array);
            
            if (error != null)
            {
                finishWith(error);
                return;
            }
        }
        
        finished = false;
        this.advance();
    }
    
    @Override
    public void onMove(Position pos)
    {
        if (!finished)
            super.onMove(pos);
    }
    
    @Override
    public void complete(boolean correct)
    {
        // Wrong results, and any call after the first correct one, go straight to
        // MoveTreeQuiz.complete.
        if (finished || !correct)
        {
            super.complete(correct);
            return;
        }
        
        finished = true;

        if (getComment() != null)
        {
            // The question is removed first, so only the option lines reach onChoices.
            report(pendingLines.remove(0));
            if (listener != null)
                listener.onChoices(pendingLines);
        }
        else
            this.complete(true);
    }
}
