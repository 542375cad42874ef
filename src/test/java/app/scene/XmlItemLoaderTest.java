/*
 * Checks that XmlItemLoader turns a scene document with appended image data into a tree of named
 * items. The test builds the file as XML text, then a zero byte, then a PNG. Each Offset attribute
 * gives the PNG's start and length as two six-digit numbers. It then finds items by dotted name
 * through findItem and checks bitmaps, opacity, visibility and animation frame timing.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class XmlItemLoaderTest {

    @Test
    public void documentBecomesANamedTreeWithItsImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 image, so the bitmap width read back can be matched against the Size
        // attributes.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String xml = "<Scene Name=\"ignored\" V2=\"0,0\" Size=\"100,80\">"
                + "<Canvas Name=\"Bg\" V2=\"0,0\" Size=\"100,80\">"
                + "<Item Name=\"Sky\" V2=\"5,5\" Size=\"4,3\" Opcity=\"0.5\" Offset=\"%1$06d:%2$06d\"/>"
                + "<Animat Name=\"Fly\" V2=\"0,0\" Size=\"4,3\"><Item Name=\"F1\" V2=\"0,0\" Size=\"4,3\" Offset=\"%1$06d:%2$06d\"/></Animat></Canvas>"
                + "<Note/><Item Name=\"Logo\" V2=\"1,2\" Size=\"4,3\" Visible=\"0\"/></Scene>";
        // The start offset is the byte length of the XML plus the zero byte. Formatting with zeros
        // first gives the right length, because %06d always writes six digits and the real numbers
        // keep the same width.
        int start = String.format(xml, 0, 0).getBytes(StandardCharsets.UTF_8).length + 1;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(String.format(xml, start, png.size()).getBytes(StandardCharsets.UTF_8));
        // The zero byte ends the text, and the image data follows it.
        file.write(0);
        png.writeTo(file);

        XmlItemLoader loader = new XmlItemLoader(RuntimeEnvironment.getApplication(), "doc",
                new ByteArrayInputStream(file.toByteArray()));

        // The root takes the name passed to the loader, not the Scene's Name attribute, and its
        // children's names are prefixed with it.
        CanvasItem root = (CanvasItem) loader.root;
        assertEquals("doc", root.name);
        // Siblings in reverse document order; the unknown tag adds nothing.
        assertEquals("[doc.Logo, doc.Bg]", root.children.toString());
        Item sky = root.findItem("doc.Bg.Sky");
        assertEquals(4, sky.bitmap.getWidth());
        assertEquals(0.5, sky.properties.opacity, 0);
        assertNotNull(sky.createDrawable(RuntimeEnvironment.getApplication().getResources()));
        // A frame shows for the default 1/30 s.
        AnimationDrawable fly = (AnimationDrawable) root.findItem("doc.Bg.Fly")
                .createDrawable(RuntimeEnvironment.getApplication().getResources());
        // 1000 ms divided by 30 truncates to 33.
        assertEquals(33, fly.getDuration(0));
        Item logo = root.findItem("doc.Logo");
        // Logo has no Offset, so it gets no bitmap, and Visible="0" hides it.
        assertNull(logo.bitmap);
        assertFalse(logo.properties.visibility.visible);
    }
}
