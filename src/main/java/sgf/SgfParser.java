package sgf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.go.GameNode;
import app.go.Position;

import app.scene.ItemProperties;
import app.scene.ItemRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The basic SGF parser.
 */
public class SgfParser
{
    /**
     * Find index of first target character (which must not be inside any of
     * the matched tokens) starting from @p startIndex in @p input. Return -1
     * if not found.
     */
    private static int findUnnested(@NonNull String input, String targets, int startIndex,
                                    String openTokens, String closeTokens)
    {
        // Opened token before current char? Inside a bracketed value only its ']' counts.
        int nested = 0;
        boolean inValue = false;
        if (startIndex < 0) startIndex = 0;

        int length = input.length();
        if (startIndex >= length) return -1;

        for (int i = startIndex; i < length; i++)
        {
            String c = String.valueOf(input.charAt(i));
            if (inValue) { if ("]".equals(c)) { inValue = false; --nested; } }
            else if (openTokens.contains(c)) { ++nested; inValue = "[".equals(c); }
            else
            {
                if (nested > 0)
                {
                    if (closeTokens.contains(c)) --nested;
                }
                else if (targets.contains(c)) return i;
            }
        }
        return -1;
    }

    /**
     * Parse SGF content for a parenthesized subsequence, starting from the
     * beginning of @p content.
     *
     * @param content
     *   On return, it's shrunk by the amount of chars taken.
     * @return
     *   null if @p content is blank or has an invalid form.
     */
    @Nullable
    public static String takeParenthesized(StringBuilder content)
    {
        // Strip surrounding whitespace.
        // content.trim() will create a new string so we just replace it's data.
        content.replace(0, content.length(), content.toString().trim());

        // Strip BOM.
        if (content.toString().length() != 0 && content.toString().charAt(0) == '\ufeff')
            content.deleteCharAt(0);

        String c = content.toString();
        if (c.length() == 0 || c.charAt(0) != '(') return null;

        // Skip parentheses nested in values or sub-sequences.
        int end = findUnnested(c, ")", 1, "[(", ")]");
        if (end == -1) return null;

        // This also removes the closing ')'. Whitespace after it stays until the next call trims
        // it.
        content.delete(0, end + 1);
        return c.substring(1, end);
    }

    /**
     * Parse the next node starting from the beginning of given @p content.
     *
     * @param content
     *   On return, it's shrunk by the amount of chars taken.
     * @return
     *   null if @code{content} is blank or has an invalid form.
     */
    @Nullable
    public static String takeNode(StringBuilder content)
    {
        String result;
        if (content.length() == 0 || content.charAt(0) != ';')
        {
            return null;
        }
        if (content.length() == 1)
        {
            result = "";
            content.delete(0, content.length());
        }
        else
        {
            // A value in brackets may hold ';' or '(' without ending the node, as in C[a;b].
            int end = findUnnested(content.toString(), ";(", 1, "[", "]");
            if (end != -1)
            {
                result = content.substring(1, end);
                // The leading ';' or '(' stays in content, so the next takeNode or
                // takeParenthesized call can start there. Example: ";B[aa];W[bb]" returns "B[aa]"
                // and leaves ";W[bb]".
                content.delete(0, end);
            }
            else
            {
                result = content.substring(1);
                content.delete(0, content.length());
            }
        }
        return result;
    }

    /**
     * Apply a node property to @p node.
     *
     * @return
     *   true, if @p type was handled.
     */
    public static boolean applyNodeProperty(String type, String value, GameNode node)
    {
        boolean result = true;
        switch (type)
        {
            // C and SND keep the first value set on the node. N overwrites on each occurrence.
            case "C":
                if (!node.hasComment()) node.comment = unescapeText(value);
                break;
            case "SND":
                if (!node.hasSound()) node.sound = readValue(value);
                break;
            case "N":
                node.name = readValue(value);
                break;
            case "T":
                // Throws NumberFormatException if the value is not an integer or has no closing
                // ']'.
                node.type = Integer.parseInt(readValue(value));
                break;
            case "PIC":
                // The whole value list is passed on, since PIC may carry several bracketed values.
                applyProperties(value, node);
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Split node text into pairs of (propertyId, propertyValueList).
     */
    public static ArrayList<String[]> splitProperties(String node)
    {
        ArrayList<String[]> properties = new ArrayList<>();
        Matcher matcher;
        // Each match is an identifier followed by one or more bracketed values. A value ends at
        // its first ']'.
        matcher = Pattern.compile("(\\w+)((\\s*\\[.*?\\])+)", Pattern.DOTALL).matcher(node);
        if (matcher.groupCount() == 0)
        {
            throw new RuntimeException("无法解释节点文本：" + node);
        }
        while (matcher.find())
        {
            String[] n = { matcher.group(1), matcher.group(2) };
            // B and W properties are moved to the front.
            if ("B".equals(n[0]) || "W".equals(n[0]))
            {
                // Each B or W is inserted at index 0, so several of them end up in reverse order.
                // Example: "C[x]B[aa]W[bb]" gives W, B, C.
                properties.add(0, n);
            }
            else
            {
                properties.add(n);
            }
        }
        return properties;
    }

    /**
     * Read first value [...] in @p content.
     */
    @Nullable
    public static String readValue(String content)
    {
        // Empty input throws StringIndexOutOfBoundsException here as well.
        if (content.charAt(0) != '[') throw new RuntimeException();

        int end = content.indexOf(']');
        return end != -1 ? content.substring(1, end) : null;
    }

    /**
     * Read all values in @p content into an ArrayList.
     */
    public static ArrayList<String> listValues(String content)
    {
        ArrayList<String> values = new ArrayList<>();
        // Text outside brackets is skipped. Example: "[a] [b]\n[c]" gives a, b, c.
        Pattern r = Pattern.compile("\\s*\\[(.*?)\\]", Pattern.DOTALL);
        Matcher m = r.matcher(content);
        while (m.find()) values.add(m.group(1));
        return values;
    }

    /**
     * Unescape Text value.
     */
    @Nullable
    public static String unescapeText(String content)
    {
        if (content.charAt(0) != '[') return null;
        // Uses the last ']', so several adjacent values come back as one span including the inner
        // "][" pairs.
        int end = content.lastIndexOf(']');
        if (end == -1) return null;

        content = content.substring(1, end);

        StringBuilder result = new StringBuilder(content);
        for (int i = 0; i < result.length(); i++)
        {
            // Deleting the backslash moves the escaped char to i, and the loop then steps past it.
            // So "a\]b" gives "a]b", and a doubled backslash leaves one.
            if (result.charAt(i) == '\\') result.deleteCharAt(i);
        }
        return result.toString();
    }

    /**
     * helper function that reads multiple stones.
     */
    public static ArrayList<Position> parseStones(String allStones)
    {
        ArrayList<Position> result = new ArrayList<>();
        for (String s : listValues(allStones))
        {
            result.add(Position.parse(s));
        }
        return result;
    }

    /**
     * Is the @p property a mark type?
     */
    public static boolean isMarkType(String propertyId)
    {
        // The match is exact and case-sensitive against these fixed names.
        List<String> pointMarks = Arrays.asList("CR","LB","MA","SQ","TR","TB","TW");
        List<String> lineMarks = Arrays.asList("AR","DD","LN","SL");
        List<String> customMarks = Arrays.asList("RM","DIAMOND","STAR","FORBID","SAD","NORMAL","GLAD","FRAME","GSX");

        return pointMarks.contains(propertyId) || lineMarks.contains(propertyId) || customMarks.contains(propertyId);
    }

    /**
     * Read property values and add to @p node. Returns true if succeeded.
     */
    private static boolean applyProperties(String raw, GameNode node)
    {
        String last = null;

        // Token forms: "Dispose@ref", "@spec" for a new scene item, "alias@key:value" on an
        // aliased item, and a bare "key:value" on the last aliased item.
        for (String p : listValues(raw))
        {
            if (p.startsWith("Dispose@"))
            {
                addDisposeItem(p, node);
                continue;
            }
            int pos = p.indexOf("@");
            if (pos == 0)
            {
                addSceneItem(p.substring(1), node);
            }
            else if (pos == -1)
            {
                // A bare key:value with no earlier resolved alias stops processing and returns
                // false. Items already added stay on the node.
                if (last == null) return false;
                addPropertyItem(last, p, node);
            }
            else
            {
                String alias = p.substring(0, pos);
                String t = p.substring(pos + 1);
                String itemPath = findItemPath(alias, node);
                // An alias that does not resolve drops the token and keeps the previous target.
                if (itemPath != null)
                {
                    last = itemPath;
                    addPropertyItem(last, t, node);
                }
            }
        }
        return true;
    }

    private static void addSceneItem(String t, GameNode node)
    {
        // @Alias[Rk:RK_Slot1,Rk.Property1:Value1,Rk.Property2:Value2,PnxSubItem:RK_Slot],
        String[] list = t.split(",");
        Map<String,String> properties = new HashMap<>();
        // The HashMap loses input order, so keys are also listed to add sub-items in the order
        // given. A repeated key is overwritten in the map, so its last value is applied once per
        // occurrence.
        ArrayList<String> propertyKeys = new ArrayList<>();
        for (String property : list)
        {
            // [subitem.]Property: Value
            String[] p2 = property.split(":");
            // A value containing ':' makes the split fail and throws.
            if (p2.length != 2) throw new RuntimeException();
            properties.put(p2[0], p2[1]);
            propertyKeys.add(p2[0]);
        }
        // Register new Scene item.
        ItemProperties itemProperties = new ItemProperties();
        itemProperties.changed = true;
        String key = properties.get("Rk");
        String subItem = properties.get("PnxSubItem");
        if (subItem != null)
        {
            key += "." + subItem;
        }
        ItemRef item = new ItemRef(key, itemProperties);
        // Dotted keys become separate items below this one.
        ArrayList<ItemRef> subItems = new ArrayList<>();
        for (String k : propertyKeys)
        {
            String v = properties.get(k);
            if (Arrays.asList("Rk", "PnxSubItem").contains(k)) continue;
            if ("Alias".equals(k)) item.alias = v;
            else
            {
                // Example: "A.B.C:v" on item key "K" makes sub-item "K.A.B" with property C=v.
                String[] keyParts = k.split("\\.");
                if (keyParts.length > 1)
                {
                    String c = item.path;
                    for (int i = 0; i <= keyParts.length - 2; i++)
                    {
                        c += "." + keyParts[i];
                    }
                    ItemProperties subProperties = new ItemProperties();
                    subProperties.setProperty(keyParts[keyParts.length - 1], v);
                    subItems.add(new ItemRef(c, subProperties));
                }
                else item.properties.setProperty(k, v);
            }
        }
        // Add the item first, then its sub-items.
        node.items.add(item);
        if (subItems.size() > 0) node.items.addAll(subItems);
    }

    /**
     * Add a dispose item for the item referenced after "Dispose@", with an
     * empty path if none is referenced.
     */
    private static void addDisposeItem(String propertyValue, GameNode node)
    {
        ItemProperties prop = new ItemProperties();
        prop.enabled = false;
        ItemRef item;
        if ("Dispose@".equals(propertyValue))
        {
            item = new ItemRef("", prop);
        }
        else
        {
            // 8 is the length of "Dispose@".
            String itemRef = propertyValue.substring(8);
            String itemPath = findItemPath(itemRef, node);
            // An unresolved reference is used as a literal path.
            if (itemPath == null) itemPath = itemRef;

            item = new ItemRef(itemPath, prop);
        }
        node.items.add(item);
    }

    /**
     * Add a raw key-value to the item at path @p parent.
     * Usage: [SubItem.]Key:Value.
     */
    private static void addPropertyItem(String parent, String token, GameNode node)
    {
        // The value itself must not contain ':'.
        String[] tokens = token.split(":");
        if (tokens.length != 2) throw new RuntimeException();
        ItemProperties properties = new ItemProperties();
        String[] keyParts = tokens[0].split("\\.");
        if (keyParts.length > 1)
        {
            String c = parent;
            for (int i = 0; i <= keyParts.length - 2; i++)
            {
                c += "." + keyParts[i];
            }
            properties.setProperty(keyParts[keyParts.length - 1], tokens[1]);
            parent = c;
        }
        else
        {
            properties.setProperty(tokens[0], tokens[1]);
        }
        ItemRef item = new ItemRef(parent, properties);
        node.items.add(item);
    }

    @Nullable
    private static String findItemPath(String alias, GameNode node)
    {
        // Search newest items first on this node, then on each ancestor up to the root. The first
        // alias or sub-item match wins.
        while (true)
        {
            ListIterator<ItemRef> sceneItems = node.items.listIterator(node.items.size());
            while (sceneItems.hasPrevious())
            {
                ItemRef sceneItem = sceneItems.previous();
                if (alias.equals(sceneItem.alias) || alias.equals(sceneItem.subItem)) return sceneItem.path;
            }
            if (node.parent == null) return null;
            node = node.parent;
        }
    }
}
