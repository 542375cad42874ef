/*
 * Walks a game tree without touching stones: entering a node applies its recorded changes to a
 * private markup that keeps only the comment, and leaving a node applies its counterpart's
 * changes. The root is a RootNode created at construction, and getRoot returns it typed as
 * GameInfo.
 */
package app.go;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import go.board.MarkedBoard;
import go.board.Markup;

public class StoryGame extends GameBase {

    GameMarkup markup = new GameMarkup();

    @NonNull
    @Override
    public GameInfo getRoot() { return getRootNode(); }

    public StoryGame() {
        super();
        // Set before any loading, so the cast in getRootNode holds as long as root is not
        // replaced.
        root = new RootNode(this);
    }

    @NonNull
    public RootNode getRootNode() {
        return (RootNode)super.getRoot();
    }

    @Override
    public void applyNode(GameNode node) {
        // The base class would step the board; here only the markup changes.
        MarkedBoard.applyChanges(node, markup);
    }

    /**
     * Undo applies the counterpart node's recorded changes, which carry the old values the node
     * replaced.
     */
    @Override
    public void revertNode(GameNode node) {
        MarkedBoard.applyChanges(node.counterpart, markup);
    }

    class GameMarkup implements Markup {

        @Nullable
        String comment;

        /**
         * Each call returns a new empty list, so marks applied here are dropped; only the comment
         * is kept.
         */
        @Override
        public MarkList getMarks() {
            return new MarkList();
        }

        @Override
        public MarkList getTempMarks() {
            return new MarkList();
        }

        @Override
        @Nullable
        public String getComment() {
            return comment;
        }

        @Override
        public void setComment(String s) {
            comment = s;
        }

        @Override
        public boolean isPlaceable(Position pos) {
            // Any real point may take a change; only a pass is refused.
            return !(pos.isPass());
        }
    }

}
