/*
 * Keeps the cursor, the board and the side to move in step: enter and goBack move the cursor and
 * the board together, and each one sets the turn from the node's move. goTo combines them to jump
 * between branches, while playMove builds a node and lets the board play it instead of calling
 * applyNode. The turn starts as Black after init() and is set again by finishSetup once loading
 * ends.
 */
package app.go;

import android.support.annotation.Nullable;

import app.state.Progress;
import go.board.GameBoard;
import go.common.Color;
import go.common.DisplayMode;

import java.util.ArrayList;

/**
 * A game tree with a cursor. Moving the cursor into a node applies it (applyNode), moving it out
 * reverts it (revertNode); by default that steps the board. A loader calls init(), fills the root,
 * applies it with applyNode(getRoot()), attaches nodes with appendNode (each is
 * applied as the cursor enters it) and walks back with goBack.
 */
public abstract class GameBase {

    protected GameInfo _info;
    protected GameNode root;
    private @Nullable GameNode current;
    private GameBoard board;
    private Color turn = Color.Black;
    public Progress progress = Progress.Playing;

    /**
     * An empty game: a board of the info's size and a root HandicapNode, with the cursor on it.
     */
    public void init() {
        // init must run before any call that touches the board, since board stays null until here;
        // the size comes from getInfo(), so _info must already be set.
        board = new GameBoard(getInfo().boardSize);
        root = current = new HandicapNode(this);
        turn = Color.Black;
    }

    public GameInfo getInfo() { return _info; }

    public GameNode getRoot() { return root; }
    public HandicapNode root() { return (HandicapNode) root; }

    public GameBoard getBoard() { return board; }

    /** The cursor; the root until the cursor first moves. */
    public GameNode currentNode() { return current != null ? current : root; }

    /** The side to move. */
    public Color turn() { return turn; }

    public void nextTurn() { turn = turn == Color.Black ? Color.White : Color.Black; }

    public void setDisplayMode(DisplayMode mode) { board.setMoveNumberMode(this, mode); }

    /** Rebuilds the move-number and variation labels from the cursor. */
    public void refreshView() { board.rebuildMarks(this); }

    public void applyNode(GameNode node)  { board.stepForward(node); }
    public void revertNode(GameNode node) { board.stepBack(node); }

    private void enter(GameNode node) {
        current = node;
        applyNode(node);
        // After a move the other colour is to move; a node with only setup stones or marks leaves
        // the turn as it was.
        if (node.move != null) turn = node.move.color.oppositeColor();
    }

    public void goBack() {
        GameNode node = currentNode();
        revertNode(node);
        // Stepping back gives the turn to the colour that made the undone move.
        if (node.move != null) turn = node.move.color.getColor();
        // Leaving the root sets the cursor to null, which currentNode reads as the root again.
        current = node.parent;
    }

    /** Plays the child; the marks on the stones its move captures leave the board. */
    public void selectChild(int index) {
        enter(currentNode().children().get(index));
        Placement move = currentNode().move;
        if (move != null && move.prisoners != null) {
            for (Position p : move.prisoners) board.getMarks().removeMarks(p);
        }
    }

    public void forward() { selectChild(0); }

    /** Moves the cursor to node, back to the common ancestor and down from there. */
    public void goTo(GameNode node) {
        ArrayList<GameNode> path = new ArrayList<>();
        // path runs from the top of the tree down to node, e.g. [root, a, b] for b under a; node
        // must belong to this game's tree.
        for (GameNode n = node; n != null; n = n.parent) path.add(0, n);
        while (!path.contains(currentNode())) goBack();
        // After backing up to a node on the path (a common ancestor), each deeper node is entered
        // in order, so the board replays their changes from the root side down.
        for (int i = path.indexOf(currentNode()) + 1; i < path.size(); i++) enter(path.get(i));
    }

    /** Attaches node as the cursor's last child and moves the cursor to it. */
    public void appendNode(GameNode node) {
        currentNode().children().add(node);
        enter(node);
    }

    /** Removes the cursor's children. */
    public void truncate() { currentNode().children().clear(); }

    /** Plays a new move of the side to move at pos, as a new last child, and moves the cursor to it. */
    public void playMove(Position pos) {
        // The new node is attached and made current without applyNode; board.playMove does the
        // placing for it.
        GameNode node = new GameNode(currentNode());
        currentNode().children().add(node);
        current = node;
        board.playMove(node, new StoneColor(turn), pos);
        // The turn flips after the board has played, so the stone took the colour of the side that
        // was to move.
        nextTurn();
    }

    /** End of loading: the side to move follows the cursor's move, else the root's next player. */
    public void finishSetup() {
        GameNode node = currentNode();
        // With no move on the cursor, the root decides who plays first.
        turn = node.move != null ? node.move.color.oppositeColor() : root().nextPlayer;
    }

    /** The question is asked after a move that is shown on the board. */
    public boolean isAfterMove() { return currentNode().hasMove(); }

    /** Plays the following node, whose comment then asks the question. */
    public void prepareSetup() {
        // Without children the cursor stays where it is.
        if (currentNode().hasChildren()) forward();
    }
}
