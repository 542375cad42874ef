/*
 * Parses one SGF-style story record with GameParser.parseGame and walks the tree it builds,
 * checking root properties, raw unknown properties, scene items from PIC values and how
 * parenthesised variations become sibling children.
 */
package sgf;

import app.go.StoryGame;
import app.go.GameNode;
import app.go.RootNode;
import app.scene.ItemRef;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class GameParserTest {

    @Test
    public void storyTreeWithRootPropertiesBranchesAndSceneItems() {
        // Root, one follow-on node, then two variations; the right one has a property-less node
        // before its last.
        StoryGame game = GameParser.parseGame("(;GN[Story]AN[Ann]SO[Book]C[intro :-(]XX[raw]"
                + "PIC[@Rk:scene.Bg,Alias:bg,Sky.Visible:0]"
                + ";C[next]PIC[bg@Visible:1][X:5]"
                + "(;N[left];C[deeper]PIC[Dispose@bg])(;N[right];;C[after empty]))");
        RootNode root = game.getRootNode();
        assertEquals("Story", root.title);
        assertEquals("Ann", root.annotator);
        assertEquals("Book", root.source);
        assertNull(root.playerBlack);
        assertNull(root.playerWhite);
        assertNull(root.gameDate);
        assertEquals("intro :-(", root.comment);
        assertEquals("scene.Bg", root.items.get(0).path);
        assertEquals("bg", root.items.get(0).alias);
        // A dotted key after the alias, here Sky.Visible, adds a second item whose path extends
        // the first item's path.
        assertEquals("scene.Bg.Sky", root.items.get(1).path);
        // An unrecognised property is kept as its name and its bracketed value, brackets included.
        assertArrayEquals(new String[] {"XX", "[raw]"}, root.rawProperties.get(0));
        assertSame(root, game.currentNode());

        // The root's text is read once: the next node is its only child.
        assertEquals(1, root.children().size());
        GameNode next = root.children().get(0);
        assertEquals("next", next.comment);
        // The alias resolves through the parent; a bare key:value goes to the same item.
        assertEquals(2, next.items.size());
        for (ItemRef item : next.items) assertEquals("scene.Bg", item.path);

        assertEquals(2, next.children().size());
        GameNode left = next.children().get(0), right = next.children().get(1);
        assertEquals("left", left.name);
        GameNode deeper = left.firstChild();
        assertEquals("deeper", deeper.comment);
        assertEquals("scene.Bg", deeper.items.get(0).path);
        // Dispose@bg turns off the item that bg names.
        assertFalse(deeper.items.get(0).properties.enabled);
        assertEquals("right", right.name);
        GameNode empty = right.firstChild();
        // The bare ';' still becomes a node of its own, with no comment.
        assertNull(empty.comment);
        assertEquals("after empty", empty.firstChild().comment);
    }
}
