/*
 * Walks the XML once with a pull parser: the root's Cmd attribute becomes cmd, and each child
 * element is read as text or as a list of item maps, depending on whether it contains elements.
 */
package cj;

import com.cydador.go.baodian.model.struct.ParsedMessage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the envelope that util.RequestBuilder writes: {@code <Msg Cmd="..">}, whose children are
 * fields (text only) or lists (of {@code <Item>} elements, each a map of its children's text).
 * Never returns null and never throws: null or unreadable input gives an empty message, cmd "".
 */
public class MessageParser {
    private static final MessageParser INSTANCE = new MessageParser();

    public static MessageParser getInstance() {
        return INSTANCE;
    }

    public ParsedMessage parse(String xml) {
        ParsedMessage message = new ParsedMessage();
        if (xml == null) {
            return message;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // Moves to the root element; leading text or a missing root throws and ends in the
            // empty message.
            parser.nextTag();
            String cmd = parser.getAttributeValue(null, "Cmd");
            // Each pass reads one child of the root, and the loop stops at the root's end tag.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                StringBuilder text = new StringBuilder();
                List<Map> items = null;
                // Collects text up to this child's end tag; any child element turns the field into
                // a list.
                for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
                    if (event == XmlPullParser.END_DOCUMENT) {
                        // Input that ends inside a child yields a new empty message, dropping the
                        // fields already read.
                        return new ParsedMessage();
                    } else if (event == XmlPullParser.START_TAG) {
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        Map<String, String> item = new HashMap<>();
                        // Each element inside an item must hold only text, since nextText throws
                        // on deeper nesting.
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            item.put(parser.getName(), parser.nextText());
                        }
                        items.add(item);
                    } else if (event == XmlPullParser.TEXT) {
                        text.append(parser.getText());
                    }
                }
                // Once any element has appeared, the text between items is discarded.
                if (items != null) {
                    message.putList(name, items);
                } else {
                    message.putString(name, text.toString());
                }
            }
            // Set only after every child has been parsed, so a missing Cmd gives "" rather than
            // null.
            message.cmd = cmd == null ? "" : cmd;
            return message;
        } catch (Exception e) {
            return new ParsedMessage();
        }
    }
}
