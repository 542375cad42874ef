/*
 * Builds the XML text of one server request with an XmlSerializer. Each call writes its own
 * document into a fresh StringWriter, so the shared instance holds no state between calls.
 */
package util;

import android.os.Bundle;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

/**
 * Writes one server message: {@code <Msg Cmd="cmd">}, an element for each String value in fields,
 * and, when listName and items are given, {@code <listName><Item>..</Item>..</listName>}.
 * cj.MessageParser reads it back.
 */
public class RequestBuilder {
    private static final RequestBuilder INSTANCE = new RequestBuilder();

    public static RequestBuilder getInstance() {
        return INSTANCE;
    }

    public String build(String cmd, Bundle fields, String listName,
                        List<? extends Map<String, String>> items) {
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer out = XmlPullParserFactory.newInstance().newSerializer();
            out.setOutput(writer);
            out.startDocument("UTF-8", null);
            out.startTag(null, "Msg").attribute(null, "Cmd", cmd);
            if (fields != null) {
                for (String key : fields.keySet()) {
                    Object value = fields.get(key);
                    if (value instanceof String) {
                        out.startTag(null, key).text((String) value).endTag(null, key);
                    }
                }
            }
            // With no list name or no items, no list element is written; an empty items list still
            // writes an empty list element.
            if (listName != null && items != null) {
                out.startTag(null, listName);
                for (Map<String, String> item : items) {
                    out.startTag(null, "Item");
                    for (Map.Entry<String, String> entry : item.entrySet()) {
                        out.startTag(null, entry.getKey()).text(entry.getValue()).endTag(null, entry.getKey());
                    }
                    out.endTag(null, "Item");
                }
                out.endTag(null, listName);
            }
            out.endTag(null, "Msg");
            out.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
