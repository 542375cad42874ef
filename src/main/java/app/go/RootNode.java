/*
 * Root game-info node holding optional player, date, annotator and source text and a move count.
 */
package app.go;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class RootNode extends GameInfo {

    @Nullable public String playerBlack;
    @Nullable public String playerWhite;
    @Nullable public String gameDate;
    @Nullable public String annotator;
    @Nullable public String source;

    public int moveCount = 0;

    /**
     * Weak reference, so the root does not keep its game alive, and get() may yield null.
     */
    WeakReference<StoryGame> gameRef;

    RootNode(StoryGame game) {
        super();
        gameRef = new WeakReference<>(game);
    }

}
