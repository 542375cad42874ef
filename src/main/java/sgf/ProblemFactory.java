/*
 * Builds a Game from the SGF text of one problem. getGame reads the root node twice: first for the
 * ProblemInfo fields, then, after the game is initialised, for stones, marks and judgements like
 * any other node. readSequence then walks the remaining nodes and the nested variations
 * recursively, appending each node below the game's cursor. After each sequence it moves the
 * cursor back, so every variation hangs from the node where it starts.
 */
package sgf;

import android.support.annotation.Nullable;

import app.common.LineKind;
import app.go.Game;
import app.go.GameBase;
import app.go.GameNode;
import app.go.Mark;
import app.go.Placement;
import app.go.Position;
import app.go.ProblemInfo;
import app.go.Rank;
import app.go.Stone;
import app.go.StoneColor;

import java.util.ArrayList;

/**
 * Reads problems from a problem file, one game tree each. The root gives the board size (SZ), the
 * type name (DT), the answer (RE), the rank (BR), the title (GN), place (PC) and event (EV). A
 * node's judgement is TE (a correct move) or BM (a wrong one).
 */
public class ProblemFactory extends SgfParser
{
    /**
     * Takes the first game tree off @p content.
     *
     * @return the tree with its parentheses, or null when none is left.
     */
    @Nullable
    public static String readNext(StringBuilder content)
    {
        String tree = takeParenthesized(content);
        // takeParenthesized gives the tree without its outer parentheses; they are put back so the
        // result can be passed to getGame.
        return tree == null ? null : "(" + tree + ")";
    }

    /**
     * Builds the problem of one game tree. The cursor ends on the root with the board showing it
     * and Black to move.
     *
     * @return null if @p sgf is not a game tree this reader understands.
     */
    @Nullable
    public static GameBase getGame(String sgf)
    {
        try
        {
            String tree = takeParenthesized(new StringBuilder(sgf));
            if (tree == null) return null;
            // Whitespace is trimmed so takeNode sees the first node straight away.
            StringBuilder content = new StringBuilder(tree.trim());
            String first = takeNode(content);
            if (first == null) return null;

            Game game = new Game();
            ProblemInfo info = game.getProblemInfo();
            ArrayList<String[]> properties = splitProperties(first);
            for (String[] p : properties)
            {
                String value = readValue(p[1]);
                switch (p[0])
                {
                    case "SZ": info.boardSize = Integer.parseInt(value.trim()); break;
                    case "DT": info.date = value; break;
                    case "RE": info.result = value; break;
                    case "BR": info.rank = new Rank(value); break;
                    case "GN": info.title = value; break;
                    case "PC": info.place = value; break;
                    case "EV": info.event = value; break;
                }
            }
            // The info fields are set before init runs; the root's other properties are read only
            // after it, so they go into the initialised root.
            game.init();
            readProperties(game, game.getRoot(), properties);
            // The root's setup is applied to the board before any child is read, so readProperties
            // records each later node's mark undo entries against a board that already shows the
            // root.
            game.applyNode(game.getRoot());
            readSequence(game, content);
            return game;
        }
        catch (RuntimeException e)
        {
            // Any parse error is treated as an unreadable tree: a non-numeric SZ, a malformed
            // point, or a label with no colon.
            return null;
        }
    }

    /**
     * Appends the nodes of @p content below the cursor, then its variations, and walks back. Each
     * move is played on the way, which records the stones it captures.
     */
    private static void readSequence(Game game, StringBuilder content)
    {
        // depth counts the nodes appended in this sequence, because appendNode leaves the cursor
        // on each new node.
        int depth = 0;
        for (String text = takeNode(content); text != null; text = takeNode(content))
        {
            GameNode node = new GameNode(game.currentNode());
            readProperties(game, node, splitProperties(text));
            game.appendNode(node);
            depth++;
        }
        for (String variation = takeParenthesized(content); variation != null;
             variation = takeParenthesized(content))
        {
            // Each variation is read while the cursor still sits on the last node of this
            // sequence, so all variations become siblings below it.
            readSequence(game, new StringBuilder(variation.trim()));
        }
        // Going back depth steps returns the cursor to where this sequence started, so the
        // caller's next variation attaches at the same node.
        for (; depth > 0; depth--) game.goBack();
    }

    /**
     * Reads the properties of a node that the board does not show yet.
     */
    private static void readProperties(Game game, GameNode node, ArrayList<String[]> properties)
    {
        for (String[] p : properties)
        {
            String id = p[0];
            switch (id)
            {
                case "B":
                case "W":
                    // fromString reads the colour from the property name itself, B or W.
                    node.move = new Placement(StoneColor.fromString(id), Position.parse(readValue(p[1])));
                    break;
                case "AB":
                case "AW":
                case "AE":
                    for (Position pos : parseStones(p[1]))
                    {
                        // The colour is the letter after the A: B, W, or E for a point to clear.
                        // Every setup point goes into setupStones, but only real stones go into
                        // stones.
                        Stone stone = new Stone(StoneColor.fromString(id.substring(1)), pos);
                        node.setupStones.add(stone);
                        if (!"AE".equals(id)) node.stones.add(stone);
                    }
                    break;
                case "TE":
                    node.result = GameNode.Result.Correct;
                    break;
                case "BM":
                    node.result = GameNode.Result.Wrong;
                    break;
                default:
                    if (isMarkType(id)) readMarks(id, p[1], node);
                    else applyNodeProperty(id, p[1], node);
            }
        }
        // The undo record: the board's mark at each marked point, or RM where it had none.
        for (Mark m : node.marks)
        {
            // The mark currently on the board is read because the board shows the parent node at
            // this point.
            String old = game.getBoard().getMarks().getLabel(m.position);
            node.counterpart.marks.add(new Mark(old != null ? old : "RM", m.position));
        }
    }

    private static void readMarks(String id, String values, GameNode node)
    {
        for (String v : listValues(values))
        {
            int colon = v.indexOf(':');
            switch (id)
            {
                case "LB":
                    // A label value has the form point:text, so "cc:A" gives the mark "LB:A" at
                    // cc.
                    node.marks.add(new Mark("LB:" + v.substring(colon + 1), Position.parse(v.substring(0, colon))));
                    break;
                case "AR":
                case "LN":
                case "DD":
                case "SL":
                    // Arrows, lines and the other region marks hold two points separated by a
                    // colon; markRegion builds the mark from the first and second point with the
                    // line kind named by id.
                    node.marks.add(new Mark(id, Position.markRegion(Position.parse(v.substring(0, colon)),
                            Position.parse(v.substring(colon + 1)), LineKind.valueOf(id))));
                    break;
                default:
                    // Every other mark type holds just one point per value.
                    node.marks.add(new Mark(id, Position.parse(v)));
            }
        }
    }
}
