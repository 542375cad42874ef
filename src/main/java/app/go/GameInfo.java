/*
 * Game-wide properties carried on a node; boardSize defaults to 19, and GameBase.init reads it to
 * size the board.
 */
package app.go;

import android.support.annotation.Nullable;

/**
 * The properties of a whole game. It is a node, since a game's root node may carry them.
 */
public class GameInfo extends GameNode {
    public int boardSize = 19;
    public @Nullable String  title;                          //标题名称
}
