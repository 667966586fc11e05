package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.api.Api;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditStageTest;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The canvas editor opened the way the app opens it (EditManager), on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CanvasEditStageTest.StageApplication.class)
public class EditActivityTest {
    private FragmentActivity mHost;

    @Before
    public void setUp() throws Exception {
        PreferenceUtil.putString("PREF_BASE_URL", StubServer.start());
        PreferenceUtil.putBoolean("PREF_TEST_MODE", true);
        Api.getInstance().release();
        BaseApplication.getDefaultApplication().laterInitialize();
        Api.getInstance().setmUa("test-" + UUID.randomUUID());
        BaseResponse<UserInfo> response = Api.getInstance().getApiService().uaLogin().execute().body();
        LoginUtil.loginSucceed(BaseApplication.getDefaultApplication(), response.getResult());
        shadowOf(BaseApplication.getDefaultApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server and the loaders answer on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The editor the host started, built and laid out. */
    private EditActivity editor() throws InterruptedException {
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
        waitFor(() -> EditManager.getInstance().getActiveEditStage() != null
                && EditManager.getInstance().getActiveEditStage().getZoomFactor() > 0);
        return activity;
    }

    @Test
    public void blankCanvasOfAChosenSizeOpens() throws Exception {
        AtomicReference<Boolean> started = new AtomicReference<>();
        EditManager.getInstance().startEditActivity(mHost, 0, 1, 1200, 800, 0, 0, 0, true, started::set);
        waitFor(() -> started.get() != null);
        assertTrue(started.get());
        editor();
        CanvasEditStage stage = EditManager.getInstance().getActiveEditStage();
        assertEquals(1200, stage.getCanvasModel().data.width);
        assertEquals(800, stage.getCanvasModel().data.height);
        assertEquals(0, stage.getEditElemList().size());
    }

    @Test
    public void templateOpensWithItsElementsAndPictures() throws Exception {
        DesignTemplateContent template = Api.getInstance().getApiService().getTemplateDetailV2(102).toBlocking().first().getResult();
        AtomicReference<Boolean> started = new AtomicReference<>();
        EditManager.getInstance().startEditActivity(mHost, 0, template, true, started::set);
        waitFor(() -> started.get() != null);
        assertTrue(started.get());
        editor();
        CanvasEditStage stage = EditManager.getInstance().getActiveEditStage();
        assertEquals(1080, stage.getCanvasModel().data.width);
        assertEquals(2, stage.getEditElemList().size());
        CanvasEditPhotoElement photo = (CanvasEditPhotoElement) stage.getEditElemList().get(0);
        CanvasEditTextElement title = (CanvasEditTextElement) stage.getEditElemList().get(1);
        assertEquals("Happy Birthday", ((CanvasTextContent) title.getContentData()).text);
        waitFor(() -> photo.getPhotoBitmap() != null);
    }
}
