/*
 * Builds a StoryGame from SGF text. The first parenthesized game tree is unwrapped, and its first
 * node fills root fields such as title, annotator and source. The remaining nodes and branches are
 * appended below the root by recursive sequence parsing. Node properties go through the shared
 * node-property handler, and any it does not recognize are kept as raw string pairs on the node.
 */
package sgf;

import app.go.ChildNode;
import app.go.StoryGame;
import app.go.GameNode;
import app.go.RootNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SGF parser for Game object.
 */
public class GameParser extends SgfParser
{
    static StoryGame parseGame(String content)
    {
        StringBuilder sgfContent = new StringBuilder(content);
        StoryGame result = new StoryGame();

        // Default title, replaced when the root node has GN or GameName.
        result.getRootNode().title = "故事";
        // Only the first game tree is read; text after its closing parenthesis is ignored, and
        // blank or malformed input leaves the default game.
        String first = takeParenthesized(sgfContent);
        if (first != null)
        {
            StringBuilder temp;
            temp = new StringBuilder(first.trim());
            String rootNode = takeNode(temp);
            if (rootNode != null)
            {
                // The root node is populated with extra root-node specific properties.
                parseRootProperties(rootNode, result);
                // The rest of the sequence follows the root node.
                parseSequence(temp.toString(), result);
            }
        }

        return result;
    }

    /**
     * Read some root node specific SGF properties.
     */
    private static void parseRootProperties(String content, StoryGame game)
    {
        ArrayList<String[]> properties = splitProperties(content);

        Map<String,String> propertyMap = new HashMap<>();

        for (String[] pv : properties)
        {
            boolean isHandled = applyRootProperty(pv[0], pv[1], game);
            if (!isHandled)
            {
                // Repeated non-root properties are concatenated, so C[a] and C[b] become the
                // single value [a][b] before being applied to the root.
                String old = propertyMap.get(pv[0]);
                if (old != null) propertyMap.put(pv[0], old + pv[1]);
                else propertyMap.put(pv[0], pv[1]);
            }
        }

        // HashMap iteration order is unspecified, so raw properties end up on the root in no fixed
        // order.
        for (Map.Entry<String, String> entry : propertyMap.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            boolean isHandled = applyNodeProperty(key, value, game.currentNode());
            if (!isHandled)
            {
                game.currentNode().rawProperties.add(new String[] { key, value });
            }
        }
    }

    /**
     * Consume the @p property (which is root-node-specific), returns true if
     * an entry is found and parsed.
     */
    private static boolean applyRootProperty(String type, String value, StoryGame game)
    {
        RootNode rn = game.getRootNode();
        boolean result = true;
        switch (type)
        {
            case "GN":
            case "GameName":
                rn.title = readValue(value);
                break;
            case "AN":
            case "ANnotation":
                rn.annotator = readValue(value);
                break;
            case "SO":
            case "SOurce":
                rn.source = readValue(value);
                break;
            default:
                result = false;
        }
        return result;
    }

    private static void parseSequence(String content, StoryGame game)
    {
        StringBuilder temp = new StringBuilder(content.trim());
        // Remembering the start node lets the final rewind return here, so each branch parsed by a
        // recursive call attaches to the same parent as its siblings.
        GameNode start = game.currentNode();
        loop:
        while (temp.length() != 0)
        {
            switch (temp.charAt(0))
            {
                case '(':
                    // Multiple child branches, for each invoke parseSequence.
                    while (true)
                    {
                        // Each sibling branch is parsed recursively; once no further parenthesized
                        // group can be taken the whole loop ends, so nothing after the last branch
                        // is read.
                        String child = takeParenthesized(temp);
                        if (child == null) break loop;
                        parseSequence(child, game);
                    }
                default:
                    String node = takeNode(temp);
                    // A missing leading semicolon or an empty remainder stops this sequence.
                    if (node == null) break loop;
                    parseNode(node, game);
            }
        }
        while (game.currentNode() != start) game.goBack();
    }

    /**
     * Process content of one SGF node.
     */
    private static void parseNode(String content, StoryGame game)
    {
        // A bare ';' still yields an empty node, which keeps the tree shape.
        if ("".equals(content.trim()))
        {
            game.appendNode(new ChildNode(game.currentNode()));
            return;
        }

        ArrayList<String[]> properties = splitProperties(content);

        // Non-blank text without any recognizable ID[value] property is rejected with an
        // exception.
        if (properties.size() == 0)
        {
            throw new RuntimeException("无法解释节点文本：" + content);
        }

        if (properties.size() != 0)
        {
            ChildNode node = new ChildNode(game.currentNode());
            for (String[] property : properties)
            {
                // Properties are applied in the order splitProperties returns, which puts B and W
                // first.
                boolean isHandled = applyNodeProperty(property[0], property[1], node);
                if (!isHandled)
                {
                    // Unhandled properties are kept raw.
                    node.rawProperties.add(property);
                }
            }
            game.appendNode(node);
        }
    }

}
