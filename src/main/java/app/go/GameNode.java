/*
 * Links parent and children into a tree: parent is set on construction, while the children list
 * grows only through GameBase or direct edits. Mark and stone edits write to the node and, through
 * the weakly held game, to that game's board at once, so the game must still be alive. Queries
 * such as moveNumber, isMainLine and root walk up parent links, while hasAnnotation walks down the
 * subtree.
 */
package app.go;

import android.support.annotation.Nullable;

import go.board.GameBoard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A node of a game tree: a move or setup stones, marks and a comment. counterpart is the undo
 * record: it keeps the marks, labels and comment that this node replaced on the board, and stepping
 * back applies it.
 */
public class GameNode extends Node {

    /**
     * The judgement of a node on a problem's line, as the problem file gives it.
     */
    public enum Result {
        None, Correct, Wrong;

        public boolean isCorrect() { return this == Correct; }
        public boolean isWrong()   { return this == Wrong; }
    }

    /**
     * Final, so each node keeps the same undo record for its whole life.
     */
    public final Node counterpart = new Node();
    /** The move, with the stones it captured as its prisoners. Null when the node has no move. */
    public @Nullable Placement move;
    public ArrayList<Stone> stones = new ArrayList<>();
    /** Stones put on the board on entry; each Stone's state is the point's content before. */
    public ArrayList<Stone> setupStones = new ArrayList<>();
    public @Nullable Position lastPosition;
    public @Nullable String comment;
    public @Nullable String sound;
    public int type;
    public ArrayList<String[]> rawProperties = new ArrayList<>();
    public Result result = Result.None;
    public @Nullable GameNode parent;
    /**
     * Weak, so the tree does not keep the game alive; board() needs this to be non-null and its
     * game not yet collected.
     */
    public @Nullable WeakReference<? extends GameBase> gameRef;
    private final ArrayList<GameNode> children = new ArrayList<>();

    protected GameNode() {}

    public GameNode(GameBase game) { gameRef = new WeakReference<>(game); }

    /**
     * A node below parent, in parent's game. It joins parent's children only when GameBase
     * attaches it (appendNode, playMove).
     */
    public GameNode(GameNode parent) {
        this.parent = parent;
        // Shares the parent's reference rather than making a new one, so every node below a root
        // points at the same game.
        gameRef = parent.gameRef;
    }

    private GameBoard board() { return gameRef.get().getBoard(); }

    public boolean hasMove()    { return move != null; }
    /** The move's point, PASS for a node without a move. */
    public Position position()  { return move != null ? move.position : Position.PASS; }
    public boolean hasSetupStones() { return !setupStones.isEmpty(); }
    public boolean hasComment() { return comment != null; }
    public boolean hasSound()   { return sound != null; }
    public Result result()      { return result; }

    /** In order; index 0 is the main line. */
    public ArrayList<GameNode> children() { return children; }
    public boolean hasChildren() { return !children.isEmpty(); }
    public boolean isTerminal()  { return children.isEmpty(); }
    /** The following node, of any kind, or null. */
    public @Nullable GameNode firstChild()  { return children.isEmpty() ? null : children.get(0); }

    public ArrayList<GameNode> childMoves() {
        ArrayList<GameNode> list = new ArrayList<>();
        for (GameNode c : children) if (c.hasMove()) list.add(c);
        return list;
    }

    public boolean hasNextMove() { return !childMoves().isEmpty(); }

    /** Index of the child whose move is at pos, or -1. */
    public int childIndex(Position pos) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).hasMove() && children.get(i).position().equals(pos)) return i;
        }
        return -1;
    }

    public @Nullable GameNode parent() { return parent; }

    public HandicapNode root() {
        GameNode n = this;
        while (n.parent != null) n = n.parent;
        return (HandicapNode) n;
    }

    /** The nearest ancestor with a move or setup stones, else the top of the tree. */
    public GameNode variationRoot() {
        // The search starts at the parent, so a node is its own variation root only when it is the
        // top. Example: root, move m, then two nodes x and y without moves; y gives m.
        GameNode p = parent != null ? parent : this;
        while (p.parent != null && !p.hasMove() && !p.hasSetupStones()) p = p.parent;
        return p;
    }

    /** Every link from the root down to this node is a first child. */
    public boolean isMainLine() {
        for (GameNode n = this; n.parent != null; n = n.parent) {
            // A node at any other index under its parent, such as a second child, takes the whole
            // line off the main line.
            if (n.parent.children.indexOf(n) != 0) return false;
        }
        return true;
    }

    /** The number of moves from the root down to this node, this one included. */
    public int moveNumber() {
        int n = 0;
        // Counts only nodes with moves, so setup nodes add nothing: for root, setup s, move a,
        // move b, with root and s carrying no moves, b gives 2.
        for (GameNode x = this; x != null; x = x.parent) if (x.hasMove()) n++;
        return n;
    }

    /**
     * Tests the labels only, not the marks.
     */
    public boolean hasSavedMarks() { return !labels.isEmpty(); }

    /** The mover of this node is the solver, Black. */
    public boolean isPlayerTurn() { return move != null && move.color.isBlack(); }

    /** This node or one below it carries a judgement. */
    public boolean hasAnnotation() {
        // Depth-first; the first judged node found ends the search.
        if (result != Result.None) return true;
        for (GameNode c : children) if (c.hasAnnotation()) return true;
        return false;
    }

    public ArrayList<Position> markedPositions() {
        ArrayList<Position> list = new ArrayList<>();
        for (Mark m : marks) list.add(m.position);
        return list;
    }

    /** Marks the node and the board. */
    public void addMark(String label, Position pos) {
        marks.addLabel(label, pos);
        board().getMarks().addLabel(label, pos);
    }

    /** A text label, stored as "LB:" + text. */
    public void addLabel(String text, Position pos) { addMark("LB:" + text, pos); }

    public void removeMark(Position pos) {
        marks.removeMarks(pos);
        board().getMarks().removeMarks(pos);
    }

    /** Adds a setup stone (EMPTY clears the point), recording the point's old content. */
    public void addStone(StoneColor color, Position pos) {
        Stone stone = new Stone(color, pos);
        // Read before setStone below, so state holds the content that the new stone replaces.
        stone.state = board().getStoneAt(pos);
        setupStones.add(stone);
        stones.add(stone);
        board().setStone(pos, color);
    }

    /** Records the stone already on the board at pos as one of this node's stones, dropping its marks there as removeStone does. */
    public void addStone(Position pos) {
        // The mark goes first, then the stone at pos is recorded with its own colour, so the board
        // is unchanged and state equals that colour.
        removeMark(pos);
        addStone(board().getStoneAt(pos), pos);
    }

    public void removeStone(Position pos) { removeStone(pos, true); }

    /**
     * Drops the node's stones at pos, and with withMarks its marks there, on the node and the
     * board. The board's stone stays: a capture has already taken it, an escaping stone keeps it.
     */
    public void removeStone(Position pos, boolean withMarks) {
        // Every stone at pos is dropped, so duplicates left by repeated addStone calls are cleared
        // together.
        stones.removeIf(s -> s.position.equals(pos));
        setupStones.removeIf(s -> s.position.equals(pos));
        if (withMarks) removeMark(pos);
    }
}
