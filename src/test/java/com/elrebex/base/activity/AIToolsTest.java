/*
 * Drives the app's AI tools end to end under Robolectric. Each test logs in, opens a tool from a
 * bare host activity through FunctionManager or a launch helper, walks its screens by clicking
 * views, and checks what reaches the album, the clipboard, the writing database or the next
 * started Intent. Screens are chained with next, pick and returnResult, and asynchronous work is
 * awaited with waitFor and idle. The only fixed sleep outlasts the creator's repeat-tap guard.
 * Saved pictures are detected through scanRequests and read back from saved().
 */
package com.elrebex.base.activity;

import static com.elrebex.base.activity.ToolsTestSupport.albumPicture;
import static com.elrebex.base.activity.ToolsTestSupport.app;
import static com.elrebex.base.activity.ToolsTestSupport.dialog;
import static com.elrebex.base.activity.ToolsTestSupport.idle;
import static com.elrebex.base.activity.ToolsTestSupport.next;
import static com.elrebex.base.activity.ToolsTestSupport.pick;
import static com.elrebex.base.activity.ToolsTestSupport.red;
import static com.elrebex.base.activity.ToolsTestSupport.returnResult;
import static com.elrebex.base.activity.ToolsTestSupport.saveWithoutVip;
import static com.elrebex.base.activity.ToolsTestSupport.saved;
import static com.elrebex.base.activity.ToolsTestSupport.scanRequests;
import static com.elrebex.base.activity.ToolsTestSupport.tap;
import static com.elrebex.base.activity.ToolsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.design.AppRun;
import com.elrebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The AI tools, each from where the app opens it, on the stand-in server, behind its switches and quota. */
@RunWith(RobolectricTestRunner.class)
public class AIToolsTest {
    /**
     * savedPicture expects exactly one file in the album. That holds only because each test gets
     * the process that AppRun.newProcess provides here.
     */
    @Rule
    public final TestRule process = AppRun.newProcess();

    /** The creator takes no second tap within this many milliseconds. */
    private static final long MIN_CLICK_DELAY = 500;

    /**
     * A bare FragmentActivity used only as the launching context and fragment manager for tools
     * and dialogs. It shows no app screen of its own.
     */
    private FragmentActivity mHome;

    @Before
    public void setUp() throws Exception {
        app();
        AppRun.login();
        // The host is built after login, so tools opened from it find a logged-in user.
        mHome = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The one picture the app saved to the album, once written whole: the app then asks the media scanner for it. */
    private Bitmap savedPicture() throws Exception {
        // scanRequests() > 0 is the completion signal. Checking saved() first could find the file
        // while it is still being written.
        waitFor(() -> scanRequests() > 0);
        // Exactly one file is expected. The two-style test therefore waits for scanRequests() == 2
        // itself instead of calling this helper twice.
        assertEquals(1, saved().length);
        return BitmapFactory.decodeFile(saved()[0].getPath());
    }

    private AICreatorActivity creator() {
        // Opens the creator the way the app does, through FunctionManager with the host as the
        // context. next then returns the creator screen that the host started.
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_AI_CREATOR);
        return next(mHome, AICreatorActivity.class);
    }

    @Test
    public void aPaintingIsMadeFromAPromptAndAnEmptyPromptRefused() throws Exception {
        AICreatorActivity creator = creator();
        View generate = creator.findViewById(R.id.llayout_generate_painting);
        // The button the user taps takes room on the screen, and starts disabled.
        assertTrue(generate.isShown() && generate.getHeight() > 0);
        // The button starts disabled, which is how an empty prompt is refused: no tap can reach
        // generation before text is typed.
        assertFalse(generate.isEnabled());

        ((EditText) creator.findViewById(R.id.et_painting_prompt)).setText("a red sun over the sea");
        // Any non-empty text enables the button.
        assertTrue(generate.isEnabled());
        generate.performClick();
        AIPaintingMakeActivity make = next(creator, AIPaintingMakeActivity.class);
        // llayout_extra_content becomes visible once the painting has arrived. The save button is
        // checked only after that point.
        waitFor(() -> make.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        assertTrue(make.findViewById(R.id.llayout_save).isEnabled());
        saveWithoutVip(make, R.id.llayout_save);
        Bitmap painting = savedPicture();
        // Only the width of the decoded file is compared, against 512.
        assertEquals(512, painting.getWidth());
    }

    @Test
    public void aPaintingIsMadeFromTheAdvancedFormInTheChosenStyle() throws Exception {
        // Opens the advanced painting form directly, skipping the creator screen.
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_AI_PAINTING);
        AIPaintingAdvancedActivity advanced = next(mHome, AIPaintingAdvancedActivity.class);
        View generate = advanced.findViewById(R.id.llayout_generate);
        RecyclerView styles = advanced.findViewById(R.id.recyv_painting_style);
        // The style list fills asynchronously. Position 1 must be laid out before it can be
        // clicked below.
        waitFor(() -> styles.findViewHolderForAdapterPosition(1) != null);
        assertFalse(generate.isEnabled());
        ((EditText) advanced.findViewById(R.id.et_painting_prompt)).setText("a castle at night");
        // Position 1 is the style the make screen then names "Sketch". Position 0 is used later
        // for the second picture.
        styles.findViewHolderForAdapterPosition(1).itemView.performClick();
        generate.performClick();
        AIPaintingMakeActivity make = next(advanced, AIPaintingMakeActivity.class);
        waitFor(() -> make.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        assertEquals("Style: Sketch", ((TextView) make.findViewById(R.id.txt_style_name)).getText().toString());
        saveWithoutVip(make, R.id.llayout_save);
        Bitmap sketch = savedPicture();
        assertEquals(512, sketch.getWidth());

        // The same prompt in another style gives another picture.
        make.finish();
        // The advanced form stays alive under the finished make screen, so its style list and
        // generate button are reused as they are.
        styles.findViewHolderForAdapterPosition(0).itemView.performClick();
        generate.performClick();
        AIPaintingMakeActivity other = next(advanced, AIPaintingMakeActivity.class);
        waitFor(() -> other.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        saveWithoutVip(other, R.id.llayout_save);
        // The second save is awaited by its own scan request, since savedPicture insists on a
        // single file.
        waitFor(() -> scanRequests() == 2);
        File[] both = saved();
        // sameAs compares the two decoded pictures pixel by pixel. The order of saved() does not
        // matter for an inequality.
        assertFalse(BitmapFactory.decodeFile(both[0].getPath()).sameAs(BitmapFactory.decodeFile(both[1].getPath())));
    }

    @Test
    public void theAdvancedFormPaintsInTheDefaultStyleWhenNoStyleListCame() throws Exception {
        // Points the API base URL at a local port where no style list can come from. Api is then
        // released so that later requests use the changed URL.
        PreferenceUtil.putString("PREF_BASE_URL", "http://127.0.0.1:9/api/");
        Api.getInstance().release();
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_AI_PAINTING);
        AIPaintingAdvancedActivity advanced = next(mHome, AIPaintingAdvancedActivity.class);
        ((EditText) advanced.findViewById(R.id.et_painting_prompt)).setText("a castle at night");
        advanced.findViewById(R.id.llayout_generate).performClick();
        // Only the started Intent is read and no make screen is built, so the test ends before any
        // painting request.
        Intent make = shadowOf(advanced).getNextStartedActivity();
        assertEquals(AIPaintingMakeActivity.class.getName(), make.getComponent().getClassName());
        // With no style list, the style id extra is 100. The -1 default would show that the extra
        // was missing.
        assertEquals(100, make.getIntExtra("EXTRA_AI_PAINTING_STYLE_ID", -1));
    }

    @Test
    public void aPaintingIsMadeOverAPhotoFramedToASquare() throws Exception {
        // The album picture is 120 by 60, wider than it is tall. The square check on the reference
        // below therefore shows that the 1:1 step changed its shape.
        albumPicture("reference.png", 120, 60);
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_AI_PAINTING);
        AIPaintingAdvancedActivity advanced = next(mHome, AIPaintingAdvancedActivity.class);
        advanced.findViewById(R.id.clayout_upload_referece_image).performClick();
        PhotoPickerActivity picker = next(advanced, PhotoPickerActivity.class);
        RecyclerView photos = picker.findViewById(R.id.recyv_photo_list);
        waitFor(() -> photos.findViewHolderForAdapterPosition(1) != null);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Lets the picker finish handling the tap before its result is handed back to the form.
        idle();
        returnResult(picker, advanced);
        // Returning the picked photo makes the form open the ratio screen, which next picks up.
        AIPaintingPhotoTransformActivity transform = next(advanced, AIPaintingPhotoTransformActivity.class);
        RecyclerView ratios = transform.findViewById(R.id.recyv_painting_ratio);
        // The ratio list loads asynchronously, so position 1 is awaited before it is clicked.
        waitFor(() -> ratios.findViewHolderForAdapterPosition(1) != null);
        // The second ratio is 1:1.
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        transform.findViewById(R.id.txt_confirm).performClick();
        // The confirmed ratio's result goes back to the form, which now holds the framed
        // reference.
        returnResult(transform, advanced);
        // The photo alone, without a prompt, may be painted.
        advanced.findViewById(R.id.llayout_generate).performClick();
        AIPaintingMakeActivity make = next(advanced, AIPaintingMakeActivity.class);
        // The framed photo is read back from the AIPaintingManager singleton. Its width must equal
        // its height, and its centre must still be red.
        Bitmap reference = AIPaintingManager.getInstance().getResultReferenceBitmap();
        assertEquals(reference.getWidth(), reference.getHeight());
        assertTrue(red(reference.getPixel(reference.getWidth() / 2, reference.getHeight() / 2)));
        waitFor(() -> make.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        saveWithoutVip(make, R.id.llayout_save);
        Bitmap painting = savedPicture();
        // The stand-in paints over the photo: its red disc shows through in the middle.
        int centre = painting.getPixel(painting.getWidth() / 2, painting.getHeight() / 2);
        // The centre's red channel must exceed green by more than 50. A pure red pixel is not
        // required, only a clearly red one.
        assertTrue(Color.red(centre) - Color.green(centre) > 50);
    }

    @Test
    public void aTemplateIsPreviewedAndUsedForAPainting() throws Exception {
        AICreatorActivity creator = creator();
        // The inspiration link leads from the creator to the same advanced form, with its template
        // list.
        creator.findViewById(R.id.txt_painting_inspiration).performClick();
        AIPaintingAdvancedActivity advanced = next(creator, AIPaintingAdvancedActivity.class);
        RecyclerView templates = advanced.findViewById(R.id.recyv_template_list);
        waitFor(() -> templates.findViewHolderForAdapterPosition(0) != null);
        // The click goes to imgv_preview inside the list item, not to the item itself, to open the
        // preview screen.
        templates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_preview).performClick();
        AIPaintingTemplatePreivewActivity preview = next(advanced, AIPaintingTemplatePreivewActivity.class);
        TextView style = preview.findViewById(R.id.txt_style_name);
        waitFor(() -> style.getVisibility() == View.VISIBLE);
        assertEquals("Style: Watercolour", style.getText().toString());
        preview.findViewById(R.id.txt_use).performClick();
        // Using the template sends its prompt back. The form's prompt field must then hold exactly
        // that text.
        returnResult(preview, advanced);
        String prompt = "a green hill under a calm sky";
        assertEquals(prompt, ((EditText) advanced.findViewById(R.id.et_painting_prompt)).getText().toString());
        advanced.findViewById(R.id.llayout_generate).performClick();
        AIPaintingMakeActivity make = next(advanced, AIPaintingMakeActivity.class);
        waitFor(() -> make.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        // The prompt travels on into the make screen's own editable field.
        assertEquals(prompt, ((EditText) make.findViewById(R.id.et_prompt)).getText().toString());
    }

    @Test
    public void aTemplateIsUsedAfterThePaintingScreenIsRecreated() throws Exception {
        AICreatorActivity creator = creator();
        creator.findViewById(R.id.txt_painting_inspiration).performClick();
        // Built through an ActivityController from the Intent the creator started, instead of
        // next, so that the screen can be recreated below.
        ActivityController<AIPaintingAdvancedActivity> controller = Robolectric.buildActivity(AIPaintingAdvancedActivity.class,
                shadowOf(creator).getNextStartedActivity()).setup();
        // Lets the first instance load its pages before it is torn down.
        idle();
        // The screen is turned: the pager brings back the pages it had.
        AIPaintingAdvancedActivity advanced = controller.recreate().get();
        RecyclerView templates = advanced.findViewById(R.id.recyv_template_list);
        waitFor(() -> templates.findViewHolderForAdapterPosition(0) != null);
        templates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_preview).performClick();
        AIPaintingTemplatePreivewActivity preview = next(advanced, AIPaintingTemplatePreivewActivity.class);
        waitFor(() -> preview.findViewById(R.id.txt_style_name).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.txt_use).performClick();
        returnResult(preview, advanced);
        // The template's prompt must land in the recreated form's field, not in a page held by the
        // destroyed instance.
        assertEquals("a green hill under a calm sky", ((EditText) advanced.findViewById(R.id.et_painting_prompt)).getText().toString());
    }

    @Test
    public void theQuotaPromptShowsWhenTheServerSaysTheQuotaIsSpent() throws Exception {
        // The visitor spends the free AI uses, and the app learns it from the user's info.
        while (Api.getInstance().getApiService().decreaseSuperResolutionQuota().toBlocking().first().isSucceed()) {
        }
        // The loop above calls decreaseSuperResolutionQuota until the server stops reporting
        // success. The cached user info is then refreshed, because the app reads the remaining
        // uses from it.
        UserCache.getInstance().updateUserInfo();
        // fileDownload reaching 0 shows that the cached info now reflects the spent quota.
        waitFor(() -> UserCache.getInstance().getUserInfo().fileDownload == 0);

        AICreatorActivity creator = creator();
        ((EditText) creator.findViewById(R.id.et_painting_prompt)).setText("a red sun over the sea");
        creator.findViewById(R.id.llayout_generate_painting).performClick();
        idle();
        // The quota dialog appears on the creator itself.
        assertTrue(dialog(creator, AIQuotaPromptDialog.class).getDialog().isShowing());
        // No screen was started, so the refusal happens before the make screen opens.
        assertNull(shadowOf(creator).peekNextStartedActivity());
    }

    @Test
    public void aTextIsWrittenFromAKeywordAndKept() throws Exception {
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_AI_WRITING);
        AIWritingAdvancedActivity kinds = next(mHome, AIWritingAdvancedActivity.class);
        // The free-writing card leads to the setting screen, where the keyword is entered.
        kinds.findViewById(R.id.cardv_free_writing).performClick();
        AIWritingSettingActivity setting = next(kinds, AIWritingSettingActivity.class);
        View generate = setting.findViewById(R.id.llayout_generate);
        // Generation is disabled until a keyword is typed.
        assertFalse(generate.isEnabled());
        ((EditText) setting.findViewById(R.id.et_keyword)).setText("lemonade stand");
        generate.performClick();
        AIWritingGenerateActivity writing = next(setting, AIWritingGenerateActivity.class);
        waitFor(() -> writing.findViewById(R.id.llayout_share_and_copy).getVisibility() == View.VISIBLE);
        // A one-element array lets the callback store the list, since a lambda can only capture
        // effectively final locals.
        List<AIWritingRecord>[] records = new List[1];
        // Records are read for the logged-in user's id. The list arrives through the callback,
        // hence the wait on records[0].
        AIWritingManager.getInstance().getAIWritingListFromDB(UserCache.getInstance().getUserId(), list -> records[0] = list);
        waitFor(() -> records[0] != null);
        // Exactly one record shows that the written text was stored once.
        assertEquals(1, records[0].size());
        String text = records[0].get(0).resultContent;
        // The text is passed as the assertion message, so a failure shows what was written.
        assertTrue(text, text.toLowerCase().contains("lemonade"));
        EditText shown = writing.findViewById(R.id.et_result_text);
        // contentEquals compares the String with the Editable's characters. The field may fill in
        // after the record exists, so it is awaited.
        waitFor(() -> text.contentEquals(shown.getText()));
        writing.findViewById(R.id.llayout_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) writing.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must place the same text, unchanged, as the clipboard's first item.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theCreationRecordsListShowsAndDeletesWhatWasMade() throws Exception {
        AICreatorActivity creator = creator();
        ((EditText) creator.findViewById(R.id.et_painting_prompt)).setText("a green hill");
        creator.findViewById(R.id.llayout_generate_painting).performClick();
        AIPaintingMakeActivity make = next(creator, AIPaintingMakeActivity.class);
        waitFor(() -> make.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        // Finishing the make screen returns to the creator, which is reused below.
        make.finish();
        // The creator ignores a second tap within MIN_CLICK_DELAY of the generate tap. Without
        // this pause the records tap could be dropped.
        Thread.sleep(MIN_CLICK_DELAY);

        creator.findViewById(R.id.imgv_records).performClick();
        AICreationRecordListActivity records = next(creator, AICreationRecordListActivity.class);
        RecyclerView paintings = records.findViewById(R.id.recyv_record_list);
        // The adapter can still be null while records load, so it is checked before its count.
        waitFor(() -> paintings.getAdapter() != null && paintings.getAdapter().getItemCount() == 1);
        // Batch mode, select all and delete are tapped in that order. The delete only takes effect
        // after the tip dialog's tv_save confirms it.
        records.findViewById(R.id.imgv_batch_delete).performClick();
        records.findViewById(R.id.txt_select_all).performClick();
        records.findViewById(R.id.txt_confirm_delete).performClick();
        ((BaseTipDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_save).performClick();
        idle();
        // The list is empty and the no-record view shows, so the deletion reached both the data
        // and the display.
        assertEquals(0, paintings.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, records.findViewById(R.id.llayout_no_record).getVisibility());
    }

    @Test
    public void theCreationRecordsListStillDeletesAfterTheScreenIsRecreated() throws Exception {
        AICreatorActivity creator = creator();
        ((EditText) creator.findViewById(R.id.et_painting_prompt)).setText("a green hill");
        creator.findViewById(R.id.llayout_generate_painting).performClick();
        AIPaintingMakeActivity make = next(creator, AIPaintingMakeActivity.class);
        waitFor(() -> make.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        // No sleep is needed here: the records list is opened through launchActivity on the host,
        // not by tapping the creator again.
        make.finish();

        // The screen is turned once the list shows: the pager brings back the pages it had.
        AICreationRecordListActivity.launchActivity(mHome, AICreationRecordListActivity.PAGE_INDEX_AI_PAINTING);
        // The Intent that launchActivity started is built into a controller, so the screen can be
        // recreated.
        ActivityController<AICreationRecordListActivity> controller = Robolectric.buildActivity(AICreationRecordListActivity.class,
                shadowOf(mHome).getNextStartedActivity()).setup();
        // Waits on the first instance's list before recreating, so the recreation happens with a
        // page that already shows the record.
        waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.recyv_record_list)).getAdapter().getItemCount() == 1);
        AICreationRecordListActivity records = controller.recreate().get();
        RecyclerView paintings = records.findViewById(R.id.recyv_record_list);
        // The recreated instance reloads its list, so the count is awaited again on its own views.
        waitFor(() -> paintings.getAdapter() != null && paintings.getAdapter().getItemCount() == 1);
        records.findViewById(R.id.imgv_batch_delete).performClick();
        records.findViewById(R.id.txt_select_all).performClick();
        records.findViewById(R.id.txt_confirm_delete).performClick();
        ((BaseTipDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_save).performClick();
        idle();
        // Deletion must work on the pages of the recreated instance, not on those of the destroyed
        // one.
        assertEquals(0, paintings.getAdapter().getItemCount());
    }

    @Test
    public void aWritingPreviewStaysOpenWhenALoginWithoutQuotaArrives() throws Exception {
        // Opens the writing screen directly in preview mode with a keyword and a finished text, so
        // no generation request is made.
        AIWritingGenerateActivity.launchActivityForPreview(mHome, 0, "lemonade stand", "Fresh lemonade, five cents.");
        AIWritingGenerateActivity preview = next(mHome, AIWritingGenerateActivity.class);
        // A user without VIP and with no quota left logs in while the preview shows.
        UserCache.getInstance().getUserInfo().setCreationQuota(0);
        // The login event is sent through BroadcastReceiverManager with an empty Intent and type
        // 0, after the user's quota was set to 0 above.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 0);
        idle();
        assertFalse(preview.isFinishing());
        // The preview must neither finish nor start another screen in response.
        assertNull(shadowOf(preview).peekNextStartedActivity());
    }

    @Test
    public void theSizeScreenConfirmsNothingWithoutASubject() throws Exception {
        // Clears the subject held by EditAssistManager, so the size screen opens with nothing to
        // frame.
        EditAssistManager.getInstance().setEditDimensionSubjectBitmap(null, false, null, 0);
        // The size screen is built directly with a 600 by 400 size in its extras, and without
        // next.
        EditDimensionActivity dimension = Robolectric.buildActivity(EditDimensionActivity.class, new Intent(mHome, EditDimensionActivity.class)
                .putExtra("EXTRA_WIDTH", 600).putExtra("EXTRA_HEIGHT", 400)).setup().get();
        idle();
        dimension.findViewById(R.id.txt_confirm).performClick();
        // The confirm tap leaves the screen open.
        assertFalse(dimension.isFinishing());
    }

    @Test
    public void aFilterIsAppliedAndSaved() throws Exception {
        // A 60 by 40 album picture; (30, 20) below is its centre.
        albumPicture("filter.png", 60, 40);
        // pick goes from the host through the photo-and-sample picker to the filter screen.
        AIFilterActivity filter = pick(mHome, FunctionManager.FUNCTION_TYPE_AI_FILTER, PhotoAndSamplePickerActivity.class, AIFilterActivity.class);
        RecyclerView styles = filter.findViewById(R.id.recyv_style_list);
        // The first style is applied by default, so the test waits only for the style list to be
        // non-empty.
        waitFor(() -> styles.getAdapter().getItemCount() > 0);
        filter.findViewById(R.id.llayout_generate).performClick();
        // An enabled save button marks the filtered result as ready.
        waitFor(() -> filter.findViewById(R.id.txt_save).isEnabled());
        saveWithoutVip(filter, R.id.txt_save);
        Bitmap result = savedPicture();
        // The filter keeps the picture's width of 60.
        assertEquals(60, result.getWidth());
        int centre = result.getPixel(30, 20);
        // The first filter is the stand-in's grey: the red disc turns grey.
        assertTrue(Math.abs(Color.red(centre) - Color.green(centre)) < 8);
    }

    @Test
    public void aPhotoIsExpandedToASquareAndSaved() throws Exception {
        albumPicture("expand.png", 60, 40);
        AIExpandActivity expand = pick(mHome, FunctionManager.FUNCTION_TYPE_AI_EXPAND, PhotoAndSamplePickerActivity.class, AIExpandActivity.class);
        RecyclerView sizes = expand.findViewById(R.id.recyv_size_list);
        CanvasEditLayout canvas = expand.findViewById(R.id.customv_edit_layout);
        // Waits for both the photo on the canvas and a laid-out third size before tapping.
        waitFor(() -> canvas.getChildCount() > 0 && sizes.findViewHolderForAdapterPosition(2) != null);
        // The third size is the square.
        tap(sizes, sizes.findViewHolderForAdapterPosition(2).itemView);
        expand.findViewById(R.id.llayout_generate).performClick();
        AIExpandGenerateActivity generate = next(expand, AIExpandGenerateActivity.class);
        // llayout_remake_and_save becomes visible once the expanded result has arrived.
        waitFor(() -> generate.findViewById(R.id.llayout_remake_and_save).getVisibility() == View.VISIBLE);
        saveWithoutVip(generate, R.id.llayout_save);
        Bitmap result = savedPicture();
        assertEquals(result.getWidth(), result.getHeight());
        // The square result is at least 320 wide, larger than the 60 by 40 source.
        assertTrue(result.getWidth() >= 320);
        // OR-ing with 0xFF000000 forces full alpha, so only the RGB of the centre is compared with
        // opaque red.
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2) | 0xFF000000);
    }

    /** Leaving the expansion while its picture still uploads starts no expansion and spends no AI use. */
    @Test
    public void anExpansionLeftDuringItsUploadSpendsNoUse() throws Exception {
        albumPicture("expand.png", 60, 40);
        AIExpandActivity expand = pick(mHome, FunctionManager.FUNCTION_TYPE_AI_EXPAND, PhotoAndSamplePickerActivity.class, AIExpandActivity.class);
        CanvasEditLayout canvas = expand.findViewById(R.id.customv_edit_layout);
        // The tap is made only once the photo is on the canvas.
        waitFor(() -> canvas.getChildCount() > 0);
        expand.findViewById(R.id.llayout_generate).performClick();
        // Reads the remaining uses directly from the server after the tap, before any generate
        // screen exists.
        int uses = Api.getInstance().getApiService().getUserInfo().execute().body().getResult().fileDownload;
        // left before the upload's answer reaches the looper
        Robolectric.buildActivity(AIExpandGenerateActivity.class, shadowOf(expand).getNextStartedActivity()).create().start().resume().pause().stop().destroy();
        // Draining pending work afterwards lets any late answer run. The unchanged count below
        // then shows that none spent a use.
        AppRun.idle();
        assertEquals(uses, Api.getInstance().getApiService().getUserInfo().execute().body().getResult().fileDownload);
    }

    /** Saving a previewed result whose picture fails to load ends the wait and says the save failed. */
    @Test
    public void aPreviewedPictureThatFailsToLoadEndsItsSave() throws Exception {
        // Takes the StubServer base URL and swaps its /api/ segment for a /res/images/ path named
        // missing.png.
        String missing = StubServer.start().replace("/api/", "/res/images/missing.png");
        // Opens the preview on the host's fragment manager with an empty title, a one-item list,
        // index 0 and false.
        ImagePreviewDialog.showDialog(mHome.getSupportFragmentManager(), "", Collections.singletonList(missing), 0, false);
        idle();
        ImagePreviewDialog preview = dialog(mHome, ImagePreviewDialog.class);
        // Tapping save opens AISavePromptDialog as the preview's first child fragment. Its sd
        // option starts the save.
        preview.getDialog().findViewById(R.id.llayout_save_album).performClick();
        idle();
        ((AISavePromptDialog) preview.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.clayout_sd_save).performClick();
        // The latest dialog is the loading dialog. It is checked to show first and then to close
        // once the load fails.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        // The failure is reported as the save_failed toast.
        assertEquals(mHome.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Feedback on a previewed picture keeps to that picture's page when the page is turned while it loads. */
    @Test
    public void feedbackStartedBeforeAPageTurnIsNotReusedForTheNewPage() throws Exception {
        String images = StubServer.start().replace("/api/", "/res/images/");
        // Two pictures this time, with true as the last argument.
        ImagePreviewDialog.showDialog(mHome.getSupportFragmentManager(), "", Arrays.asList(images + "blue.png", images + "green.png"), 0, true);
        idle();
        ImagePreviewDialog preview = dialog(mHome, ImagePreviewDialog.class);
        // Feedback is tapped and the page is turned at once, while the first picture may still be
        // loading.
        preview.getDialog().findViewById(R.id.imgv_feedback).performClick();
        ((ViewPager2) preview.getDialog().findViewById(R.id.vp_preview_content)).setCurrentItem(1, false);
        waitFor(() -> shadowOf(mHome).peekNextStartedActivity() != null);
        // The first started Intent carries the first page's picture path.
        String first = shadowOf(mHome).getNextStartedActivity().getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST").get(0);
        // A second feedback tap on the new page must start with a different path.
        preview.getDialog().findViewById(R.id.imgv_feedback).performClick();
        waitFor(() -> shadowOf(mHome).peekNextStartedActivity() != null);
        assertNotEquals(first, shadowOf(mHome).getNextStartedActivity().getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST").get(0));
    }

    /** Picks the album's picture for an AI background; the cut-out goes straight on to the background templates. */
    private AIBackgroundTemplateListActivity backgroundTemplates() throws Exception {
        // A 90 by 60 album picture for the cut-out.
        albumPicture("background.png", 90, 60);
        // pick ends on the matting screen. That screen then starts the template list by itself,
        // which is awaited below.
        PhotoMattingActivity matting = pick(mHome, FunctionManager.FUNCTION_TYPE_AI_BACKGROUND, PhotoAndSamplePickerActivity.class, PhotoMattingActivity.class);
        waitFor(() -> shadowOf(matting).peekNextStartedActivity() != null);
        return next(matting, AIBackgroundTemplateListActivity.class);
    }

    /** Waits for the first background made, saves it from its preview and gives back the saved picture. */
    private Bitmap saveFirstBackground(AIBackgroundMakeActivity make) throws Exception {
        RecyclerView results = make.findViewById(R.id.recyv_make_list);
        // An enabled generate-more button marks the first batch of results as done.
        waitFor(() -> make.findViewById(R.id.llayout_generate_more).isEnabled());
        // The result fills the frame its list sizes for it.
        View cell = results.findViewHolderForAdapterPosition(0).itemView;
        // The result image is as wide as its content frame, so the list's sizing reached the image
        // view.
        assertEquals(cell.findViewById(R.id.flayout_content).getWidth(), cell.findViewById(R.id.imgv_result).getWidth());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Tapping a result opens ImagePreviewDialog, and the save goes through its child
        // AISavePromptDialog as in the failing-load test.
        ImagePreviewDialog preview = dialog(make, ImagePreviewDialog.class);
        preview.getDialog().findViewById(R.id.llayout_save_album).performClick();
        idle();
        ((AISavePromptDialog) preview.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.clayout_sd_save).performClick();
        return savedPicture();
    }

    @Test
    public void aSubjectGetsAnAIBackgroundFromATemplateAndIsSaved() throws Exception {
        AIBackgroundTemplateListActivity templates = backgroundTemplates();
        RecyclerView categories = templates.findViewById(R.id.recyv_entry_list);
        waitFor(() -> categories.findViewHolderForAdapterPosition(0) != null);
        // Each category row holds its own nested template list, found inside the row's item view.
        RecyclerView category = categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyv_template_list);
        waitFor(() -> category.findViewHolderForAdapterPosition(1) != null);
        // Position 1 of the first category is used.
        category.findViewHolderForAdapterPosition(1).itemView.performClick();
        Bitmap result = saveFirstBackground(next(templates, AIBackgroundMakeActivity.class));
        // The saved background is 1200 wide. (600, 600) below is therefore at its middle
        // horizontally.
        assertEquals(1200, result.getWidth());
        // The subject stands in the middle, on a new background instead of the photo's white.
        assertTrue(red(result.getPixel(600, 600)));
        // A corner that is not white shows that the photo's background was replaced.
        assertNotEquals(Color.WHITE, result.getPixel(5, 5));
    }

    @Test
    public void aSubjectGetsAnAIBackgroundFromAPromptAndIsSaved() throws Exception {
        AIBackgroundTemplateListActivity templates = backgroundTemplates();
        // The dimension icon opens the size screen before the custom prompt.
        templates.findViewById(R.id.imgv_dimension).performClick();
        EditDimensionActivity dimension = next(templates, EditDimensionActivity.class);
        RecyclerView sizes = dimension.findViewById(R.id.recyv_size_list);
        CanvasEditLayout canvas = dimension.findViewById(R.id.customv_edit_layout);
        // More than 4 sizes must be loaded, along with the canvas, before position 4 can be
        // reached.
        waitFor(() -> canvas.getChildCount() > 0 && sizes.getAdapter().getItemCount() > 4);
        // Scrolling and then idling lays out position 4, so its view holder exists.
        sizes.scrollToPosition(4);
        idle();
        // The fifth size is 1200 x 800.
        tap(sizes, sizes.findViewHolderForAdapterPosition(4).itemView);
        dimension.findViewById(R.id.txt_confirm).performClick();
        // The chosen size goes back to the template list and carries on to the custom prompt
        // screen.
        returnResult(dimension, templates);
        templates.findViewById(R.id.txt_custom).performClick();
        AIBackgroundCustomActivity custom = next(templates, AIBackgroundCustomActivity.class);
        View generate = custom.findViewById(R.id.llayout_generate);
        custom.findViewById(R.id.llayout_input_prompt).performClick();
        // Generation stays disabled until a prompt is typed.
        assertFalse(generate.isEnabled());
        ((EditText) custom.findViewById(R.id.et_prompt)).setText("a blue lake");
        generate.performClick();
        Bitmap result = saveFirstBackground(next(custom, AIBackgroundMakeActivity.class));
        // Checks the 3:2 shape, not an exact size, using integer arithmetic: 1200 by 800 gives
        // 800×1200/1200 = 800, and 600 by 400 gives 400×1200/600 = 800 too.
        assertEquals(800, result.getHeight() * 1200 / result.getWidth());
        // The red subject must still sit at the centre of the new background.
        assertTrue(red(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)));
        assertNotEquals(Color.WHITE, result.getPixel(5, 5));
    }
}
