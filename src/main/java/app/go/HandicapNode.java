/*
 * Builds the setup node that places Black's handicap stones before play starts. setHandicap turns
 * a handicap count into black setup stones on fixed points, one per count, appended to
 * setupStones. It refuses to run while the node already has setup stones. reset replaces
 * setupStones with an empty list and clears the move, stones, name and marks.
 */
package app.go;

import go.common.Color;

import java.util.ArrayList;

public class HandicapNode extends GameNode {

    /**
     * Starts as Black, and none of the methods here change it.
     */
    Color nextPlayer = Color.Black;   // next_player

    public HandicapNode(GameBase game) {
        super(game);
    }

    /**
     * The lists are replaced by new ones rather than cleared, so a reference taken earlier still
     * holds the old stones; marks, by contrast, is cleared in place.
     */
    public void reset() {

        move = null;
        stones = new ArrayList<>();
        setupStones = new ArrayList<>();
        lastPosition = null;
        name = null;
        marks.clear();
    }

    /**
     * Stones go down in a fixed order: two opposite corners, the other two corners, then sides and
     * centre. Position takes the column first. On a 19 board star is 4, big is 16 and mid is 10,
     * so handicap 3 gives (16,4), (4,16) and (4,4).
     */
    public void setHandicap(int handicap, int boardSize) {

        if (hasSetupStones()) {
            throw new RuntimeException("不支持重复设置局面！");
        }
        if (!(handicap >= 1 && handicap <=25)) {
            throw new RuntimeException("handicap has wrong range");
        }

        if (!hasSetupStones()) {
            int star = 4;
            if (boardSize == 9) star = 3;
            // big is the star line on the far side; on a 9 board star is 3, big is 7 and mid is 5.
            int big = boardSize + 1 - star;
            int mid = (boardSize + 1) / 2;
            for (int i = 1; i <= handicap; i++) {
                Position pos;
                switch (i) {
                case 1:
                    pos = new Position(big, star); break;
                case 2:
                    pos = new Position(star, big); break;
                case 3:
                    pos = new Position(star, star); break;
                case 4:
                    pos = new Position(big, big); break;
                case 5:
                    // Handicap 5 puts its fifth stone in the centre, while 6 or more use the side
                    // point (star, mid) here.
                    if (handicap != 5)
                        pos = new Position(star, mid);
                    else
                        pos = new Position(mid, mid);
                    break;
                case 6:
                    pos = new Position(big, mid); break;
                // Handicap 7 puts its seventh stone in the centre, while 8 or more use (mid, star)
                // and reach the centre only through case 9.
                case 7:
                    if (handicap != 7)
                        pos = new Position(mid, star);
                    else
                        pos = new Position(mid, mid);
                    break;
                case 8:
                    pos = new Position(mid, big); break;
                case 9:
                    pos = new Position(mid, mid); break;
                case 10:
                    pos = new Position(3, 7); break;
                case 11:
                    pos = new Position(17,13); break;
                case 12:
                    pos = new Position(7, 17); break;
                case 13:
                    pos = new Position(13, 3); break;
                case 14:
                    pos = new Position(7, 3); break;
                case 15:
                    pos = new Position(13, 17); break;
                case 16:
                    pos = new Position(3, 13); break;
                case 17:
                    pos = new Position(17, 7); break;
                case 18:
                    pos = new Position(3, 3); break;
                case 19:
                    pos = new Position(17, 17); break;
                case 20:
                    pos = new Position(3, 17); break;
                case 21:
                    pos = new Position(17, 3); break;
                case 22:
                    pos = new Position(7, 7); break;
                case 23:
                    pos = new Position(13, 13); break;
                case 24:
                    pos = new Position(7, 13); break;
                case 25:
                    pos = new Position(13, 7); break;
                default:
                    pos = Position.PASS; break;
                }
                // Each chosen point becomes a black Stone, appended in order of i.
                setupStones.add(new Stone(StoneColor.BLACK, pos));
            }
        }
    }
}
