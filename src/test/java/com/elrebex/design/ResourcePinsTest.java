/*
 * Pins the raw resource numbers that design's code writes out: each must equal the generated R
 * constant and resolve at runtime to the expected entry name.
 */
package com.elrebex.design;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The raw resource numbers in design's code still name the resources they named (res/values/public.xml). */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinsTest {

    @Test
    public void numericIdsInTheCodeNameTheirResources() {
        assertEquals(2131165437, R.drawable.edit_circle);
        assertEquals(2131230775, R.id.account_layout);
        assertEquals(2131427648, R.layout.popupwindow_template_list);
        // The base R constant must carry the same number as the design one, so a number written
        // for either names the same drawable.
        assertEquals(R.drawable.edit_circle, com.elrebex.base.R.drawable.edit_circle);

        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("edit_circle", res.getResourceEntryName(2131165437));
        assertEquals("account_layout", res.getResourceEntryName(2131230775));
        assertEquals("popupwindow_template_list", res.getResourceEntryName(2131427648));
        assertEquals("BottomDialogStyleNoneDim", res.getResourceEntryName(2131820773));
    }
}
