/*
 * Builds an item tree from scene XML read from a given stream or from a named file in external
 * storage. The document is wrapped in an XmlDocument and its text pulled through an XmlPullParser,
 * and each start tag with the required header becomes an item named after its parent, a dot and
 * its Name attribute. parseChildren recurses once per created item, inserts children at the front
 * of their parent's list and counts the tags it could not turn into items, so it can tell which
 * end tag closes the parent. Only items of the Item kind get bitmaps, loaded from the XmlDocument
 * by their Offset attribute.
 */
package app.scene;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import app.common.Anchor;

public class XmlItemLoader {
    @Nullable
    Item root;

    XmlItemLoader(Context context, String name, InputStream xmlFile) {
        XmlDocument xdoc = new XmlDocument(context, xmlFile, name);
        loadDocument(xdoc, name);
    }

    /**
     * Reads the file from external storage under the Pnx spec; when the file does not exist,
     * nothing is loaded and root stays null.
     */
    XmlItemLoader(Context context, String name) {
        FileInputStream xmlFile;
        ExternalStorage externalStorage = new ExternalStorage(context, StorageSpec.Pnx);
        if (externalStorage.exists(name)) {
            try {
                xmlFile = new FileInputStream(externalStorage.pathFor(name));
                XmlDocument xdoc = new XmlDocument(context, xmlFile, name);
                loadDocument(xdoc, name);
            } catch (FileNotFoundException e) {
                // The error is only printed, and root stays null.
                e.printStackTrace();
            }
        }
    }

    private void loadDocument(XmlDocument xdoc, String name) {
        XmlPullParserFactory pullParserFactory;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();

            // Parses the XmlDocument's content string rather than the raw stream.
            parser.setInput(new StringReader(xdoc.content));
            int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                if (parserEvent == XmlPullParser.START_TAG) {
                    // A top-level tag named Item becomes a plain item with a bitmap. Any other tag
                    // becomes a root canvas, named by the loader's name argument alone and given
                    // no bitmap.
                    ItemKind kind = parser.getName().equals("Item")? ItemKind.Item : ItemKind.RootCanvas;
                    root = createItem(parser, name, kind, kind == ItemKind.Item ? xdoc : null);
                    if (root != null) {
                        // Steps past the root's start tag so parseChildren does not take it as a
                        // child. parseChildren returns on the root's end tag, and the call below
                        // moves beyond it.
                        parser.next();
                        parseChildren(parser, root, xdoc);
                    }
                 }
                parserEvent = parser.next();
            }

        } catch (Exception e) {
            // Catches everything thrown while parsing, including number format and index errors
            // from attribute values; the tree built so far stays in root.
            e.printStackTrace();
        }

    }

    /**
     * Consumes events up to the end tag that closes parent, attaching each recognised child and
     * recursing into it. Unknown tags, tags the parent may not hold and tags missing a header each
     * balance their own end tag through the counter. Tags nested inside such a skipped tag are
     * still read at this level, so an Item wrapped in an unknown element is attached to parent.
     */
    private void parseChildren(XmlPullParser parser, Item parent, XmlDocument xdoc) throws Exception {
        int parserEvent = parser.getEventType();
        int skipped = 0; // open tags that added no item
        while (parserEvent != XmlPullParser.END_DOCUMENT) {
            if (parserEvent == XmlPullParser.START_TAG) {
                String prefix = parent.name;
                Item item = null;
                String name = parser.getName();
                switch (name) {
                    case "Item":
                        // Item tags attach to any container, including an animation, where they
                        // become its frames; under a plain Item they are skipped.
                        item = (parent instanceof ContainerItem) ?
                                createItem(parser, prefix, ItemKind.Item, xdoc) : null;
                        break;
                    case "Animat":
                        // Animat, Status and Canvas tags attach only under a canvas, so an
                        // animation can hold neither an animation nor a canvas.
                        item = (parent instanceof CanvasItem) ? createItem(parser, prefix, ItemKind.Animat, null) : null;
                        break;
                    case "Status":
                    case "Canvas":
                        // Status tags are built as canvases too.
                        item = (parent instanceof CanvasItem) ? createItem(parser, prefix, ItemKind.Canvas, null) : null;
                        break;
                }

                if (item != null) {
                    ((ContainerItem)parent).children.add(0, item);
                    // Moves past the new item's start tag before recursing, as loadDocument does;
                    // the recursive call returns on the item's own end tag.
                    parser.next();
                    parseChildren(parser, item, xdoc);
                } else {
                    skipped++;
                }
            } else if (parserEvent == XmlPullParser.END_TAG) {
                // The parent's own end tag closes it, so the tags after it are its siblings.
                if (skipped == 0) return;
                // The end tag of a skipped element cancels its start.
                skipped--;
            }
            parserEvent = parser.next();
        }
    }

    @Nullable
    private Item createItem(XmlPullParser parser, String prefix, ItemKind kind, @Nullable XmlDocument xdoc) {
        Item item = null;
        ItemHeader header = parseHeader(parser);
        if (header != null) {
            switch (kind) {
                case Canvas:
                    item = new CanvasItem(prefix + "." + header.name, header.position, header.size);
                    break;
                case Animat:
                    item = new AnimatedItem(prefix + "." + header.name, header.position, header.size);
                    break;
                case RootCanvas:
                    item = new CanvasItem(prefix, header.position, header.size);
                    break;
                case Item:
                    item = new Item(prefix + "." + header.name, header.position, header.size);
                    break;
            }
            // Runs after the item exists, so the attributes that only an AnimatedItem uses can be
            // applied to it.
            parseAttributes(parser, item, xdoc);
        }
        return item;
    }

    /**
     * Every item gets origin and scaling objects even without those attributes, both defaulting to
     * the top-left anchor, while opacity and visibility stay null when absent. Opacity is read
     * from the attribute named "Opcity".
     */
    private void parseAttributes(XmlPullParser parser, Item item, @Nullable XmlDocument xdoc) {
        item.properties.origin = parseOrigin(parser);
        if (item instanceof AnimatedItem) {
            // Seconds, since AnimatedItem multiplies it by 1000 to get milliseconds; 0.05 gives 50
            // ms frames.
            Double frameTime = getDoubleAttribute("FrameTime", parser);
            if (frameTime != null) {
                ((AnimatedItem) item).frameDuration = frameTime;
            }
        }

        item.properties.opacity = getDoubleAttribute("Opcity", parser);
        item.properties.scaling = parseScaleCenter(parser);
        item.properties.visibility = parseVisible(parser);
        if (xdoc != null) {
            // When Offset is absent or not a valid pair, loadBitmap receives null.
            item.bitmap = xdoc.loadBitmap(getOffset(parser));
        }
    }

    @Nullable
    private ScaleInfo parseScaleCenter(XmlPullParser parser) {
        ScaleInfo scale = new ScaleInfo();
        Anchor anchor = getAnchorAttribute("ScaleCenter", parser);
        if (anchor != null) {
            scale.scaleCenter = anchor.toPoint();
        } else {
            scale.scaleCenter = Anchor.TopLeft.toPoint();
        }
        return scale;
    }

    @Nullable
    private VisibilityInfo parseVisible(XmlPullParser parser) {
        String attribute = getAttribute("Visible", parser);
        // Case-insensitive match on TRUE, T or 1: "t" means visible, while "yes" or "0" means
        // hidden. An absent attribute gives null.
        return attribute != null ? new VisibilityInfo(Arrays.asList("TRUE", "T", "1").contains(attribute.toUpperCase())) : null;
    }

    @Nullable
    private RotationInfo parseOrigin(XmlPullParser parser) {
        RotationInfo rotation = new RotationInfo();
        Anchor anchor = getAnchorAttribute("Origin", parser);
        if (anchor != null) {
            rotation.origin = anchor.toPoint();
        } else {
            rotation.origin = Anchor.TopLeft.toPoint();
        }
        return rotation;
    }

    /**
     * All three attributes are required. V2 and Size are "x,y" pairs, V2 of floats and Size of
     * integers, such as V2="1.5,2" and Size="64,32".
     */
    private ItemHeader parseHeader(XmlPullParser parser) {
        ItemHeader itemHeader = null;

        String name = getAttribute("Name", parser);
        PointF position = getPointFAttribute("V2", parser);
        Point size = getPointAttribute("Size", parser);

        if (name != null && position != null && size != null) {
            itemHeader = new ItemHeader(name, position, size);
        }

        return itemHeader;
    }

    @Nullable
    private String getAttribute(String name, XmlPullParser parser) {
        // Attributes are looked up under the current element's namespace.
        return parser.getAttributeValue(parser.getNamespace(), name);
    }

    @Nullable
    private Double getDoubleAttribute(String name, XmlPullParser parser) {
        String valueStr = parser.getAttributeValue(parser.getNamespace(), name);
        // A non-numeric value throws NumberFormatException.
        return valueStr != null ? Double.parseDouble(valueStr) : null;
    }

    @Nullable
    private PointF getPointFAttribute(String name, XmlPullParser parser) {
        String valueStr = parser.getAttributeValue(parser.getNamespace(), name);
        return valueStr != null ? parsePointF(valueStr) : null;
    }

    @Nullable
    private Point getPointAttribute(String name, XmlPullParser parser) {
        String valueStr = parser.getAttributeValue(parser.getNamespace(), name);
        return valueStr != null ? parsePoint(valueStr) : null;
    }

    @Nullable
    private Anchor getAnchorAttribute(String name, XmlPullParser parser) {
        String valueStr = parser.getAttributeValue(parser.getNamespace(), name);
        return valueStr != null ? Anchor.parse(valueStr) : null;
    }

    @Nullable
    private long[] getOffset(XmlPullParser parser) {
        String valueStr = parser.getAttributeValue(parser.getNamespace(), "Offset");
        return valueStr != null ? parseOffsetPair(valueStr) : null;
    }

    /**
     * Reads only the first two comma-separated numbers; fewer than two parts throws.
     */
    private PointF parsePointF(String csv) {
        String[] parts = csv.split(",");
        float x = Float.parseFloat(parts[0]);
        float y = Float.parseFloat(parts[1]);
        return new PointF(x, y);
    }

    private Point parsePoint(String csv) {
        String[] parts = csv.split(",");
        int x = Integer.parseInt(parts[0]);
        int y = Integer.parseInt(parts[1]);
        return new Point(x, y);
    }

    /**
     * Expects exactly two colon-separated integers: "100:2048" gives {100, 2048}. Any other part
     * count gives null, and non-numeric parts throw.
     */
    private long[] parseOffsetPair(String offsetStr) {
        long[] offset = null;
        String [] parts = offsetStr.split(":");
        if (parts.length == 2) {
            offset = new long[] {Long.parseLong(parts[0]), Long.parseLong(parts[1])};
        }
        return offset;
    }

    /**
     * Decides which class createItem builds and how it forms the item's name.
     */
    private enum ItemKind {
        RootCanvas,
        Item,
        Animat,
        Canvas
    }

    /**
     * The three attributes every item needs, grouped so createItem can reject an item when any one
     * of them is missing.
     */
    private static final class ItemHeader {
        private final String name;
        private final PointF position;
        private final Point size;

        public ItemHeader(String name, PointF position, Point size) {
            this.name = name;
            this.position = position;
            this.size = size;
        }
    }
}
