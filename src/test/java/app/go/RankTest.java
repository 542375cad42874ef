/*
 * Checks that Rank reads rank text in several spellings and scripts into one level. It prints that
 * level as a number with a lower-case k, d or p, and sorts kyu below dan. It also places the level
 * in the bands its predicates name. Text it does not list, null included, becomes UNKNOWN, which
 * is in no band and prints as empty text.
 */
package app.go;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RankTest {

    @Test
    public void bandsFollowTheLevelOrder() {
        Rank d3 = new Rank(" 3d");
        assertTrue(d3.isAmateurDan());
        assertFalse(d3.isProfessional());
        assertEquals("3d", d3.toString());

        // Text in Chinese script parses too; this one is professional and prints as 1p.
        Rank p1 = new Rank("初段");
        assertTrue(p1.isProfessional());
        assertTrue(p1.isDanOrPro() && d3.isDanOrPro());
        assertFalse(p1.isAmateurDan());
        assertEquals("1p", p1.toString());

        Rank k9 = new Rank("9K");
        assertTrue(k9.isLowerKyu());
        assertTrue(k9.isMidKyuBand());
        assertFalse(k9.isLowKyuBand());
        assertEquals("9k", k9.toString());

        // 15 kyu is outside the lower-kyu group that holds 9 kyu, but it falls in the intermediate
        // band.
        Rank k15 = new Rank("15级");
        assertFalse(k15.isLowerKyu());
        assertTrue(k15.isIntermediate());
        assertTrue(new Rank("25K").isNovice());
        assertTrue(new Rank("1K").isHighKyuBand());
        assertFalse(new Rank("1K").isDanOrPro());
        assertTrue(new Rank("1K").compareTo(new Rank("1D")) < 0);
    }

    @Test
    public void unlistedTextIsUnknownAndInNoBand() {
        // 8D is not listed, so it equals UNKNOWN rather than being an amateur dan.
        Rank r = new Rank("8D");
        assertEquals(Rank.UNKNOWN, r);
        assertEquals(Rank.UNKNOWN, new Rank((String) null));
        assertFalse(r.isKyu() || r.isAmateurDan() || r.isProfessional() || r.isLowerKyu() || r.isDanOrPro());
        assertEquals("", r.toString());
    }
}
