/*
 * Builds problems from inline SGF text and checks how Task.create classifies them and how taps
 * resolve. start loads the game, creates the task, attaches a ProblemTypesTest.Listener and calls
 * setup before any tap is made.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.go.Game;
import app.go.Position;

import org.junit.Test;

import sgf.ProblemFactory;

/** Problems beside the shipped ones: how a problem's type is found, and taps on unusual boards. */
public class TaskRulesTest {

    private ProblemTypesTest.Listener listener;

    private Task start(String sgf) {
        Game game = (Game) ProblemFactory.getGame(sgf);
        Task task = Task.create(game);
        listener = new ProblemTypesTest.Listener();
        task.listener = listener;
        ((ChoiceProblem) task).setup();
        return task;
    }

    /** A choice problem without a type name, whose answer line has no options of its own. */
    @Test
    public void choiceIsFoundFromTheQuestionsOptions() {
        // No DT type is given. The A and B options in the comment make this a ChoiceTask, and
        // setup asks the question at once.
        Task task = start("(;GM[1]SZ[9]RE[B]C[白子还有几口气？\r\nA、一口气\r\nB、两口气]AB[de][fe]AW[ee]"
                + "(;TE[1]B[ed]))");
        assertEquals(ChoiceTask.class, task.getClass());
        assertTrue(listener.asked);
    }

    @Test
    public void escapeWithNoStoneInAtariForbidsTheTap() {
        // The white stone at de has three liberties, so no stone is in atari, and the tap at cc is
        // reported as a failure.
        Task task = start("(;GM[1]SZ[9]DT[标记被打吃棋子和逃跑位置]C[请标出被打吃的棋子，再标出逃跑的位置。]AB[ee]AW[de])");
        ((MoveListener) task).onMove(Position.parse("cc"));
        assertEquals(false, listener.passed);
    }

    @Test
    public void forkWithoutCommentPlaysBlack() {
        // No comment names a colour to play, yet the tap at fe passes and leaves a black stone
        // there.
        Task task = start("(;GM[1]SZ[9]DT[形成虎口]AB[de][ed]LB[ee:A])");
        ((MoveListener) task).onMove(Position.parse("fe"));
        assertEquals(true, listener.passed);
        assertTrue(task.game.getBoard().getStoneAt(Position.parse("fe")).isBlack());
    }
}
