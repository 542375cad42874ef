/*
 * Checks Position.parse. Two letters give a column and a row counted from 1, with case and
 * surrounding spaces ignored. Empty text, "tt", "pass" and "*" give the one shared PASS object. A
 * colon splits the text into a pair whose empty side is PASS. Any other text gives RESIGN.
 */
package app.go;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PositionTest {

    @Test
    public void parsesPointsAndPasses() {
        // With a as 1, "cd" gives column 3 and row 4.
        assertEquals(new Position(3, 4), Position.parse("cd"));
        assertEquals(new Position(3, 4), Position.parse(" CD "));
        for (String pass : new String[]{"", "tt", "pass", "*"}) assertSame(Position.PASS, Position.parse(pass));
    }

    @Test
    public void parsesPairsWithAnOptionalEnd() {
        Position pair = Position.parse("aa:cd");
        assertEquals(new Position(1, 1), pair.upperPart());
        assertEquals(new Position(3, 4), pair.lowerPart());
        assertEquals(Position.PASS, Position.parse("cd:").lowerPart());
        assertEquals(new Position(3, 4), Position.parse("cd:").upperPart());
        assertEquals(new Position(3, 4), Position.parse(":cd").lowerPart());
    }

    @Test
    public void anythingElseIsResign() {
        for (String bad : new String[]{"c1", "abc", "abcd", "a", "abcde"}) assertSame(bad, Position.RESIGN, Position.parse(bad));
    }
}
