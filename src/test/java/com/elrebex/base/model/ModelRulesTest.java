/*
 * Checks three model rules with plain objects: DesignCollectContent reads its JSON detail as works
 * or template content by its type, EditElementCustomData brings back the subclass of its info
 * object when it is written to JSON and read again, and MattingResult reports whether the crop
 * area reaches the bitmap's bottom edge.
 */
package com.elrebex.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void collectDetailIsReadAsTemplateOrWorksByType() {
        DesignCollectContent collect = new DesignCollectContent();
        // Type 2 reads the detail as works content: userWorksId becomes the concrete ID, and the
        // design type, item list and name are reached through the collect object.
        collect.type = 2;
        collect.detail = JsonParser.parseString("{\"userWorksId\":42,\"designType\":3,\"name\":\"A\",\"itemList\":[{\"code\":\"c1\"}]}").getAsJsonObject();
        DesignContent works = collect.detailToDesignContent();
        assertTrue(works instanceof DesignWorksContent);
        assertEquals(42, works.getConcreteID());
        assertEquals(3, collect.getDesignType());
        assertEquals("c1", ((DesignWorksItem) collect.getItemList().get(0)).code);
        // The name set on the collect object is the one read back from it.
        collect.setName("B");
        assertEquals("B", collect.getName());

        // Type 1 reads the detail as a template, and isVipTemplate 1 makes isVip true.
        collect.type = 1;
        collect.detail = JsonParser.parseString("{\"templateId\":7,\"isVipTemplate\":1}").getAsJsonObject();
        assertTrue(collect.detailToDesignContent() instanceof DesignTemplateContent);
        assertTrue(collect.isVip());

        // Type 5 gives no content.
        collect.type = 5;
        collect.detail = JsonParser.parseString("{}").getAsJsonObject();
        assertNull(collect.detailToDesignContent());
    }

    @Test
    public void customDataKeepsItsInfoClassAcrossJson() {
        EditElementCustomData<EditElementCustomData.StickyInfo> customData = new EditElementCustomData<>();
        // A PhotoEffectInfo held under the StickyInfo type, with customType 1.
        EditElementCustomData.StickyInfo info = new EditElementCustomData.PhotoEffectInfo();
        info.setStickyTagId(9);
        customData.setSticky(true);
        customData.setCustomType(1);
        customData.setData(info);

        // After the JSON round trip the data is a PhotoEffectInfo again and keeps its sticky tag
        // ID.
        EditElementCustomData read = EditElementCustomData.create(customData.toJson());
        assertTrue(read.isSticky());
        EditElementCustomData.PhotoEffectInfo photoInfo = (EditElementCustomData.PhotoEffectInfo) read.getData();
        assertEquals(9, photoInfo.getStickyTagId());

        // This JSON holds only customType 2 and a data object, and its data comes back as a
        // TextEffectInfo.
        EditElementCustomData.TextEffectInfo textInfo = (EditElementCustomData.TextEffectInfo) EditElementCustomData.create("{\"customType\":2,\"data\":{\"wordTemplateId\":5}}").getData();
        assertEquals(5, textInfo.getWordTemplateId());

        // Text that is not JSON gives an object rather than null: not sticky and without data.
        EditElementCustomData empty = EditElementCustomData.create("not json");
        assertFalse(empty.isSticky());
        assertNull(empty.getData());
    }

    @Test
    public void subjectTouchingTheBottomEdgeIsLaidOutAtTheBottom() {
        MattingResult result = new MattingResult();
        result.resultBitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // The crop ends at 200, the bitmap's height, so it touches the bottom edge.
        result.cropArea = new Rect(10, 50, 90, 200);
        assertTrue(result.cropAreaIsLayoutBottom());

        // The clone has its own crop rectangle: moving the copy's bottom to 150 gives false and
        // leaves the original at 200.
        MattingResult copy = result.clone();
        copy.cropArea.bottom = 150;
        assertFalse(copy.cropAreaIsLayoutBottom());
        assertEquals(200, result.cropArea.bottom);
    }
}
