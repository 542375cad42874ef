package sgf;

import app.go.Game2;
import app.go.GameNode;
import app.go.RootNode;
import app.scene.ItemRef;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class GameParserTest {

    @Test
    public void storyTreeWithRootPropertiesBranchesAndSceneItems() {
        Game2 game = GameParser.parseGame("(;GN[Story]AN[2020]SO[Book]C[intro]XX[raw]"
                + "PIC[@Rk:scene.Bg,Alias:bg,Sky.Visible:0]"
                + ";C[next]PIC[bg@Visible:1][X:5]"
                + "(;N[left];C[deeper])(;N[right];;C[after empty]))");
        RootNode root = game.getRootNode();
        assertEquals("Story", root.playerBlack);
        assertEquals("2020", root.gameDate);
        assertEquals("Book", root.playerWhite);
        assertEquals("故事", root.title);
        assertEquals("intro", root.comment);
        assertArrayEquals(new String[] {"XX", "[raw]"}, root.rawProperties.get(0));
        assertSame(root, game.currentNode());

        // The root's text is read again as the first node.
        GameNode first = root.children().get(0);
        assertEquals("intro", first.comment);
        assertEquals("scene.Bg", first.items.get(0).path);
        assertEquals("bg", first.items.get(0).alias);
        assertEquals("scene.Bg.Sky", first.items.get(1).path);

        // The alias resolves through the parent; a bare key:value goes to the same item.
        GameNode next = first.children().get(0);
        assertEquals("next", next.comment);
        assertEquals(2, next.items.size());
        for (ItemRef item : next.items) assertEquals("scene.Bg", item.path);

        assertEquals(2, next.children().size());
        GameNode left = next.children().get(0), right = next.children().get(1);
        assertEquals("left", left.name);
        assertEquals("deeper", left.firstChild().comment);
        assertEquals("right", right.name);
        GameNode empty = right.firstChild();
        assertNull(empty.comment);
        assertEquals("after empty", empty.firstChild().comment);
    }
}
