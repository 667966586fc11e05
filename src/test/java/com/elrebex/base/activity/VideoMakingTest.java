/*
 * Drives the video-template flow under Robolectric. The selectTwoPhotos helper seeds a two-picture
 * album, logs in, opens template 106's photo selection from the main screen and picks both photos.
 * Each test then goes on through one path: the multi-photo editor and the making screen, the
 * single-slot editor, the replace screen, or a work rebuilt from saved settings. Results are read
 * from three places: the template config that VideoTemplateManager holds, the activity started
 * next, and the video fetched back through the API and downloaded.
 */
package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.ui.GestureImageView;
import com.elrebex.design.AppRun;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/** A video made from a template and two photos of the album, then found among the works. */
@RunWith(RobolectricTestRunner.class)
public class VideoMakingTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    @Test
    public void twoPhotosMakeAVideoWork() throws Exception {
        VideoPhotoSelectionActivity selection = selectTwoPhotos();
        // Picking both album photos fills every slot, and only then is Next enabled.
        assertTrue(selection.findViewById(R.id.btn_photo_selection_next).isEnabled());
        // the two photo slots sit side by side
        assertEquals(2, ((RecyclerView) selection.findViewById(R.id.recyv_photo_selection_handle_content)).getChildCount());
        selection.findViewById(R.id.btn_photo_selection_next).performClick();
        AppRun.idle();

        // startNext hands back the activity the last click queued, so each step must be clicked
        // and idled before the next screen is taken.
        VideoMultiPhotoEditActivity edit = AppRun.startNext(VideoMultiPhotoEditActivity.class);
        edit.findViewById(R.id.btn_multi_photo_edit_make).performClick();
        AppRun.idle();
        AppRun.startNext(VideoMakingActivity.class);
        // This polls for up to 10 units until some activity is queued. Peeking leaves that intent
        // in place, so the next line can still take it.
        AppRun.idleUntil("the video", 10, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent works = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalSpaceActivity.class.getName(), works.getComponent().getClassName());
        // If the extra is missing, the id is 0, and the lookup below fails on an empty list rather
        // than on a null.
        long videoId = works.getLongExtra("EXTRA_WORKS_ID", 0);
        VideoTemplateContent video = Api.getInstance().getApiService().getVideoByVideoId(String.valueOf(videoId))
                .toBlocking().first().getResultList().getList().get(0);
        // The work fetched by id must report generateStatus 2 and carry a URL, which is then
        // downloaded whole into memory.
        assertEquals(2, video.generateStatus);
        assertNotNull(video.videoUrl);
        try (InputStream in = new URL(video.videoUrl).openStream()) {
            // RIFF stores its integers little-endian, so the buffer is read in that order.
            ByteBuffer avi = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            // Offset 8 holds the RIFF form type. The frame count is read at offset 48: 12 bytes of
            // RIFF header, 12 of the hdrl LIST header, 8 of the avih chunk header, then 16 of the
            // four fields before the frame count. This assumes the header list comes first.
            assertEquals("AVI ", new String(avi.array(), 8, 4, StandardCharsets.US_ASCII));
            // the main header's frame count: one frame for each photo
            assertEquals(2, avi.getInt(24 + 8 + 16));
        }
        // the personal space sizes the work's picture by the template's size
        PersonalSpaceActivity space = Robolectric.buildActivity(PersonalSpaceActivity.class, works).setup().get();
        AppRun.idle();
        DesignContent made = ((DesignContentListAdapter) ((RecyclerView) space.findViewById(R.id.recyv_works_list)).getAdapter()).getContentList().get(0);
        // The photos are 300x400 and 400x300, yet the work is sized 720x1280, which can only come
        // from the template.
        assertEquals("720x1280", made.getWidth() + "x" + made.getHeight());
    }

    @Test
    public void aVideoIsMadeWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide. Under German formatting, a number such as 1.5 prints as
        // "1,5", and this test checks that making still succeeds.
        Locale.setDefault(Locale.GERMANY);
        try {
            selectTwoPhotos().findViewById(R.id.btn_photo_selection_next).performClick();
            AppRun.idle();
            AppRun.startNext(VideoMultiPhotoEditActivity.class).findViewById(R.id.btn_multi_photo_edit_make).performClick();
            AppRun.idle();
            VideoMakingActivity making = AppRun.startNext(VideoMakingActivity.class);
            // The progress bar going GONE marks the end of making, whether it succeeded or failed.
            // The text is checked next to tell which.
            AppRun.idleUntil("the video", 10, () -> making.findViewById(R.id.prg_make_video_progress).getVisibility() == View.GONE);
            assertEquals(making.getString(R.string.make_succeed), ((TextView) making.findViewById(R.id.txt_make_video_text)).getText().toString());
        } finally {
            // Restoring the locale in finally keeps a failed assertion from leaving German
            // formatting for later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aPhotoSlotIsEditedAlone() throws Exception {
        VideoPhotoSelectionActivity selection = selectTwoPhotos();
        // This ImageBean reference is read again after the editor returns. So the checks pass only
        // if the result updates this object in place, not a replacement list entry.
        VideoTemplateConfig.ImageBean slot = VideoTemplateManager.getInstance().getCurrentTemplateConfig().imageParam.get(0);
        String photo = slot.fileName;
        VideoSinglePhotoEditActivity editor = editSlot(selection, 0);
        GestureImageView image = editor.findViewById(R.id.ctrl_image_edit_content);
        assertEquals(photo, image.getImagePath());
        // the landscape photo moved to the right in its frame
        ToolsTestSupport.drag(image, 0, 0, 1, image.getWidth() / 2f, image.getHeight() / 2f, image.getWidth() / 2f + 30, image.getHeight() / 2f);
        // After a 30-pixel drag right from the image centre, OK must finish the editor.
        // returnResult then passes its result back to the selection.
        editor.findViewById(R.id.btn_single_photo_edit_ok).performClick();
        assertTrue(editor.isFinishing());
        ToolsTestSupport.returnResult(editor, selection);
        assertEquals(photo, slot.fileName);
        // The actual x is the assertion message, so a failure shows the offset that was stored.
        assertTrue(String.valueOf(slot.x), slot.x > 0);
    }

    @Test
    public void aPhotoSlotsPhotoIsReplaced() throws Exception {
        VideoPhotoSelectionActivity selection = selectTwoPhotos();
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        // Album item 1 was picked second in selectTwoPhotos, so it is expected to be slot 1's
        // photo. Picking it below puts the same file in both slots.
        String other = config.imageParam.get(1).fileName;
        VideoSinglePhotoEditActivity editor = editSlot(selection, 0);
        editor.findViewById(R.id.imgv_image_edit_replace).performClick();
        VideoPhotoReplaceActivity replace = AppRun.startNext(VideoPhotoReplaceActivity.class);
        RecyclerView album = replace.findViewById(R.id.recyv_media_selection_media_list);
        album.getChildAt(1).findViewById(R.id.imgv_photo_item).performClick();
        AppRun.idle();
        assertTrue(replace.isFinishing());
        ToolsTestSupport.returnResult(replace, editor);
        assertEquals(other, ((GestureImageView) editor.findViewById(R.id.ctrl_image_edit_content)).getImagePath());

        editor.findViewById(R.id.btn_single_photo_edit_ok).performClick();
        ToolsTestSupport.returnResult(editor, selection);
        assertEquals(other, config.imageParam.get(0).fileName);
    }

    @Test
    public void aReplacedSlotTakesItsOwnPhotoBack() throws Exception {
        VideoPhotoSelectionActivity selection = selectTwoPhotos();
        String own = VideoTemplateManager.getInstance().getCurrentTemplateConfig().imageParam.get(0).fileName;
        VideoSinglePhotoEditActivity editor = editSlot(selection, 0);
        GestureImageView image = editor.findViewById(R.id.ctrl_image_edit_content);
        // Slot 0 is replaced with album item 1, then with item 0. The second pick must restore the
        // slot's own photo even after it was swapped out.
        for (int pick : new int[] {1, 0}) {
            editor.findViewById(R.id.imgv_image_edit_replace).performClick();
            VideoPhotoReplaceActivity replace = AppRun.startNext(VideoPhotoReplaceActivity.class);
            ((RecyclerView) replace.findViewById(R.id.recyv_media_selection_media_list)).getChildAt(pick).findViewById(R.id.imgv_photo_item).performClick();
            AppRun.idle();
            ToolsTestSupport.returnResult(replace, editor);
        }
        assertEquals(own, image.getImagePath());
    }

    @Test
    public void aVideoWorkWithoutPhotoSlotsIsMadeAgain() throws Exception {
        MainActivityForZuotu main = AppRun.mainScreen();
        AppRun.login();
        // This test skips selectTwoPhotos, so no album is seeded. The work is built from template
        // 106's first item.
        DesignTemplateContent template = Api.getInstance().getApiService().getTemplateDetailV2(106).toBlocking().first().getResult();
        // a video work whose saved settings name the template's slots but hold no photos for them
        DesignWorksItem item = new DesignWorksItem();
        item.typeTemplateId = template.getItemList().get(0).getTypeTemplateID();
        // The item's JsonURL string is parsed as JSON text and becomes the work's saved video
        // settings. Slots are named, but no photos are filled in.
        item.videoInfo = JsonParser.parseString(template.getItemList().get(0).getJsonURL()).getAsJsonObject();
        DesignWorksContent work = new DesignWorksContent();
        work.itemList = new ArrayList<>(Collections.singletonList(item));
        // launchActivity is passed a work here, not a template, so the editor starts from the
        // work's saved settings.
        VideoMultiPhotoEditActivity.launchActivity(main, work);
        AppRun.startNext(VideoMultiPhotoEditActivity.class).findViewById(R.id.btn_multi_photo_edit_make).performClick();
        AppRun.idle();
        VideoMakingActivity making = AppRun.startNext(VideoMakingActivity.class);
        AppRun.idleUntil("the video", 10, () -> making.findViewById(R.id.prg_make_video_progress).getVisibility() == View.GONE);
        // the server makes no video without photos
        assertEquals(making.getString(R.string.make_failed), ((TextView) making.findViewById(R.id.txt_make_video_text)).getText().toString());
    }

    /** The video template's photo selection, as its preview's start button opens it, with the album's two photos listed and picked. */
    private static VideoPhotoSelectionActivity selectTwoPhotos() throws Exception {
        AppRun.grantAlbum();
        // The Album provider is registered under the MediaStore authority, so the selection's
        // media queries reach it.
        Robolectric.setupContentProvider(AppRun.Album.class, MediaStore.AUTHORITY);
        AppRun.Album.PICTURES.clear();
        AppRun.Album.PICTURES.add(ToolsTestSupport.pictureFile("first.jpg", 300, 400));
        AppRun.Album.PICTURES.add(ToolsTestSupport.pictureFile("second.jpg", 400, 300));
        MainActivityForZuotu main = AppRun.mainScreen();
        AppRun.login();
        DesignTemplateContent template = Api.getInstance().getApiService().getTemplateDetailV2(106).toBlocking().first().getResult();
        VideoPhotoSelectionActivity.launchActivity(main, template);
        VideoPhotoSelectionActivity selection = AppRun.startNext(VideoPhotoSelectionActivity.class);
        RecyclerView album = selection.findViewById(R.id.recyv_media_selection_media_list);
        assertEquals(2, album.getAdapter().getItemCount());
        // Photos are picked in album order, child 0 then child 1, which decides which photo fills
        // which slot.
        album.getChildAt(0).findViewById(R.id.imgv_photo_item).performClick();
        album.getChildAt(1).findViewById(R.id.imgv_photo_item).performClick();
        AppRun.idle();
        return selection;
    }

    /** Taps the given photo slot of the selection, which opens the single photo editor on it. */
    private static VideoSinglePhotoEditActivity editSlot(VideoPhotoSelectionActivity selection, int slot) throws Exception {
        RecyclerView slots = selection.findViewById(R.id.recyv_photo_selection_handle_content);
        slots.getChildAt(slot).findViewById(R.id.imgv_photo_item2_content).performClick();
        return AppRun.startNext(VideoSinglePhotoEditActivity.class);
    }
}
