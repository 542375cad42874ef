/*
 * Applies Go moves to the board inherited from BoardBase and judges whether they are legal.
 * applyPlacement plays a move and stores what it changed (prisoners, the ko point and last move
 * from before) in the Placement itself. undoPlacement reads those back, so moves must be undone in
 * the reverse order they were applied. The ko field and lastMove are state shared by all of these.
 * String and liberty searches (groupAt, addLiberties) serve both the capture logic and the
 * legality test.
 */
package go.board;

import android.support.annotation.Nullable;

import app.go.Placement;
import app.go.PointSet;
import app.go.Position;
import app.go.StoneColor;

import java.util.ArrayList;

/**
 * The rules of Go on a board: a stone takes the enemy strings left without liberties; suicide
 * and the immediate retake of a single-stone ko are refused by tryMove and isPlaceable.
 */
public class MoveBoard extends BoardBase {

    /** Where the side that just lost a single stone to a ko capture may not retake at once. */
    private @Nullable Position ko;

    public MoveBoard(int size) {
        super(size);
    }

    public MoveBoard(MoveBoard copyFrom) {
        super(copyFrom);
        // The ko point is shared state that is not on the board, so a copy needs it to judge the
        // same moves as the original.
        ko = copyFrom.ko;
    }

    /**
     * Plays the placement: its stone goes down, the enemy strings without liberties are removed
     * and recorded in its prisoners (left null when nothing is taken). Legality is the caller's
     * test (tryMove).
     */
    public void applyPlacement(Placement p) {
        // The undo record is written before the off-board return, so a pass still saves and clears
        // the ko point and becomes the last move.
        p.prisoners = null;
        p.koBefore = ko;
        p.lastBefore = lastMove;
        ko = null;
        lastMove = p.position;
        if (!isOnBoard(p.position)) return;
        setStone(p.position, p.color);
        PointSet taken = new PointSet();
        for (Position n : p.position.adjacent()) {
            // Strings already marked for capture are skipped, so a string touching the new stone
            // on two sides is collected once.
            if (getStoneAt(n).equals(p.color.opposite()) && !taken.contains(n)) {
                PointSet group = groupAt(n);
                if (libertyCount(group) == 0) taken.addAll(group);
            }
        }
        // Captured stones are removed only after every neighbour has been checked, so each enemy
        // string's liberties are counted on the board before any removal.
        for (Position q : taken) setStone(q, StoneColor.EMPTY);
        if (taken.isEmpty()) return;
        p.prisoners = taken;
        // A ko arises only when one stone is taken and the capturing stone stands alone with that
        // single liberty. For example, White plays into a point surrounded by three Black stones
        // and takes one Black stone: the empty point of that stone is then White's only liberty,
        // so it becomes the ko point for Black.
        if (taken.size() == 1 && groupAt(p.position).size() == 1 && libertyCount(groupAt(p.position)) == 1) {
            ko = taken.get(0);
        }
    }

    /**
     * Takes a played placement back: its stone leaves, the stones it took return, and the ko
     * point and last move are those from before it.
     */
    public void undoPlacement(Placement p) {
        // The ko point and last move are restored before the off-board return, so undoing a pass
        // also brings them back.
        ko = p.koBefore;
        lastMove = p.lastBefore;
        if (!isOnBoard(p.position)) return;
        setStone(p.position, StoneColor.EMPTY);
        if (p.prisoners != null) {
            // Prisoners are restored in the colour opposite to the mover, since only enemy stones
            // are ever taken.
            for (Position q : p.prisoners) setStone(q, p.color.opposite());
        }
    }

    /**
     * Whether color may play at pos: an empty point on the board, no suicide, no immediate ko
     * retake. The board is left as it was.
     */
    public boolean tryMove(StoneColor color, Position pos) {
        if (!isOnBoard(pos) || !getStoneAt(pos).isEmpty()) return false;
        // The ko point is refused only when the last stone played differs from color; once that
        // side has played elsewhere, lastMove moves on and the retake is allowed.
        if (pos.equals(ko) && !color.equals(getStoneAt(lastMove))) return false;
        // The stone is placed temporarily so groupAt and libertyCount see the board after the
        // move; it is always removed again before returning.
        setStone(pos, color);
        boolean legal = libertyCount(groupAt(pos)) > 0;
        for (Position n : pos.adjacent()) {
            // A move with no liberties of its own is still legal if it leaves an adjacent enemy
            // string with none, since that string is captured. Once legal is true, later
            // neighbours are not checked.
            if (!legal && getStoneAt(n).equals(color.opposite())) legal = libertyCount(groupAt(n)) == 0;
        }
        setStone(pos, StoneColor.EMPTY);
        return legal;
    }

    /** tryMove for the side to move: the opponent of the last stone played, else Black. */
    public boolean isPlaceable(Position pos) {
        StoneColor last = getStoneAt(lastMove);
        // When lastMove holds no stone (no move yet, or a pass), Black is assumed to be the side
        // to move.
        return tryMove(last.isStone() ? last.opposite() : StoneColor.BLACK, pos);
    }

    /** The connected points of the same content as pos. */
    public PointSet groupAt(Position pos) {
        PointSet group = new PointSet();
        StoneColor color = getStoneAt(pos);
        group.add(pos);
        // Breadth-first search: the list grows while it is walked, and the index loop stops once
        // no new point of the same content was added. Empty points form groups too.
        for (int i = 0; i < group.size(); i++) {
            for (Position n : group.get(i).adjacent()) {
                if (getStoneAt(n).equals(color) && !group.contains(n)) group.add(n);
            }
        }
        return group;
    }

    public PointSet libertiesOf(Position pos) {
        PointSet liberties = new PointSet();
        collectLiberties(pos, liberties);
        return liberties;
    }

    /** Adds the liberties of the string at pos that liberties lacks. */
    public void collectLiberties(Position pos, PointSet liberties) {
        addLiberties(groupAt(pos), liberties);
    }

    /**
     * Each empty point next to the group counts once, however many of its stones touch it.
     */
    public int libertyCount(PointSet group) {
        PointSet liberties = new PointSet();
        addLiberties(group, liberties);
        return liberties.size();
    }

    private void addLiberties(PointSet group, PointSet liberties) {
        for (Position p : group) {
            for (Position n : p.adjacent()) {
                if (getStoneAt(n).isEmpty() && !liberties.contains(n)) liberties.add(n);
            }
        }
    }

    /** The orthogonal neighbours of pos holding color. */
    public int countNeighbors(StoneColor color, Position pos) {
        int count = 0;
        for (Position n : pos.adjacent()) if (getStoneAt(n).equals(color)) count++;
        return count;
    }

    /** The points holding a stone of either colour. */
    public ArrayList<Position> stonePositions() {
        ArrayList<Position> list = new ArrayList<>();
        for (Position p : getAllPoints()) if (getStoneAt(p).isStone()) list.add(p);
        return list;
    }
}
