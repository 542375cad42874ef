/*
 * An ordered point list that may hold duplicates; countOf counts the copies of a point, and
 * combine merges two lists without adding a point already present.
 */
package app.go;

import java.util.ArrayList;

/**
 * An ordered list of points, such as a string of stones, its liberties or the stones a move took.
 */
public class PointSet extends ArrayList<Position> {

    public int countOf(Position p) {
        int n = 0;
        for (Position q : this) if (q.equals(p)) n++;
        return n;
    }

    /**
     * The points of this set, then those of other that this one lacks.
     */
    public PointSet combine(PointSet other) {
        PointSet union = new PointSet();
        union.addAll(this);
        // Duplicates already in this set are kept and only other's points are checked, so [a, a]
        // combined with [a, b] gives [a, a, b].
        for (Position p : other) if (!union.contains(p)) union.add(p);
        return union;
    }
}
