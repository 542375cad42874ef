/*
 * Board with two mark lists and a comment on top of the stone layer, and the code that applies a
 * node's recorded changes to them. labels holds board marks, and tempLabels the generated letters
 * and move numbers. applyChanges maps a node's marks onto getMarks and its labels onto
 * getTempMarks, then sets the comment from the node's name.
 */
package go.board;

import android.support.annotation.Nullable;

import app.go.Mark;
import app.go.MarkList;
import app.go.Node;
import app.go.Position;

public class MarkedBoard extends MoveBoard implements Markup {

    /**
     * playMove moves these entries into a node's records and empties the list.
     */
    protected MarkList labels = new MarkList();
    protected MarkList tempLabels = new MarkList();
    @Nullable protected String comment;

    public MarkedBoard(int size) {
        super(size);
    }

    /**
     * Only the comment is carried over, and the copy starts with empty mark lists.
     */
    public MarkedBoard(MarkedBoard copyFrom) {
        super(copyFrom);
        comment = copyFrom.comment;
    }

    @Override
    public MarkList getMarks() { return labels; }

    @Override
    public MarkList getTempMarks() { return tempLabels; }

    @Override
    @Nullable
    public String getComment() { return comment; }

    @Override
    public void setComment(String s) { comment = s; }

    /**
     * A mark in labels hides a temp label at the same point.
     */
    @Nullable
    public String getLabel(Position pos) {

        String s = labels.getLabel(pos);
        if (s == null) {
            s = tempLabels.getLabel(pos);
        }
        return s;
    }

    /**
     * Apply change (to marks, labels and comment) recorded in a node to the target.
     *
     * @param source the node holding the changes.
     */
    public static void applyChanges(Node source, Markup target) {
        // apply marks (marks only on board)
        for (Mark m1 : source.marks) {
            // "RM" removes the target mark. Otherwise a missing mark is added and one with a
            // different label, nulls compared too, is replaced, so equal labels leave the list
            // untouched.
            Mark m2 = target.getMarks().findMark(m1.position);
            if ("RM".equals(m1.label)) {
                if (m2 != null) target.getMarks().remove(m2);
            } else {
                if (m2 == null)
                    target.getMarks().addLabel(m1.label, m1.position);
                else if ((m2.label != null && !m2.label.equals(m1.label)) || (m2.label == null && m1.label != null)) {
                    target.getMarks().remove(m2);
                    target.getMarks().addLabel(m1.label, m1.position);
                }
            }
        }

        // apply labels (marks only on board)
        for (Mark m1 : source.labels) {
            // Here a null label removes a mark just as "RM" does, unlike the marks above. The
            // comment is then set to source.name even when it is null.
            Mark m2 = target.getTempMarks().findMark(m1.position);
            if (m1.label == null || "RM".equals(m1.label)) {
                if (m2 != null) target.getTempMarks().remove(m2);
            } else {
                if (m2 == null)
                    target.getTempMarks().addLabel(m1.label, m1.position);
                else if (!m1.label.equals(m2.label)) {
                    target.getTempMarks().remove(m2);
                    target.getTempMarks().addLabel(m1.label, m1.position);
                } // equals label
            }
        }

        // copy comment
        target.setComment(source.name);
    }

}
