/*
 * Adds variation letters and move numbers to a marked board and records each label change in the
 * node that caused it. The forward value goes into node.labels and the previous value into
 * node.counterpart.labels. stepForward and stepBack replay those records through
 * MarkedBoard.applyChanges after placing or undoing stones. playMove records a new move through
 * refreshNode, while rebuildMarks wipes the records below the current node and regenerates them by
 * a depth-first walk. labelMode and moveNumberMode choose which labels appear.
 */
package go.board;

import android.support.annotation.Nullable;

import app.go.GameBase;
import app.go.GameNode;
import app.go.Mark;
import app.go.MarkList;
import app.go.Placement;
import app.go.Position;
import app.go.Stone;
import app.go.StoneColor;

import go.common.DisplayMode;
import go.common.LabelMode;

public class GameBoard extends MarkedBoard {

    public LabelMode labelMode = LabelMode.DoNotPrompt;
    public DisplayMode moveNumberMode = DisplayMode.None;

    public GameBoard(int size) {
        super(size);
    }

    public GameBoard(MarkedBoard copyFrom) {
        super(copyFrom);
    }

    public void playMove(GameNode node, StoneColor color, Position pos) {

        node.move = new Placement(color, pos);
        this.getStoneAt(node.position());
        // Stones change first, so the label steps that follow see the new move.
        this.applyPlacement(node.move);
        // 检查标记
        for (Mark mark: labels) {
            // Each pending board mark is recorded in node.marks as cleared and in the
            // counterpart's marks with its label, then the board list is emptied.
            node.marks.addLabel(null, mark.position);
            node.counterpart.marks.addLabel(mark.label, mark.position);
        }
        labels.clear();
        // 检查注解
        if ((comment != null && !comment.equals(node.name)) || (comment == null && node.name != null)) {
            // The counterpart keeps the current comment to restore on step back, and the board
            // shows the node's name instead.
            node.counterpart.name = comment;
            comment = node.name;
        }
        refreshNode(node);
    }

    /**
     * The rebuild is skipped when the mode is unchanged, since it walks the whole subtree below
     * the current node.
     */
    public void setMoveNumberMode(GameBase game, DisplayMode mode) {
        if (this.moveNumberMode != mode) {
            this.moveNumberMode = mode;
            rebuildMarks(game);
        }
    }

    // Refresh markers.
    void refreshNode(GameNode node) {

        // Letters are recorded on the variation root and cleared on this node, and the previous
        // move's label is removed. Only then are this move's number and its children's letters
        // set, and a pass gets neither of those two.
        markVariationLabels(node);  // 变更形态
        clearSiblingLabels(node);   // 侧向标记
        markParentMoves(node);      // 落子数
        if (!node.position().isPass()) {
            markMoveNumber(node);   // 当前手数
            markChildLabels(node);  // 预测分岔
        }
    }

    // Set a temp label at pos and record the change in the node.
    void setMarkAt(GameNode node, Position pos, @Nullable String label) {

        // Acts only when the label really changes, with nulls compared too. oldLabel is the old
        // value the counterpart needs to restore.
        String oldLabel = this.tempLabels.getLabel(pos);
        if ((oldLabel != null && !oldLabel.equals(label)) || (oldLabel == null && label != null)) {
            swapLabel(node, pos, label, oldLabel);
            this.tempLabels.setLabel(label, pos);
        }
    }

    /**
     * Records one label change at pos: newLabel going forward in node, and oldLabel going back in
     * the counterpart. An existing record only has its forward value updated, so the counterpart
     * keeps the label from before the first change. If the point returns to that label, both
     * records are dropped. Example: clearing "LB:a" records null and "LB:a", and setting "LB:a"
     * again in the same node removes both.
     */
    private static Position swapLabel(GameNode node, Position pos, @Nullable String newLabel, @Nullable String oldLabel) {
        if (!node.labels.hasPosition(pos)) {
            node.labels.addLabel(newLabel, pos);
            node.counterpart.labels.addLabel(oldLabel, pos);
        } else {
            String s = node.counterpart.labels.getLabel(pos);
            if ((s != null && s.equals(newLabel)) || (s == null && newLabel == null)) {
                node.labels.removeFirstMark(pos);
                node.counterpart.labels.removeFirstMark(pos);
            } else {
                node.labels.setLabel(newLabel, pos);
            }
        }
        return pos;
    }

    private void markVariationLabels(GameNode node) {

        GameNode parent = node.variationRoot();
        switch (labelMode) {
        case DoNotPrompt:
            break;
        case VariationDiagram:
            // A single child is no variation, so nothing is shown.
            if (parent.children().size() <= 1)
                break;
            // With exactly two branches the parent labels both. The sibling removes this move's
            // label going forward and restores it going back; a pass has no label.
            if (parent.children().size() == 2) {
                for (GameNode child : parent.children()) {
                    if (!child.hasMove() || child.position().isPass())
                        continue;
                    String label = "LB:" + labelFor(child);
                    setMarkAt(parent, child.position(), label);
                    if (child != node && !node.position().isPass()) {
                        swapLabel(child, node.position(), null, "LB:" + labelFor(node));
                    }
                }
                break;
            }
            // more than two variations: label this move as with AlwaysPrompt
        case AlwaysPrompt:
            // Labels are set only when the variation root is the node's direct parent. Each other
            // child move records that this label is removed when it is played.
            if (!node.hasMove() || node.position().isPass()) return;
            String label = "LB:" + labelFor(node);
            if (node.parent == parent) {
                setMarkAt(parent, node.position(), label);
                for (GameNode child : parent.childMoves()) {
                    if (!child.position().isPass() && child != node)
                        swapLabel(child, node.position(), null, label);
                }
            }
            break;
        }
    }

    // Variation letter of a move among its parent's children: "@" for the first, then a-z.
    String labelFor(GameNode node) {
        // Moves without a point are rejected, so callers filter out setup nodes and passes first.
        if (!node.hasMove() || node.position().isPass()) {
            throw new RuntimeException("is NOT standard or isPass");
        }
        GameNode parent = node.parent;
        String label;
        while (parent != null) {
            // Nodes with neither a move nor setup stones are climbed past, and the index used is
            // that of the highest skipped node under its own parent.
            if (!parent.hasMove() && !parent.hasSetupStones()) {
                GameNode up = parent.parent;
                node = parent;
                parent = up;
                continue;
            }
            // Index 0, the main line, gets "@". Index 1 gives "a", 2 gives "b", up to 26 giving
            // "z", and a larger index throws.
            int index = parent.children().indexOf(node);
            if (index == -1) {
                continue;
            }
            if (index == 0) {
                label = "@";
            } else {
                if (index <= 0 || index > 26) {
                    throw new IndexOutOfBoundsException("ptr超出a-z范围");
                }
                label = String.valueOf((char) (index + 'a' - 1));
            }
            return label;
        }
        // Reached when no ancestor has a move or setup stones; the result is the four-letter text
        // "null", not a null reference.
        label = "null";
        return label;
    }

    private void clearSiblingLabels(GameNode node) {

        // Records in node that the letters on each child move of the variation root are removed;
        // VariationDiagram does this only when there are real branches.
        GameNode parent = node.variationRoot();
        switch (labelMode) {
        case DoNotPrompt:
            break;
        case AlwaysPrompt:
            for (GameNode child : parent.children()) {
                if (!child.hasMove() || child.position().isPass())
                    continue;
                setMarkAt(node, child.position(), null);
            }
            break;
        case VariationDiagram:
            if (parent.children().size() > 1) {
                for (GameNode child : parent.children()) {
                    if (!child.hasMove() || child.position().isPass())
                        continue;
                    setMarkAt(node, child.position(), null);
                }
            }
            break;
        }
    }

    private void markParentMoves(GameNode node) {

        GameNode parent = node.parent();
        // Nothing is removed when there is no parent or the parent was a pass, since a pass has no
        // point.
        if (parent != null && !parent.position().isPass()) {
            switch (moveNumberMode) {
            case None:
                break;
            case ShowAllNumber:
                // With all numbers shown, only a main-line node clears labels, and only on the
                // parent's child points that currently show one.
                if (node.isMainLine()) {
                    for (GameNode child : parent.children()) {
                        if (child.hasMove() && !child.position().isPass()
                                && tempLabels.getLabel(child.position()) != null) {
                            setMarkAt(node, child.position(), null);
                        }
                    }
                }
                break;
            case ShowLastMoveNumber:
            case UseEmotion:
                // Only the newest move keeps its number or marker, so the parent's is cleared.
                setMarkAt(node, parent.position(), null);
                break;
            }
        }
    }

    private void markMoveNumber(GameNode node) {
        // move number
        switch (moveNumberMode) {
        case None:
            break;
        case ShowLastMoveNumber:
            setMarkAt(node, node.position(), "LB:" + node.moveNumber());
            break;
        case UseEmotion:
            setMarkAt(node, node.position(), "NORMAL");
            break;
        case ShowAllNumber:
            setMarkAt(node, node.position(), "LB:" + node.moveNumber());
            if (node.move == null) throw new NullPointerException("GameBoard::node.move");
            // Also removes labels on the points listed in move.prisoners.
            if (node.move.hasPrisoners()) {
                if (node.move.prisoners == null)
                    throw new NullPointerException("GameBoard::node.move.prisoners");
                for (Position p : node.move.prisoners) { // 提子
                    if (tempLabels.getLabel(p) != null)
                        setMarkAt(node, p, null);
                }
            }
            break;
        }
    }

    private void markChildLabels(GameNode node) {

        // AlwaysPrompt labels every non-pass child move, even a lone one; VariationDiagram does so
        // only with at least two children.
        switch (labelMode) {
        case DoNotPrompt:
            break;
        case AlwaysPrompt:
            if (node.children().size() > 0) {
                for (GameNode child : node.children()) {
                    if (!child.hasMove() || child.position().isPass())
                        continue;
                    setMarkAt(node, child.position(), "LB:" + labelFor(child));
                }
            }
            break;
        case VariationDiagram:
            if (node.children().size() > 1) {
                for (GameNode child : node.children()) {
                    if (!child.hasMove() || child.position().isPass())
                        continue;
                    setMarkAt(node, child.position(), "LB:" + labelFor(child));
                }
            }
            break;
        }
    }

    // for rebuild marks.
    @Nullable
    MarkList walkNode(GameNode node) {


        // Replays refreshNode's steps except markVariationLabels for node and then its subtree,
        // depth first, so every node gets fresh forward and back records. A setup node only labels
        // its children.
        if (node.hasMove()) {
            clearSiblingLabels(node);
            markParentMoves(node);
            if (!node.position().isPass()) {
                markMoveNumber(node);
                markChildLabels(node);
            }
        } else if (node.hasSetupStones()) {
            markChildLabels(node);
        }
        // Snapshot of the labels right after node's own step, or null when node has no saved
        // marks; rebuildMarks restores the view from it.
        MarkList temp = null;
        if (node.hasSavedMarks()) {
            temp = new MarkList();
            temp.addAll(tempLabels);
        }
        if (node.children().size() == 1) {
            walkNode(node.firstChild());
        } else if (node.children().size() != 0) {
            // The labels from before any child ran are kept, so each branch after the first starts
            // from that state rather than from where the previous branch ended.
            MarkList marks = new MarkList();
            marks.addAll(tempLabels);
            for (GameNode child: node.children()) {
                if (node.children().indexOf(child) > 0) {
                    tempLabels.clear();
                    tempLabels.addAll(marks);
                }
                walkNode(child);
            }
        }
        return temp;
    }

    // Rebuild temp labels from the current node.
    public void rebuildMarks(GameBase game) {

        // The records are erased before walking because swapLabel keeps an existing record's back
        // value, so stale records would hold stale labels.
        this.tempLabels.clear();
        clearNodeMarks(game.currentNode());
        MarkList temp = walkNode(game.currentNode());

        // The walk leaves the labels of the last branch it visited; these are replaced by the
        // snapshot taken at the current node, or left empty when none was saved.
        this.tempLabels.clear();
        if (temp != null) {
            this.tempLabels.addAll(temp);
        }
    }

    // recursively
    void clearNodeMarks(GameNode node) {

        // Only the label records are cleared; node.marks and the counterpart's marks are kept.
        node.labels.clear();
        node.counterpart.labels.clear();
        for (GameNode child : node.children()) {
            clearNodeMarks(child);
        }
    }

    public void stepForward(GameNode node) {

        applyNextMove(node);
        MarkedBoard.applyChanges(node, this);
    }

    /**
     * Mirror of stepForward: stones are undone, then the counterpart's records restore the
     * previous labels and comment.
     */
    public void stepBack(GameNode node) {

        undoCurrentMove(node);
        MarkedBoard.applyChanges(node.counterpart, this);
    }

    private void applyNextMove(GameNode next) {

        if (next.hasMove()) {
            if (next.move == null) throw new NullPointerException("GameBoard::next.move");
            this.applyPlacement(next.move);
        } else {
            this.applySetupStones(next);
        }
    }

    private void undoCurrentMove(GameNode current) {

        if (current.hasMove()) {
            if (current.move == null) throw new NullPointerException("GameBoard::current.move");
            this.undoPlacement(current.move);
        } else {
            this.undoSetupStones(current);
        }
    }

    private void applySetupStones(GameNode node) {

        for (Stone stn : node.setupStones) {
            if (!stn.position.isPass()) {
                // The previous contents are kept in the stone for undoSetupStones, so undoing
                // relies on applying having run first.
                stn.state = this.getStoneAt(stn.position);
                this.setStone(stn.position, stn.color);
            }
        }
    }

    private void undoSetupStones(GameNode node) {

        for (Stone stn : node.setupStones) {
            if (!stn.position.isPass()) {
                this.setStone(stn.position, stn.state);
            }
        }
    }

}
