/*
 * Checks how GameBoard labels points as a Game on a 9x9 board moves through its tree. The
 * last-move number follows play and stepping back, and variation labels appear at a fork and clear
 * once a branch is entered. setUp sets boardSize before init, and getBoard is called after init.
 * Each label is read back as the LB: text the board stores.
 */
package go.board;

import app.go.Game;
import app.go.Position;
import app.go.StoneColor;

import go.common.DisplayMode;
import go.common.LabelMode;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GameBoardTest {

    static final Position A = new Position(3, 3), B = new Position(7, 7);

    Game game;
    GameBoard board;

    @Before
    public void setUp() {
        game = new Game();
        game.getProblemInfo().boardSize = 9;
        game.init();
        board = game.getBoard();
    }

    @Test
    public void lastMoveNumberMovesOnAndStepBackRestoresIt() {
        game.setDisplayMode(DisplayMode.ShowLastMoveNumber);
        game.playMove(A);
        assertEquals("LB:1", board.getLabel(A));
        game.playMove(B);
        assertEquals("LB:2", board.getLabel(B));
        assertNull(board.getLabel(A));

        game.goBack();
        assertEquals("LB:1", board.getLabel(A));
        assertNull(board.getLabel(B));
        assertEquals(StoneColor.EMPTY, board.getStoneAt(B));
        game.forward();
        assertEquals("LB:2", board.getLabel(B));
        assertNull(board.getLabel(A));
    }

    @Test
    public void variationLabelsShowAtTheForkAndClearOnEntry() {
        board.labelMode = LabelMode.AlwaysPrompt;
        // A white stone is put on the root at 9,9, then A and B are each played and taken back.
        // This leaves the root with two children, A first and B second.
        game.getRoot().addStone(StoneColor.WHITE, new Position(9, 9));
        game.playMove(A);
        game.goBack();
        game.playMove(B);
        game.goBack();
        // In AlwaysPrompt the first child is labelled @ and the second a. selectChild(0) enters
        // A's branch and clears both labels, and going back restores them.
        assertEquals("LB:@", board.getLabel(A));
        assertEquals("LB:a", board.getLabel(B));

        game.selectChild(0);
        assertNull(board.getLabel(A));
        assertNull(board.getLabel(B));
        game.goBack();
        assertEquals("LB:@", board.getLabel(A));
        assertEquals("LB:a", board.getLabel(B));
    }

    @Test
    public void twoBranchDiagramRestoresTheOtherBranchLetter() {
        board.labelMode = LabelMode.VariationDiagram;
        game.getRoot().addStone(StoneColor.WHITE, new Position(9, 9));
        game.playMove(A);
        game.goBack();
        game.playMove(B);
        game.goBack();
        // In VariationDiagram only B keeps a letter at the fork, and it returns after leaving A's
        // branch.
        assertEquals("LB:a", board.getLabel(B));

        game.selectChild(0);
        assertNull(board.getLabel(B));
        game.goBack();
        assertEquals("LB:a", board.getLabel(B));
    }
}
