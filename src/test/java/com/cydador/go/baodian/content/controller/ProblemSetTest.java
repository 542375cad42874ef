/*
 * Checks the problem set read from the app's resources and the progress rules built on it.
 * Section.parse addresses a sub-section by three strings. readProblems and FilteredSGF load SGF
 * texts, which ProblemFactory turns into games. AnswerStore records right and wrong answers by
 * problem number, and ProblemController and Section.resolveStatus turn those records into pass
 * levels and unlock states.
 */
package com.cydador.go.baodian.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import app.go.Game;
import app.go.Position;

import com.cydador.go.baodian.model.AnswerStore;
import com.cydador.go.baodian.model.FilteredSGF;
import com.cydador.go.baodian.model.Section;
import com.cydador.go.baodian.model.struct.AnswerResult;
import com.cydador.go.baodian.model.struct.NameAndRange;
import com.cydador.go.baodian.model.struct.PassLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;

import go.common.Color;
import sgf.ProblemFactory;

/** The shipped problem set as problem_setting.xml lays it out, and the progress rules over it. */
@RunWith(RobolectricTestRunner.class)
public class ProblemSetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();
    /**
     * Sub-section 1-1, used by the progress tests.
     */
    private final Section first = Section.parse("0", "1", "1");

    @Test
    public void everySubSectionLoadsItsProblemsOnTheRootWithBlackToMove() {
        // i maps to sub-sections 1-1 to 1-4 and 2-1 to 2-4; for example, i=5 gives "2" and "2".
        // Sub-sections 1-1 to 1-3 hold five problems each, 1-4 holds six, and each later one holds
        // one.
        int[] counts = {5, 5, 5, 6, 1, 1, 1, 1};
        HashSet<String> types = new HashSet<>();
        for (int i = 0; i < counts.length; i++) {
            ArrayList<String> ids = Section.parse("0", "" + (i / 4 + 1), "" + (i % 4 + 1)).readProblems(context);
            assertEquals(counts[i], ids.size());
            for (String id : ids) {
                Game game = (Game) ProblemFactory.getGame(id);
                assertNotNull(id, game);
                assertEquals(9, game.getBoard().getSize());
                assertEquals(game.getRoot(), game.currentNode());
                assertEquals(Color.Black, game.turn());
                // Only the first four sub-sections feed the type set, keyed by the problem info's
                // date field. Their 5+5+5+6=21 problems give 21 distinct values, so each has its
                // own type.
                if (i < 4) types.add(game.getProblemInfo().date);
            }
        }
        assertEquals(21, types.size());
        // A count of 0 reads the whole file, up to readNext's null.
        assertEquals(21, new FilteredSGF(new NameAndRange("Basic1", 1, 0)).loadProblems(resources).size());
        // Sub-section 2-1 starts locked.
        assertEquals(PassLevel.Lock, Section.parse("0", "2", "1").resolveStatus(context));
        // A size that is not a number makes getGame return null.
        assertNull(ProblemFactory.getGame("(;SZ[nine])"));
    }

    @Test
    public void loadingRecordsCapturesAndLeavesOnlyTheRootOnTheBoard() {
        // The first eight problems of Basic1, from number 1.
        ArrayList<String> ids = new FilteredSGF(new NameAndRange("Basic1", 1, 8)).loadProblems(resources);
        Game game = (Game) ProblemFactory.getGame(ids.get(0));
        assertTrue(game.getBoard().getStoneAt(Position.parse("ba")).isBlack());
        // The wrong line's reply takes the black stone.
        assertEquals(Position.parse("ba"), game.getRoot().children().get(1).firstChild().move.prisoners.get(0));
        // The judged move of the last problem carries a mark that the root's board must not show.
        game = (Game) ProblemFactory.getGame(ids.get(7));
        assertTrue(game.getBoard().getMarks().isEmpty());
        assertTrue(game.getBoard().getStoneAt(Position.parse("ef")).isEmpty());
    }

    @Test
    public void nextIndexFollowsTheUnbrokenRunOfRightAnswers() {
        // nextIndex gives the problem after an unbroken run of right answers from 1. It gives -1
        // once any answer breaks the run or the run covers all five. Traced: nothing gives 1; 1
        // right gives 2; 1 and 3 right give -1; 2 wrong keeps -1; 2 right gives 4; all five right
        // give -1.
        AnswerStore store = AnswerStore.load(context);
        assertEquals(1, store.nextIndex(resources, first));
        store.saveStatus(context, first, 1, AnswerResult.Right);
        assertEquals(2, store.nextIndex(resources, first));
        store.saveStatus(context, first, 3, AnswerResult.Right);
        assertEquals(-1, store.nextIndex(resources, first));
        store.saveStatus(context, first, 2, AnswerResult.Wrong);
        assertEquals(-1, store.nextIndex(resources, first));
        store.saveStatus(context, first, 2, AnswerResult.Right);
        assertEquals(4, store.nextIndex(resources, first));
        store.saveStatus(context, first, 4, AnswerResult.Right);
        store.saveStatus(context, first, 5, AnswerResult.Right);
        assertEquals(-1, store.nextIndex(resources, first));
    }

    @Test
    public void passLevelRisesAtThreeFourAndFiveRightOfFiveAndOpensTheNextSubSection() {
        ProblemController controller = new ProblemController(context, first, null);
        Section next = Section.parse("0", "1", "2");
        // One or two right answers keep Open, three give PassLow, four PassMiddle and five
        // PassHigh.
        PassLevel[] levels = {PassLevel.Open, PassLevel.Open, PassLevel.PassLow, PassLevel.PassMiddle, PassLevel.PassHigh};
        for (int right = 1; right <= 5; right++) {
            AnswerStore.load(context).saveStatus(context, first, right, AnswerResult.Right);
            // True after the third, fourth and fifth right answers, when the level reaches or
            // rises within a pass.
            assertEquals(right >= 3, controller.updatePassLevel());
            assertEquals(levels[right - 1], first.resolveStatus(context));
            // Sub-section 1-2 stays Forbid until 1-1 reaches a pass level, then opens.
            assertEquals(right >= 3 ? PassLevel.Open : PassLevel.Forbid, next.resolveStatus(context));
        }
        // A repeat call with nothing new saved returns false.
        assertEquals(false, controller.updatePassLevel());
    }
}
