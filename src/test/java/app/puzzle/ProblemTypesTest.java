/*
 * Each run loads one numbered problem from Basic1 into a new Game. It checks the class name that
 * Task.create picks and attaches a Listener. Taps then go through MoveListener.onMove, and the
 * popup answer is compared with the problem's result. The Listener's passed value is the outcome,
 * and the board is drawn at the end. The right and wrong attempts each reload the problem, so they
 * share no board state; the field game keeps the last one for inspection.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import app.go.Game;
import app.go.Position;
import app.state.Progress;

import com.cydador.go.baodian.content.view.BoardRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sgf.ProblemFactory;

/**
 * Each problem type on its shipped problem (the n-th of SgfFiles/Basic1.sgf), played through
 * Task.create: the right taps, then the right popup answer if the type asks one, end it passed;
 * the wrong ones end it failed. The board is drawn after each, as the answer screen draws it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProblemTypesTest {

    /**
     * The name pattern labels each run with its class name. A null answer means the type asks no
     * popup question, so the taps alone decide the outcome. An empty tap string means no taps.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> rows() {
        // class, problem number, right taps, right answer, wrong taps, wrong answer
        return Arrays.asList(new Object[][] {
            {"MoveTreeQuiz", 1, "ab", null, "da", null},
            {"OrderedAnswerController", 2, "fd fc gc", null, "fc", null},
            {"ChoiceTask", 3, "", "B", "", "A"},
            {"JudgeTask", 4, "", "Y", "", "N"},
            {"TrapTask", 5, "", "Y", "", "N"},
            {"MarkTask", 6, "dc", null, "ee", null},
            {"MarkedBlackQuiz", 7, "de ed ef", null, "de dd", null},
            {"ErrorCheckTask", 8, "", "Y", "", "N"},
            {"SingleCandidateQuiz", 9, "ee ef", null, "ee hh", null},
            {"CaptureEscapeTask", 10, "ee ef", null, "ee ed", null},
            {"CaptureSequenceQuiz", 11, "hi ii ih", null, "hi ii hh", null},
            {"SadMarkedQuiz", 12, "gc cg", null, "gc de", null},
            {"StarPlacementQuiz", 13, "dc fg", null, "dc cd", null},
            {"DoubleCaptureTask", 14, "ed", null, "ee", null},
            {"ForkTask", 15, "fe", null, "dd", null},
            {"EscapeTask", 16, "de ef", null, "de eg", null},
            {"AnswerLetterQuiz", 17, "ee ef", null, "gc", null},
            {"EyeTask", 18, "aa ca", "Y", "aa ff", null},
            {"CaptureTask", 19, "ee ef", null, "gg", null},
            {"TriangleRoundController", 20, "bc ec bd ed", null, "bc ee", null},
            {"TextOptionQuiz", 21, "ei", "B", "fi", null},
        });
    }

    private final String type;
    private final int number;
    private final String rightTaps, rightAnswer, wrongTaps, wrongAnswer;
    /**
     * Kept as a field so the test can read the board after play returns.
     */
    private Game game;

    public ProblemTypesTest(String type, int number, String rightTaps, String rightAnswer,
                            String wrongTaps, String wrongAnswer) {
        this.type = type;
        this.number = number;
        this.rightTaps = rightTaps;
        this.rightAnswer = rightAnswer;
        this.wrongTaps = wrongTaps;
        this.wrongAnswer = wrongAnswer;
    }

    /** Records the outcome; a shown comment's completion runs at once, as after its delay. */
    static class Listener implements TaskCallback {
        /**
         * A Boolean that stays null until the task reports or the answer is set. play unboxes it,
         * so a run with no outcome throws NullPointerException instead of returning.
         */
        Boolean passed;
        /**
         * Set when either choices or a message reach the player; play requires it before it
         * answers.
         */
        boolean asked;
        public void onFinished(boolean p) { passed = p; }
        public void onPoint(Position position, PointF point) {}
        public void onChoices(ArrayList<String> choices) { asked = true; }
        public void onDone() {}
        public void onReport(String report, Task task, Completion completion) {
            // Without this call, whatever the task does after a shown report would never run in
            // the test.
            if (completion != null) completion.onComplete();
        }
        public void onMessage(String message) { asked = true; }
        /**
         * A reset would mean the task played a reply line, so the test fails loudly.
         */
        public void onReset() { throw new AssertionError("no shipped line has a reply to play"); }
    }

    /**
     * Reads the whole file as UTF-8 and calls readNext on the same text number times, keeping the
     * last result. So number counts from 1, and 0 returns null.
     */
    static String problem(String file, int number) throws Exception {
        StringBuilder text = new StringBuilder(new String(Files.readAllBytes(
                Paths.get("src/main/assets/SgfFiles/" + file + ".sgf")), StandardCharsets.UTF_8));
        String tree = null;
        for (int i = 0; i < number; i++) tree = ProblemFactory.readNext(text);
        return tree;
    }

    /** Plays the taps, which AnswerFragment takes only while unfinished, then answers the popup the way AnswerFragment compares it. */
    private boolean play(String taps, String answer) throws Exception {
        game = (Game) ProblemFactory.getGame(problem("Basic1", number));
        game.chooseShowMode();
        Task task = Task.create(game);
        // Ties each row to the class that Task.create chose, so a change in type detection fails
        // here by name.
        assertEquals(type, task.getClass().getSimpleName());
        Listener listener = new Listener();
        task.listener = listener;
        ((ChoiceProblem) task).setup();
        // Splitting "" gives one empty string, which is skipped, so rows with no taps go straight
        // to the answer.
        for (String tap : taps.split(" ")) {
            if (tap.isEmpty()) continue;
            // A task that finished early would make the remaining taps meaningless, so that case
            // fails with the tap named.
            assertNotEquals("finished before " + tap, Progress.Finished, game.progress);
            ((MoveListener) task).onMove(Position.parse(tap));
        }
        if (answer != null) {
            assertNotEquals(Progress.Finished, game.progress);
            assertTrue("no question asked", listener.asked);
            // The answer passes only if it exactly equals the problem's result, as "B" does for
            // ChoiceTask on problem 3. This replaces anything the taps reported.
            listener.passed = answer.equals(game.getProblemInfo().result);
        }
        // The board is rendered after every run, so a drawing failure on the finished board fails
        // the test.
        BoardRenderer renderer = new BoardRenderer(RuntimeEnvironment.getApplication(), 450);
        renderer.setPosition(game);
        renderer.render(true);
        return listener.passed;
    }

    @Test
    public void rightAnswerPassesAndWrongOneFails() throws Exception {
        assertEquals(true, play(rightTaps, rightAnswer));
        // The stones that the answer saves stay black and are drawn with a glad face.
        String saved = number == 10 ? "ee ef" : number == 11 ? "hi" : number == 17 ? "ee" : "";
        for (String point : saved.split(" ")) {
            if (point.isEmpty()) continue;
            assertTrue(game.getBoard().getStoneAt(Position.parse(point)).isBlack());
            assertEquals(point, "GLAD", game.getBoard().getLabel(Position.parse(point)));
        }
        // This second play reloads the problem, so nothing from the right attempt carries over.
        assertEquals(false, play(wrongTaps, wrongAnswer));
    }
}
