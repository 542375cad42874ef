/*
 * Runs a letter-choice quiz: the player taps the labelled stone whose label matches the problem's
 * answer letter, and after that DefaultTask's normal move handling takes over. setup ends with an
 * error message unless the node has label marks, an answer letter, at least one label ending in
 * that letter and a first child holding a move. The answered flag splits onMove into the choice
 * phase and the delegated phase, and setup clears it before calling DefaultTask.setup.
 */
package app.puzzle;

import app.go.Game;
import app.go.GameNode;
import app.go.Mark;
import app.go.MarkList;
import app.go.Position;
import java.util.ArrayList;

// 选择题：答案为字母表示
public class AnswerLetterQuiz extends DefaultTask
{
    /**
     * False while the player is still choosing a letter; once it is true, onMove hands every click
     * to DefaultTask.
     */
    boolean answered = false;
    
    AnswerLetterQuiz(Game game)
    {
        super(game);
    }

    @Override
    public void setup()
    {
        ArrayList<Mark> labels = game.currentNode().marks.labelMarks();
        if (labels.size() == 0)
        {
            finishWith("本类型的题目必须对棋子指定标记");
            return;
        }

        String answer = game.getProblemInfo().result;
        boolean found = false;
        
        if (answer != null)
        {
            int correctNum = 0;
            for (Mark mk : labels)
            {
                // Null labels are skipped, and a label counts when its text ends with the answer
                // letter.
                if (mk.label != null && mk.label.endsWith(answer)) 
                    correctNum++;
            }

            GameNode child = game.currentNode().firstChild();
            if (correctNum == 0)
            {
                finishWith("未找到标记为答案的棋子");
                return;
            }
            
            if (child == null || !child.hasMove())
            {
                finishWith("本类型的题目必须指定落子答案着手");
                return;
            }
            found = true;
        }
        else
        {
            finishWith("本类型的题目必须指定答案字母");
            return;
        }
        
        if (found)
        {
            answered = false;
            super.setup();
        }
    }
    
    @Override
    public void onMove(Position pos)
    {
        if (answered)
        {
            super.onMove(pos);
            return;
        }
        
        String label = game.currentNode().marks.getLabel(pos);
        if (!MarkList.isLabel(label))
        {
            report("请点击标记的棋子");
            return;
        }
        
        // Only the label text from index 3 on is compared with the answer, and a mismatch forbids
        // the point.
        if (!label.substring(3).equals(game.getProblemInfo().result))
        {
            forbidMove(pos);
            return;
        }
        
        // Every label mark matching the answer gets a stone and a GLAD mark, not just the tapped
        // one.
        for (Mark m : game.currentNode().marks.labelMarks())
            if (m.label != null && m.label.substring(3).equals(game.getProblemInfo().result))
            {
                game.currentNode().addStone(m.position);
                game.currentNode().addMark("GLAD", m.position);
            }
        
        report("做得好！请继续标出逃跑的位置。");
        // Set last, so the next click goes to DefaultTask.onMove.
        answered = true;
    }
}
