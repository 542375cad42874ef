/*
 * Checks where HandicapNode puts handicap stones. The placed helper gives a fresh node a handicap
 * and board size, asserts that every setup stone is black and returns their points in order. The
 * tests compare those lists, and expect a RuntimeException when a second handicap is set or the
 * count is out of range.
 */
package app.go;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HandicapNodeTest {

    static List<Position> placed(int handicap, int size) {
        HandicapNode node = new HandicapNode(new Game());
        node.setHandicap(handicap, size);
        List<Position> list = new ArrayList<>();
        // The order of setupStones is kept in the list, since the assertions compare points by
        // position in it.
        for (Stone s : node.setupStones) {
            assertTrue(s.color.isBlack());
            list.add(s.position);
        }
        return list;
    }

    static Position p(int col, int row) { return new Position(col, row); }

    @Test
    public void stonesGoOnTheStarPointsOfTheBoardSize() {
        assertEquals(Arrays.asList(p(16, 4), p(4, 16), p(4, 4), p(16, 16)), placed(4, 19));
        assertEquals(p(10, 10), placed(5, 19).get(4));
        assertEquals(Arrays.asList(p(4, 10), p(16, 10)), placed(6, 19).subList(4, 6));
        assertEquals(p(10, 10), placed(7, 19).get(6));
        assertEquals(Arrays.asList(p(7, 3), p(3, 7), p(3, 3), p(7, 7), p(3, 5), p(7, 5), p(5, 3), p(5, 7), p(5, 5)),
                placed(9, 9));
    }

    @Test(expected = RuntimeException.class)
    public void aSecondHandicapIsRefused() {
        HandicapNode node = new HandicapNode(new Game());
        node.setHandicap(2, 19);
        node.setHandicap(2, 19);
    }

    @Test(expected = RuntimeException.class)
    public void aHandicapOutOfRangeIsRefused() {
        new HandicapNode(new Game()).setHandicap(26, 19);
    }
}
