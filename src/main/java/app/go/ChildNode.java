/*
 * Game node created either for a game or as a child of a parent node.
 */
package app.go;

import android.support.annotation.NonNull;

public class ChildNode extends GameNode {

    public ChildNode(GameBase game) {
        super(game);
    }

    public ChildNode(@NonNull GameNode parent) {
        super(parent);
    }
}
