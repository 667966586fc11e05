package com.elrebex.base.activity;

import static com.elrebex.base.activity.ToolsTestSupport.app;
import static com.elrebex.base.activity.ToolsTestSupport.dialog;
import static com.elrebex.base.activity.ToolsTestSupport.idle;
import static com.elrebex.base.activity.ToolsTestSupport.next;
import static com.elrebex.base.activity.ToolsTestSupport.saved;
import static com.elrebex.base.activity.ToolsTestSupport.user;
import static com.elrebex.base.activity.ToolsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.design.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The AI tools, each from where the app opens it, on the stand-in server, behind its switches and quota. */
@RunWith(RobolectricTestRunner.class)
public class AIToolsTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    /** The creator takes no second tap within this many milliseconds. */
    private static final long MIN_CLICK_DELAY = 500;

    private FragmentActivity mHome;

    @Before
    public void setUp() throws Exception {
        app();
        user();
        mHome = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Saves an AI result as a user without VIP does: in standard definition, with the small watermark. */
    private static void saveWithoutVip(FragmentActivity tool, int saveId) throws Exception {
        tool.findViewById(saveId).performClick();
        idle();
        dialog(tool, AISavePromptDialog.class).getDialog().findViewById(R.id.clayout_sd_save).performClick();
        idle();
    }

    private AICreatorActivity creator() {
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_AI_CREATOR);
        return next(mHome, AICreatorActivity.class);
    }

    @Test
    public void aPaintingIsMadeFromAPromptAndAnEmptyPromptRefused() throws Exception {
        AICreatorActivity creator = creator();
        View generate = creator.findViewById(R.id.llayout_generate_painting);
        assertFalse(generate.isEnabled());

        ((EditText) creator.findViewById(R.id.et_painting_prompt)).setText("a red sun over the sea");
        assertTrue(generate.isEnabled());
        generate.performClick();
        AIPaintingMakeActivity make = next(creator, AIPaintingMakeActivity.class);
        waitFor(() -> make.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        assertTrue(make.findViewById(R.id.llayout_save).isEnabled());
        saveWithoutVip(make, R.id.llayout_save);
        waitFor(() -> saved().length == 1);
        Bitmap painting = BitmapFactory.decodeFile(saved()[0].getPath());
        assertEquals(512, painting.getWidth());
    }

    @Test
    public void theQuotaPromptShowsWhenTheServerSaysTheQuotaIsSpent() throws Exception {
        // The visitor spends the free AI uses, and the app learns it from the user's info.
        while (Api.getInstance().getApiService().decreaseSuperResolutionQuota().toBlocking().first().isSucceed()) {
        }
        UserCache.getInstance().updateUserInfo();
        waitFor(() -> UserCache.getInstance().getUserInfo().fileDownload == 0);

        AICreatorActivity creator = creator();
        ((EditText) creator.findViewById(R.id.et_painting_prompt)).setText("a red sun over the sea");
        creator.findViewById(R.id.llayout_generate_painting).performClick();
        idle();
        assertTrue(dialog(creator, AIQuotaPromptDialog.class).getDialog().isShowing());
        assertNull(shadowOf(creator).peekNextStartedActivity());
    }

    @Test
    public void aTextIsWrittenFromAKeywordAndKept() throws Exception {
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_AI_WRITING);
        AIWritingAdvancedActivity kinds = next(mHome, AIWritingAdvancedActivity.class);
        kinds.findViewById(R.id.cardv_free_writing).performClick();
        AIWritingSettingActivity setting = next(kinds, AIWritingSettingActivity.class);
        View generate = setting.findViewById(R.id.llayout_generate);
        assertFalse(generate.isEnabled());
        ((EditText) setting.findViewById(R.id.et_keyword)).setText("lemonade stand");
        generate.performClick();
        AIWritingGenerateActivity writing = next(setting, AIWritingGenerateActivity.class);
        waitFor(() -> writing.findViewById(R.id.llayout_share_and_copy).getVisibility() == View.VISIBLE);
        List<AIWritingRecord>[] records = new List[1];
        AIWritingManager.getInstance().getAIWritingListFromDB(UserCache.getInstance().getUserId(), list -> records[0] = list);
        waitFor(() -> records[0] != null);
        assertEquals(1, records[0].size());
        String text = records[0].get(0).resultContent;
        assertTrue(text, text.toLowerCase().contains("lemonade"));
        EditText shown = writing.findViewById(R.id.et_result_text);
        waitFor(() -> text.contentEquals(shown.getText()));
        writing.findViewById(R.id.llayout_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) writing.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theCreationRecordsListShowsAndDeletesWhatWasMade() throws Exception {
        AICreatorActivity creator = creator();
        ((EditText) creator.findViewById(R.id.et_painting_prompt)).setText("a green hill");
        creator.findViewById(R.id.llayout_generate_painting).performClick();
        AIPaintingMakeActivity make = next(creator, AIPaintingMakeActivity.class);
        waitFor(() -> make.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        make.finish();
        Thread.sleep(MIN_CLICK_DELAY);

        creator.findViewById(R.id.imgv_records).performClick();
        AICreationRecordListActivity records = next(creator, AICreationRecordListActivity.class);
        RecyclerView paintings = records.findViewById(R.id.recyv_record_list);
        waitFor(() -> paintings.getAdapter() != null && paintings.getAdapter().getItemCount() == 1);
        records.findViewById(R.id.imgv_batch_delete).performClick();
        records.findViewById(R.id.txt_select_all).performClick();
        records.findViewById(R.id.txt_confirm_delete).performClick();
        ((BaseTipDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals(0, paintings.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, records.findViewById(R.id.llayout_no_record).getVisibility());
    }
}
