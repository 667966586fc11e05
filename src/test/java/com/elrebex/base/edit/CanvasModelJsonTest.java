/*
 * Reads a 1080x1920 design with a photo, a text and a group holding an SVG and a mark, and checks
 * that each content is built as the class its type names, nested members included, and that fields
 * left out of the JSON keep their defaults. The model is then saved to a file and read back, with
 * its JSON text compared to the original's. A second test checks that clone gives an equal but
 * separate copy and that bad input yields null from both parse methods.
 */
package com.elrebex.base.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The JSON form of a design: contents come back as the class their type names, nested in groups
 * too, and a saved model reads back the same.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasModelJsonTest {
    /**
     * The four image references are the background texture, the photo, the SVG and the mark; the
     * text has none, which gives the image list size of four checked below.
     */
    private static final String DESIGN = "{\"version\":\"1.0.1\",\"data\":{\"width\":1080,\"height\":1920,"
            + "\"background\":{\"colour\":{\"type\":\"solid\",\"colors\":[\"#FFFFFF\"]},\"texture\":{\"mode\":\"centerCrop\",\"uri\":\"images/bg.png\"}},"
            + "\"contents\":["
            + "{\"type\":\"photo\",\"zorder\":0,\"transform\":{\"left\":10,\"top\":20,\"width\":300,\"height\":200},\"imageURI\":\"images/a.png\"},"
            + "{\"type\":\"text\",\"zorder\":1,\"transform\":{\"left\":0,\"top\":0,\"width\":500,\"height\":100},\"text\":\"Hi\",\"textSize\":48},"
            + "{\"type\":\"group\",\"zorder\":2,\"mode\":\"normal\",\"members\":["
            + "{\"type\":\"svg\",\"zorder\":2,\"transform\":{\"left\":5,\"top\":5,\"width\":50,\"height\":50},\"imageURI\":\"images/s.svg\","
            + "\"colorMap\":[{\"origin\":\"#000000\",\"replace\":\"#FF0000\"}]},"
            + "{\"type\":\"mark\",\"zorder\":3,\"style\":\"mosaic\",\"transform\":{\"left\":1,\"top\":2,\"width\":3,\"height\":4},\"imageURI\":\"images/m.png\"}]}]}}";

    @Test
    public void contentsAreReadByTypeAndSavedModelReadsBackTheSame() {
        CanvasModel model = CanvasModel.parseFromJsonString(DESIGN);
        assertEquals(1080, model.data.width);
        assertTrue(model.data.contents.get(0) instanceof CanvasPhotoContent);
        CanvasTextContent text = (CanvasTextContent) model.data.contents.get(1);
        // Fields the JSON leaves out keep their defaults.
        assertEquals("horizontal", text.textOrientation);
        assertEquals(1.0f, text.opacity, 0);
        // The photo has no imageTransform in the JSON, yet its scaleX reads as 1.0.
        assertEquals(1.0f, ((CanvasPhotoContent) model.data.contents.get(0)).imageTransform.scaleX, 0);
        CanvasGroupContent group = (CanvasGroupContent) model.data.contents.get(2);
        // The SVG's colour map entry is read inside the group with its replace colour.
        assertEquals("#FF0000", ((CanvasSvgContent) group.members.get(0)).colorMap.get(0).replace);
        assertEquals("mosaic", ((CanvasMarkContent) group.members.get(1)).style);
        // The image list counts the background texture and the images nested in the group: 1 + 1 +
        // 2 = 4.
        assertEquals(4, model.getImageList().size());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "design/data.json");
        // The file goes into a design subfolder of the cache directory, and the save is expected
        // to report success.
        assertTrue(model.saveToJsonFile(file.getPath()));
        CanvasModel readBack = CanvasModel.parseFromJsonFile(file.getPath());
        // Comparing the JSON text checks every serialized field at once rather than one by one.
        assertEquals(model.toJsonString(), readBack.toJsonString());
        // The mark member is still a CanvasMarkContent after the file round trip.
        assertTrue(((CanvasGroupContent) readBack.data.contents.get(2)).members.get(1) instanceof CanvasMarkContent);
    }

    @Test
    public void cloneIsDeepAndBadJsonGivesNull() {
        CanvasModel model = CanvasModel.parseFromJsonString(DESIGN);
        CanvasContent photo = model.data.contents.get(0);
        // The copy starts out equal to the photo.
        CanvasContent copy = photo.clone();
        assertEquals(photo, copy);
        // Changing the copy's transform leaves the photo's left at 10, so the transform is a
        // separate object, and the copies are no longer equal.
        copy.transform.left = 99;
        assertEquals(10, photo.transform.left, 0);
        assertNotEquals(photo, copy);

        // A cloned group keeps its members' concrete classes.
        CanvasGroupContent groupCopy = ((CanvasGroupContent) model.data.contents.get(2)).clone();
        assertTrue(groupCopy.members.get(0) instanceof CanvasSvgContent);

        // A malformed string and a missing file both give null instead of throwing.
        assertNull(CanvasModel.parseFromJsonString("{not json"));
        assertNull(CanvasModel.parseFromJsonFile("/no/such/file.json"));
    }
}
