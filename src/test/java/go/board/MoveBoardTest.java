/*
 * Checks MoveBoard's rules on a 9x9 board whose points run from 1 to 9, since 0,1 is refused. The
 * tests cover captures recorded as prisoners and undone, suicide refused unless it captures, a ko
 * retake refused until other moves intervene, and the string, liberty and neighbour queries.
 * board() places stones of one colour with setStone, which puts them directly. Each test builds
 * its position first, then applies moves with applyPlacement or tests them with tryMove.
 */
package go.board;

import app.go.Game;
import app.go.Placement;
import app.go.PointSet;
import app.go.Position;
import app.go.StoneColor;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MoveBoardTest {

    static Position p(int col, int row) { return new Position(col, row); }

    static MoveBoard board(StoneColor color, Position... stones) {
        MoveBoard b = new MoveBoard(9);
        for (Position s : stones) b.setStone(s, color);
        return b;
    }

    @Test
    public void fillingTheLastLibertyCapturesTheStringAndStepBackReturnsIt() {
        Game game = new Game();
        game.getProblemInfo().boardSize = 9;
        game.init();
        GameBoard b = game.getBoard();
        // The two white stones at 1,1 and 2,1 have 2,2 as their only liberty, because 3,1 and 1,2
        // are black. The first playMove places a black stone there.
        b.setStone(p(1, 1), StoneColor.WHITE);
        b.setStone(p(2, 1), StoneColor.WHITE);
        b.setStone(p(3, 1), StoneColor.BLACK);
        b.setStone(p(1, 2), StoneColor.BLACK);

        game.playMove(p(2, 2));
        assertTrue(b.getStoneAt(p(1, 1)).isEmpty());
        assertTrue(b.getStoneAt(p(2, 1)).isEmpty());
        // prisoners lists the taken stones in the order the capture found them, 2,1 before 1,1.
        assertEquals(Arrays.asList(p(2, 1), p(1, 1)), game.currentNode().move.prisoners);

        game.goBack();
        assertTrue(b.getStoneAt(p(1, 1)).isWhite());
        assertTrue(b.getStoneAt(p(2, 1)).isWhite());
        assertTrue(b.getStoneAt(p(2, 2)).isEmpty());

        game.forward();
        assertTrue(b.getStoneAt(p(1, 1)).isEmpty());
        assertTrue(b.getStoneAt(p(2, 2)).isBlack());
    }

    @Test
    public void aMoveThatTakesNothingRecordsNoAnnotation() {
        MoveBoard b = board(StoneColor.WHITE, p(5, 5));
        Placement move = new Placement(StoneColor.BLACK, p(5, 6));
        b.applyPlacement(move);
        // When nothing is taken, prisoners stays null rather than becoming an empty list.
        assertNull(move.prisoners);
        assertTrue(b.getStoneAt(p(5, 5)).isWhite());
    }

    @Test
    public void suicideIsRefusedUnlessItCaptures() {
        MoveBoard b = board(StoneColor.BLACK, p(2, 1), p(1, 2));
        // White at 1,1 would have no liberty and takes nothing, so it is refused. Black there
        // joins its own stones and is allowed. tryMove only tests the move, so 1,1 stays empty.
        assertFalse(b.tryMove(StoneColor.WHITE, p(1, 1)));
        assertTrue(b.tryMove(StoneColor.BLACK, p(1, 1)));
        assertTrue(b.getStoneAt(p(1, 1)).isEmpty());

        b.setStone(p(3, 1), StoneColor.WHITE);
        b.setStone(p(2, 2), StoneColor.WHITE);
        b.setStone(p(1, 3), StoneColor.WHITE);
        // With white at 3,1, 2,2 and 1,3, the black stones at 2,1 and 1,2 each have 1,1 as their
        // last liberty, so white there captures and is allowed. The board is unchanged, so 2,1 is
        // still black and occupied, and 0,1 lies off the board.
        assertTrue(b.tryMove(StoneColor.WHITE, p(1, 1)));
        assertTrue(b.getStoneAt(p(2, 1)).isBlack());
        assertFalse(b.tryMove(StoneColor.WHITE, p(2, 1)));
        assertFalse(b.tryMove(StoneColor.WHITE, p(0, 1)));
    }

    /** Black at 5,5 can take the white stone at 4,5 as a ko. */
    static MoveBoard koShape() {
        MoveBoard b = board(StoneColor.BLACK, p(4, 4), p(3, 5), p(4, 6));
        for (Position w : new Position[]{p(5, 4), p(4, 5), p(6, 5), p(5, 6)}) b.setStone(w, StoneColor.WHITE);
        return b;
    }

    @Test
    public void anImmediateKoRetakeIsRefused() {
        MoveBoard b = koShape();
        Placement take = new Placement(StoneColor.BLACK, p(5, 5));
        b.applyPlacement(take);
        // Black at 5,5 takes the lone white stone at 4,5. Retaking there at once is refused to
        // White and isPlaceable is false, while tryMove still passes for Black, so the ban binds
        // only the opponent.
        assertEquals(Arrays.asList(p(4, 5)), take.prisoners);
        assertFalse(b.tryMove(StoneColor.WHITE, p(4, 5)));
        assertFalse(b.isPlaceable(p(4, 5)));
        assertTrue(b.tryMove(StoneColor.BLACK, p(4, 5)));

        // One move by each side elsewhere lifts the ban.
        b.applyPlacement(new Placement(StoneColor.WHITE, p(9, 9)));
        b.applyPlacement(new Placement(StoneColor.BLACK, p(1, 9)));
        assertTrue(b.isPlaceable(p(4, 5)));

        // undoPlacement of the capture returns the prisoner to 4,5 and clears 5,5.
        b.undoPlacement(take);
        assertTrue(b.getStoneAt(p(4, 5)).isWhite());
        assertTrue(b.getStoneAt(p(5, 5)).isEmpty());
    }

    @Test
    public void undoingTheMoveAfterAKoCaptureRestoresTheKo() {
        MoveBoard b = koShape();
        b.applyPlacement(new Placement(StoneColor.BLACK, p(5, 5)));
        Placement elsewhere = new Placement(StoneColor.WHITE, p(9, 9));
        // Applying and then undoing a move after the capture brings back the ban on 4,5.
        b.applyPlacement(elsewhere);
        b.undoPlacement(elsewhere);
        assertFalse(b.tryMove(StoneColor.WHITE, p(4, 5)));
        assertTrue(b.tryMove(StoneColor.BLACK, p(4, 5)));
        assertFalse(b.isPlaceable(p(4, 5)));
    }

    @Test
    public void stringsLibertiesAndNeighbours() {
        MoveBoard b = board(StoneColor.BLACK, p(1, 1), p(2, 1));
        b.setStone(p(1, 2), StoneColor.WHITE);
        // groupAt lists the string starting from the given stone. libertiesOf gives 3,1 then 2,2,
        // in the order the search reaches them.
        assertEquals(Arrays.asList(p(1, 1), p(2, 1)), b.groupAt(p(1, 1)));
        assertEquals(Arrays.asList(p(3, 1), p(2, 2)), b.libertiesOf(p(1, 1)));

        PointSet liberties = new PointSet();
        liberties.add(p(2, 2));
        // collectLiberties adds into an existing set without duplicates, so 2,2 being present
        // already keeps the size at 2.
        b.collectLiberties(p(1, 1), liberties);
        assertEquals(2, liberties.size());
        // The white stone at 1,2 has 2,2 and 1,3 free, and 2,2 touches one black stone, 2,1.
        // stonePositions lists every stone row by row, columns ascending.
        assertEquals(2, b.libertyCount(b.groupAt(p(1, 2))));
        assertEquals(1, b.countNeighbors(StoneColor.BLACK, p(2, 2)));
        assertEquals(Arrays.asList(p(1, 1), p(2, 1), p(1, 2)), b.stonePositions());
    }
}
