/*
 * Robolectric tests that drive each photo tool the way a user reaches it. A picture is written
 * into the album, and the tool is opened through FunctionManager, a picker or its own launch
 * helper. The test then clicks the controls and decodes the file the tool saves, checking its size
 * and the colour at known points. Every test runs under the AppRun process rule, with a bare
 * FragmentActivity as the screen that starts the tools. The cut-out tests share a fixed order:
 * pick and cut out in PhotoMattingActivity, change the result in PhotoEditActivity, confirm, hand
 * the result back, then save from the cut-out screen. Most tests log in through AppRun before
 * opening a tool.
 */
package com.elrebex.base.activity;

import static com.elrebex.base.activity.ToolsTestSupport.albumPicture;
import static com.elrebex.base.activity.ToolsTestSupport.drag;
import static com.elrebex.base.activity.ToolsTestSupport.app;
import static com.elrebex.base.activity.ToolsTestSupport.idle;
import static com.elrebex.base.activity.ToolsTestSupport.next;
import static com.elrebex.base.activity.ToolsTestSupport.pick;
import static com.elrebex.base.activity.ToolsTestSupport.picture;
import static com.elrebex.base.activity.ToolsTestSupport.red;
import static com.elrebex.base.activity.ToolsTestSupport.returnResult;
import static com.elrebex.base.activity.ToolsTestSupport.saveWithoutVip;
import static com.elrebex.base.activity.ToolsTestSupport.saved;
import static com.elrebex.base.activity.ToolsTestSupport.tap;
import static com.elrebex.base.activity.ToolsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.ui.GestureAlphaAreaView;
import com.elrebex.base.ui.MattingView;
import com.elrebex.base.ui.PhotoInpaintView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.design.AppRun;
import com.elrebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

/** The photo tools, each from the toolbox entry that opens it, on a picture the test puts in the album. */
@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {
    /**
     * The tests do no cleanup of the singletons, album or saved files they touch, and the crop
     * test expects exactly one saved file, so every test relies on this rule for its fresh start.
     */
    @Rule
    public final TestRule process = AppRun.newProcess();
    /**
     * Bare host screen that the tools are launched from; its shadow records the intents they
     * start, which the tests read back.
     */
    private FragmentActivity mHome;

    @Before
    public void setUp() {
        // Called before the host is built, so the activity is created against whatever state app()
        // prepares.
        app();
        // setup() takes the host through create, start and resume, so it can start other
        // activities at once.
        mHome = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void cropAndRotateSaveTheNewPictureToTheAlbum() throws Exception {
        // A 120x80 picture; the later checks rely on its middle pixel (60, 40) being red.
        albumPicture("crop.png", 120, 80);
        // pick goes from the crop entry through PhotoPickerActivity and returns the opened
        // PhotoTransformActivity, as its class arguments show.
        PhotoTransformActivity crop = pick(mHome, FunctionManager.FUNCTION_TYPE_CROP, PhotoPickerActivity.class, PhotoTransformActivity.class);
        // The tool opens on the picture picked from the album.
        Bitmap picked = EditAssistManager.getInstance().getCropBitmap();
        assertEquals(120, picked.getWidth());
        assertEquals(80, picked.getHeight());
        assertTrue(red(picked.getPixel(60, 40)));
        // Square ratio first, then a quarter turn; the test checks only that the saved width
        // equals its height, which the turn of a square keeps.
        crop.findViewById(R.id.txt_photo_crop_ratio_square).performClick();
        crop.findViewById(R.id.imgv_photo_rotate_90).performClick();
        crop.findViewById(R.id.txt_photo_transform_confirm).performClick();
        // Saving does not finish within the click; the screen finishes once it is done, so the
        // album is read only after that.
        waitFor(crop::isFinishing);
        File[] files = saved();
        // Exactly one new file: the crop writes a single picture and nothing else.
        assertEquals(1, files.length);
        Bitmap result = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(result.getWidth(), result.getHeight());
        assertTrue(red(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)));
    }

    @Test
    public void thePixelSizeChangesAndAZeroSizeIsRefused() throws Exception {
        albumPicture("size.png", 120, 80);
        PhotoModifyDimensionActivity resize = pick(mHome, FunctionManager.FUNCTION_TYPE_MODIFY_DIMENSION, PhotoPickerActivity.class, PhotoModifyDimensionActivity.class);
        EditText width = resize.findViewById(R.id.et_input_width);
        EditText height = resize.findViewById(R.id.et_input_height);
        // Zero is refused: the field is emptied and the height stays at 80 rather than being
        // scaled to 0.
        width.setText("0");
        assertEquals("", width.getText().toString());
        assertEquals("80", height.getText().toString());
        // Height follows the picture's ratio: 60 * 80 / 120 = 40.
        width.setText("60");
        assertEquals("40", height.getText().toString());
        resize.findViewById(R.id.txt_save).performClick();
        waitFor(resize::isFinishing);
        Bitmap result = BitmapFactory.decodeFile(saved()[0].getPath());
        assertEquals(60, result.getWidth());
        assertEquals(40, result.getHeight());
        // (30, 20) is the middle of the 60x40 result, where the red that sat at (60, 40) lands
        // after halving.
        assertTrue(red(result.getPixel(30, 20)));
    }

    @Test
    public void aPngIsConvertedToAJpeg() throws Exception {
        // a PNG whose left strip is transparent
        Bitmap png = picture(120, 80);
        // new int[20 * 80] is all zero, fully transparent pixels; with stride 20 it covers columns
        // 0 to 19 over all 80 rows.
        png.setPixels(new int[20 * 80], 0, 20, 0, 0, 20, 80);
        // Written as PNG so the transparent strip keeps its alpha in the album file.
        albumPng("convert.png", png);
        PhotoFormatConvertActivity convert = pick(mHome, FunctionManager.FUNCTION_TYPE_FORMAT_CONVERT, PhotoPickerActivity.class, PhotoFormatConvertActivity.class);
        convert.findViewById(R.id.txt_jpeg).performClick();
        convert.findViewById(R.id.txt_save).performClick();
        waitFor(convert::isFinishing);
        File jpeg = saved()[0];
        assertTrue(jpeg.getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills the MIME type and size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(120, options.outWidth);
        // the transparent strip turns white, not black
        Bitmap result = BitmapFactory.decodeFile(jpeg.getPath());
        // (5, 40) lies in the once-transparent strip; red and blue both above 240 means near white
        // there, while the red subject stays at (60, 40).
        assertTrue(Color.red(result.getPixel(5, 40)) > 240 && Color.blue(result.getPixel(5, 40)) > 240);
        assertTrue(red(result.getPixel(60, 40)));
    }

    @Test
    public void aPhotoIsSharpenedToTwiceItsSize() throws Exception {
        AppRun.login();
        albumPicture("hd.png", 60, 40);
        // The HD entry goes through the picker that also lists samples.
        PhotoMakeHDActivity hd = pick(mHome, FunctionManager.FUNCTION_TYPE_HD, PhotoAndSamplePickerActivity.class, PhotoMakeHDActivity.class);
        // Waiting for the continue-and-save bar keeps the save click after the sharpened picture
        // is shown.
        waitFor(() -> hd.findViewById(R.id.llayout_continue_and_save).getVisibility() == View.VISIBLE);
        saveWithoutVip(hd, R.id.llayout_save);
        waitFor(hd::isFinishing);
        Bitmap result = BitmapFactory.decodeFile(saved()[0].getPath());
        // Twice the 60x40 input on each side.
        assertEquals(120, result.getWidth());
        assertEquals(80, result.getHeight());
        assertTrue(red(result.getPixel(60, 40)));
    }

    /** The HD and cut-out samples, as the pickers open them: left during their one-second wait, and with a result that fails to load. */
    @Test
    public void aSampleLeftEarlyOrWhoseResultFailsEndsItsWait() throws Exception {
        AppRun.login();
        // The two sample types served for the HD and cut-out pickers; the first sample listed for
        // each is used.
        for (String type : new String[]{"superResolution", "matting"}) {
            // toBlocking().first() makes the RxJava call synchronous and takes its first emission.
            SampleImageContent sample = Api.getInstance().getApiService().getSampleImages(type).toBlocking().first().getResultList().getList().get(0);
            // Each sample runs twice: once with its real result URL, once with a suffix appended
            // so the result fails to load.
            for (String result : new String[]{sample.result, sample.result + "-missing"}) {
                if ("matting".equals(type)) {
                    PhotoMattingActivity.launchActivityWithSample(mHome, sample.oriImgUrl, result, 0, PhotoMattingActivity.USAGE_TYPE_SAVE_ALBUM);
                } else {
                    PhotoMakeHDActivity.launchActivityWithSample(mHome, sample.oriImgUrl, result);
                }
                // The launch helpers start the tool from the host; the intent is taken from the
                // host's shadow and the tool built from it here, so the test holds the controller
                // and can destroy the screen itself.
                Intent intent = shadowOf(mHome).getNextStartedActivity();
                ActivityController<? extends Activity> tool = "matting".equals(type)
                        ? Robolectric.buildActivity(PhotoMattingActivity.class, intent).setup()
                        : Robolectric.buildActivity(PhotoMakeHDActivity.class, intent).setup();
                View scan = tool.get().findViewById(R.id.lottiev_anim_scan);
                // The scan animation shows during the wait before the result is loaded.
                waitFor(() -> scan.getVisibility() == View.VISIBLE);
                if (result.equals(sample.result)) {
                    // back within the wait: the delayed load must not start on the destroyed screen
                    tool.pause().stop().destroy();
                    // Runs what is still queued, so any load posted before the destroy runs while
                    // the test is still in control.
                    AppRun.idle();
                } else {
                    // With the failing result the animation must be hidden again, ending the wait
                    // instead of leaving it running.
                    waitFor(() -> scan.getVisibility() == View.GONE);
                }
            }
        }
    }

    /** Puts the picture in the album as a PNG. */
    private static void albumPng(String name, Bitmap picture) throws Exception {
        // albumPicture returns the album file of that name and size; its bytes are replaced here
        // by this bitmap's PNG.
        try (OutputStream out = new FileOutputStream(albumPicture(name, picture.getWidth(), picture.getHeight()))) {
            // Quality 100 has no effect for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A white 90x60 picture holding a red bar that is blue from blueFrom on. */
    private static Bitmap bar(Rect bar, int blueFrom) {
        // With blueFrom at or past bar.right the whole bar is red: bar(new Rect(20, 25, 70, 35),
        // 70) gives a 50x10 red bar. bar(new Rect(10, 20, 80, 40), 60) gives red columns 10 to 59
        // and blue 60 to 79, because the right and bottom edges are exclusive.
        Bitmap picture = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int x = bar.left; x < bar.right; x++) {
            for (int y = bar.top; y < bar.bottom; y++) {
                picture.setPixel(x, y, x < blueFrom ? Color.RED : Color.BLUE);
            }
        }
        return picture;
    }

    /** Cuts the album's picture out and opens it in the photo editor. */
    private PhotoEditActivity cutOutAndEdit(PhotoMattingActivity[] matting) throws Exception {
        // The array carries the cut-out screen out to the caller, which needs it later in
        // confirmAndSave, while the method returns the editor; a one-element array also stays
        // effectively final for the lambda below.
        matting[0] = pick(mHome, FunctionManager.FUNCTION_TYPE_MATTING, PhotoAndSamplePickerActivity.class, PhotoMattingActivity.class);
        // The bottom bar shows once the cut-out is ready; the origin-image switch shown with it
        // confirms the result screen is up.
        waitFor(() -> matting[0].findViewById(R.id.clayout_bottombar).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, matting[0].findViewById(R.id.txt_origin_image).getVisibility());
        matting[0].findViewById(R.id.txt_edit).performClick();
        PhotoEditActivity edit = next(matting[0], PhotoEditActivity.class);
        // Confirm stays disabled until the editor has loaded the cut-out, so later clicks act on a
        // loaded picture.
        waitFor(() -> edit.findViewById(R.id.txt_confirm).isEnabled());
        return edit;
    }

    /** Confirms the edit and saves what the cut-out screen then shows. */
    private static Bitmap confirmAndSave(PhotoEditActivity edit, PhotoMattingActivity matting) throws Exception {
        // The order matters: the editor must finish before its result is handed back to the
        // cut-out screen, and only then is the cut-out saved.
        edit.findViewById(R.id.txt_confirm).performClick();
        waitFor(edit::isFinishing);
        returnResult(edit, matting);
        saveWithoutVip(matting, R.id.imgv_confirm);
        waitFor(matting::isFinishing);
        // Reads the first file saved() lists, so every caller saves once per test.
        return BitmapFactory.decodeFile(saved()[0].getPath());
    }

    @Test
    public void aSubjectIsCutOutAndPutOnABackground() throws Exception {
        AppRun.login();
        // The disc stands on a background that shades from sky to grass.
        Bitmap picture = ToolsTestSupport.picture(90, 60);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 90; x++) {
                if (picture.getPixel(x, y) == Color.WHITE) {
                    // Row 0 gets rgb(135, 206, 235) and row 59 gets rgb(135 - 101, 206 - 67, 235 -
                    // 201) = rgb(34, 139, 34), shading linearly in between.
                    picture.setPixel(x, y, Color.rgb(135 - y * 101 / 59, 206 - y * 67 / 59, 235 - y * 201 / 59));
                }
            }
        }
        albumPng("subject.png", picture);
        PhotoMattingActivity[] matting = new PhotoMattingActivity[1];
        PhotoEditActivity edit = cutOutAndEdit(matting);
        edit.findViewById(R.id.txt_background).performClick();
        // Lets the background panel's popup show before it is looked up.
        idle();
        // The background panel is the most recent popup window the app showed.
        View background = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView colors = background.findViewById(R.id.rvColorList);
        // Waits until the third colour swatch is bound before tapping it.
        waitFor(() -> colors.findViewHolderForAdapterPosition(2) != null);
        tap(colors, colors.findViewHolderForAdapterPosition(2).itemView);
        // The expected colour is read from Const.BG_COLOR_LIST at the same index as the tapped
        // swatch.
        int chosen = Color.parseColor(Const.BG_COLOR_LIST[2]);
        background.findViewById(R.id.ivConfirm).performClick();

        Bitmap result = confirmAndSave(edit, matting[0]);
        assertEquals(90, result.getWidth());
        // (45, 30) is the subject's middle; (2, 2) and (2, 57) are the top-left and bottom-left
        // corners, where the gradient stood and the chosen colour must now be exact.
        assertTrue(red(result.getPixel(45, 30)));
        assertEquals(chosen, result.getPixel(2, 2));
        assertEquals(chosen, result.getPixel(2, 57));
    }

    /** Both pickers, rebuilt (as after the system reclaimed them) while the system camera takes the picture. */
    @Test
    public void aPictureTakenWhileThePickerIsRebuiltReachesTheTool() throws Exception {
        // Cleared before the run so the provider builds its roots from this test's storage, and
        // again in finally so later tests do not inherit them.
        forgetFileProviderRoots();
        try {
            takePicturesWhileThePickersAreRebuilt();
        } finally {
            forgetFileProviderRoots();
        }
    }

    /** FileProvider keeps the storage roots of the first test that used it; each test's storage lies elsewhere. */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reflection on FileProvider's private static map.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private void takePicturesWhileThePickersAreRebuilt() throws Exception {
        // Camera permission granted up front so the camera cell launches the capture rather than
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // External storage is set to the parent of the public Pictures folder, so that folder lies
        // inside it as on a device.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        albumPicture("album.png", 60, 40);
        // Each row pairs a function type with its picker: 0 for PhotoPickerActivity, 1 for
        // PhotoAndSamplePickerActivity; the same number is the list position that starts the
        // capture.
        int[][] tools = {{FunctionManager.FUNCTION_TYPE_CROP, 0}, {FunctionManager.FUNCTION_TYPE_HD, 1}};
        for (int[] tool : tools) {
            FunctionManager.getInstance().executeFunction(mHome, tool[0]);
            Intent open = shadowOf(mHome).getNextStartedActivity();
            ActivityController<? extends FragmentActivity> picker = tool[1] == 0
                    ? Robolectric.buildActivity(PhotoPickerActivity.class, open).setup()
                    : Robolectric.buildActivity(PhotoAndSamplePickerActivity.class, open).setup();
            RecyclerView photos = picker.get().findViewById(tool[1] == 0 ? R.id.recyv_photo_list : R.id.recyv_photo_and_sample_list);
            // Expected counts are 2 in the plain picker and 3 in the one with samples, with one
            // album picture; waiting for the count as well as the cell keeps the click on the
            // settled list.
            waitFor(() -> photos.getAdapter().getItemCount() == tool[1] + 2 && photos.findViewHolderForAdapterPosition(tool[1]) != null);
            photos.findViewHolderForAdapterPosition(tool[1]).itemView.performClick();
            ShadowActivity.IntentForResult capture = shadowOf(picker.get()).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            // The test plays the system camera: it writes a 90x120 JPEG to the URI the picker
            // passed in EXTRA_OUTPUT.
            try (OutputStream out = mHome.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                ToolsTestSupport.picture(90, 120).compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // recreate() destroys the picker and builds a new instance; the capture result is then
            // delivered to that new instance, which must still find the picture written above.
            picker.recreate();
            shadowOf(picker.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
            // the tool opens on the picture (the error toast otherwise)
            waitFor(() -> shadowOf(picker.get()).peekNextStartedActivity().getComponent() != null);
            // Crop must open PhotoTransformActivity and HD must open PhotoMakeHDActivity.
            assertEquals((tool[1] == 0 ? PhotoTransformActivity.class : PhotoMakeHDActivity.class).getName(),
                    shadowOf(picker.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aCropConfirmedAtOnceKeepsThePicturesRatio() throws Exception {
        AppRun.login();
        albumPicture("wide.png", 90, 60);
        PhotoMattingActivity[] matting = new PhotoMattingActivity[1];
        PhotoEditActivity edit = cutOutAndEdit(matting);
        edit.findViewById(R.id.txt_crop).performClick();
        idle();
        // The crop window's confirm is pressed without touching the box.
        shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imgv_confirm).performClick();
        idle();
        Bitmap result = confirmAndSave(edit, matting[0]);
        // The full 90x60 is kept.
        assertEquals(90, result.getWidth());
        assertEquals(60, result.getHeight());
    }

    @Test
    public void theStrokeAndCropButtonsTappedAgainCloseTheirWindowsAndNothingIsToUndo() throws Exception {
        AppRun.login();
        albumPicture("toggle.png", 90, 60);
        PhotoMattingActivity[] matting = new PhotoMattingActivity[1];
        PhotoEditActivity edit = cutOutAndEdit(matting);
        // The first tap opens the stroke panel and the second closes it, with no change made.
        edit.findViewById(R.id.txt_stroke).performClick();
        idle();
        edit.findViewById(R.id.txt_stroke).performClick();
        idle();
        // nothing was changed yet
        assertFalse(edit.findViewById(R.id.txt_undo).isEnabled());
        assertFalse(edit.findViewById(R.id.txt_redo).isEnabled());
        edit.findViewById(R.id.txt_crop).performClick();
        idle();
        // The window is held so the same instance can be checked closed after the second tap.
        PopupWindow crop = shadowOf(edit.getApplication()).getLatestPopupWindow();
        assertTrue(crop.isShowing());
        edit.findViewById(R.id.txt_crop).performClick();
        idle();
        assertFalse(crop.isShowing());
    }

    @Test
    public void theCutOutIsCroppedSquareAndTurned() throws Exception {
        AppRun.login();
        // A bar lying across the picture.
        albumPng("bar.png", bar(new Rect(20, 25, 70, 35), 70));
        PhotoMattingActivity[] matting = new PhotoMattingActivity[1];
        PhotoEditActivity edit = cutOutAndEdit(matting);
        edit.findViewById(R.id.txt_crop).performClick();
        idle();
        View window = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
        // Square ratio, quarter turn, then confirm, in that order; getGlobalVisibleRect returns
        // false when no part of the view is visible.
        for (int id : new int[] {R.id.txt_ratio_square, R.id.imgv_rotate_90, R.id.imgv_confirm}) {
            // Each control shows inside the window before the user taps it.
            assertTrue(window.findViewById(id).getGlobalVisibleRect(new Rect()));
            window.findViewById(id).performClick();
        }
        idle();

        // A square picture with the bar standing upright.
        Bitmap result = confirmAndSave(edit, matting[0]);
        // A square of 60, the picture's height; once turned, the bar runs down, so it is red above
        // and below the middle on column 30 and not red left and right of it on row 30.
        assertEquals(60, result.getWidth());
        assertEquals(60, result.getHeight());
        assertTrue(red(result.getPixel(30, 10)) && red(result.getPixel(30, 50)));
        assertTrue(!red(result.getPixel(10, 30)) && !red(result.getPixel(50, 30)));
    }

    @Test
    public void aCropBoxDraggedOffThePicturesEndLeavesItOut() throws Exception {
        AppRun.login();
        // A bar, red with a blue right end.
        albumPng("blue.png", bar(new Rect(10, 20, 80, 40), 60));
        PhotoMattingActivity[] matting = new PhotoMattingActivity[1];
        PhotoEditActivity edit = cutOutAndEdit(matting);
        edit.findViewById(R.id.txt_crop).performClick();
        idle();
        // The finger takes the box's right edge where it is drawn and drags it to just before the blue as shown.
        GestureAlphaAreaView box = edit.findViewById(R.id.customv_gesture_alpha_area);
        CanvasEditLayout canvas = edit.findViewById(R.id.customv_canvas_edit_layout);
        RectF area = box.getAreaRect();
        // Maps picture column 58 into the box's coordinates: the canvas's left, plus where its
        // content starts, plus 58/90 of the drawn width, minus the box's own left. Column 58 stops
        // two short of the blue at 60.
        float blue = canvas.getLeft() + canvas.getContentPositionX() + canvas.getContentWidth() * 58 / 90 - box.getLeft();
        // Origin 0 and scale 1 give the points in the box's own coordinates; the drag starts 5 px
        // inside the box's right edge at mid-height and ends on the column found above.
        drag(box, 0, 0, 1, area.right - 5, area.centerY(), blue, area.centerY());
        shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imgv_confirm).performClick();
        idle();
        // The saved bar ends in red: none of the blue is kept.
        Bitmap result = confirmAndSave(edit, matting[0]);
        // Last column on row 30, inside the bar: red there means the crop ended before the blue.
        assertTrue(red(result.getPixel(result.getWidth() - 1, 30)));
    }

    /** A stroke on the refining view, between two points of the picture. */
    private static void stroke(MattingView view, int pictureWidth, int pictureHeight, float x1, float y1, float x2, float y2) {
        // Mirrors how the view fits the picture, leaving 30 dp of room on each axis. With 180 px
        // to spare across and 180 down for a 90x60 picture, scale = min(2, 3) = 2, so the picture
        // is drawn 180x120.
        float scale = Math.min((view.getWidth() - ScreenUtil.dp2px(30)) / (float) pictureWidth, (view.getHeight() - ScreenUtil.dp2px(30)) / (float) pictureHeight);
        // The offsets centre the scaled picture: half of what is left on each axis after the
        // truncated picture size, with the stroke's points given in picture pixels.
        drag(view, (view.getWidth() - (int) (pictureWidth * scale)) / 2f, (view.getHeight() - (int) (pictureHeight * scale)) / 2f, scale, x1, y1, x2, y2);
    }

    @Test
    public void aCutOutIsRefinedByStrokes() throws Exception {
        AppRun.login();
        albumPicture("refine.png", 90, 60);
        PhotoMattingActivity[] matting = new PhotoMattingActivity[1];
        PhotoEditActivity edit = cutOutAndEdit(matting);
        edit.findViewById(R.id.txt_manual_matting).performClick();
        // Manual matting opens MattingActivity from the editor.
        MattingActivity refine = next(edit, MattingActivity.class);
        MattingView strokes = refine.findViewById(R.id.ctrl_common_matting);
        // Strokes are drawn only once the view holds the picture.
        waitFor(() -> strokes.getBitmap() != null);
        // The user keeps the white around the disc and discards the disc.
        refine.findViewById(R.id.txt_matting_keep).performClick();
        // Keep strokes run along rows 4 and 56, near the top and bottom of the 90x60 picture; the
        // discard stroke crosses the middle from x 35 to 55 on row 30.
        stroke(strokes, 90, 60, 4, 4, 86, 4);
        stroke(strokes, 90, 60, 4, 56, 86, 56);
        refine.findViewById(R.id.txt_matting_discard).performClick();
        stroke(strokes, 90, 60, 35, 30, 55, 30);
        TextView next = refine.findViewById(R.id.tvMatting);
        // The view counts down after the last stroke, builds the mask, then offers the next step.
        waitFor(() -> "\u4e0b\u4e00\u6b65".contentEquals(next.getText()) && next.isEnabled()
                && refine.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        next.performClick();
        waitFor(refine::isFinishing);
        // Hands MattingActivity's result back to the editor, which applies it as the new mask.
        returnResult(refine, edit);
        // The refined cut-out becomes the photo's mask, a step that can be undone.
        waitFor(() -> edit.findViewById(R.id.txt_undo).isEnabled());

        Bitmap result = confirmAndSave(edit, matting[0]);
        // The middle (45, 30) is fully transparent because the disc was discarded; (10, 10) stays
        // opaque white because that area was kept.
        assertEquals(0, Color.alpha(result.getPixel(45, 30)));
        assertEquals(Color.WHITE, result.getPixel(10, 10));
    }

    @Test
    public void anAreaIsErased() throws Exception {
        AppRun.login();
        albumPicture("erase.png", 90, 60);
        PhotoInpaintActivity erase = pick(mHome, FunctionManager.FUNCTION_TYPE_ELIMINATE, PhotoAndSamplePickerActivity.class, PhotoInpaintActivity.class);
        PhotoInpaintView picture = erase.findViewById(R.id.customv_inpaint_view);
        waitFor(() -> picture.getShowBitmap() != null);
        // The scribble mark tool is selected at the start, so the drags below mark the area to
        // erase.
        assertTrue(erase.findViewById(R.id.txt_scribble_mark).isSelected());
        // Same fit as the view: the largest scale that fits both ways, centred. For a 360x360
        // view, scale = min(4, 6) = 4, the picture is drawn 360x240, left is 0 and top is 60.
        float scale = Math.min(picture.getWidth() / 90f, picture.getHeight() / 60f);
        float left = (picture.getWidth() - Math.round(90 * scale)) / 2f;
        float top = (picture.getHeight() - Math.round(60 * scale)) / 2f;
        // Twelve strokes, rows 8 to 52 every 4, each from x 20 to 70, cover the subject's middle.
        for (int y = 8; y <= 52; y += 4) {
            drag(picture, left, top, scale, 20, y, 70, y);
        }
        erase.findViewById(R.id.llayout_inpaint).performClick();
        // Save is enabled only once the erased picture is back.
        waitFor(() -> erase.findViewById(R.id.txt_save).isEnabled());
        saveWithoutVip(erase, R.id.llayout_save);
        waitFor(erase::isFinishing);
        Bitmap result = BitmapFactory.decodeFile(saved()[0].getPath());
        assertEquals(90, result.getWidth());
        assertTrue(!red(result.getPixel(45, 30)));
        // OR with 0x0F0F0F sets the low four bits of each colour channel, so the result equals
        // white exactly when the pixel is opaque and every channel is 240 or more.
        assertEquals(Color.WHITE, result.getPixel(45, 30) | 0x0F0F0F);
    }

    @Test
    public void materialIsExtractedFromALinkAndAnEmptyLinkRefused() throws Exception {
        AppRun.login();
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_EXTRACT_MATERIAL);
        MaterialExtractActivity extract = next(mHome, MaterialExtractActivity.class);
        View content = extract.findViewById(R.id.clayout_material_content);
        // Extract with the link field still empty.
        extract.findViewById(R.id.txt_extract).performClick();
        idle();
        // The empty link is refused: no content is shown and no dialog opened.
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // StubServer.start() returns a URL containing /api/; replacing it with /res/images/red.png
        // points at a picture on the same stub.
        String picture = StubServer.start().replace("/api/", "/res/images/red.png");
        ((EditText) extract.findViewById(R.id.et_material_url)).setText("A red square\n" + picture);
        extract.findViewById(R.id.txt_extract).performClick();
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, extract.findViewById(R.id.llayout_material_tab).getVisibility());
        assertTrue(extract.findViewById(R.id.txt_image).isSelected());
        // One image page for the one linked picture.
        assertEquals(1, ((ViewPager2) extract.findViewById(R.id.vp_image_content)).getAdapter().getItemCount());
        extract.findViewById(R.id.txt_wenan).performClick();
        assertEquals("A red square", ((TextView) extract.findViewById(R.id.txt_wenan_content)).getText().toString());
    }

    @Test
    public void theToolboxOpensFromMoreAndItsCardsStartTheTools() throws Exception {
        albumPicture("toolbox.png", 120, 80);
        // The toolbox reads the server's config as it opens, once: the config has come first.
        waitFor(() -> AppConfigManager.getInstance().enableAIWriting());
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_MORE);
        ToolboxActivity toolbox = next(mHome, ToolboxActivity.class);
        View crop = toolbox.findViewById(R.id.cardv_crop);
        // Shown and with a positive height: the card is laid out, not only present.
        assertTrue(crop.isShown() && crop.getHeight() > 0);
        // The server enables AI writing, so its card takes the placeholder's place.
        assertTrue(toolbox.findViewById(R.id.cardv_ai_writing).isShown());
        assertEquals(View.GONE, toolbox.findViewById(R.id.cardv_placeholder).getVisibility());
        crop.performClick();
        // Tapping a card records its tool type among the recent tools in preferences.
        assertTrue(FunctionManager.getInstance().getRecentToolTypeListFromPref().contains("TOOL_TYPE_CROP"));
        PhotoPickerActivity picker = next(toolbox, PhotoPickerActivity.class);
        RecyclerView photos = picker.findViewById(R.id.recyv_photo_list);
        // Position 1 is the album picture; position 0 starts the camera, as the camera test shows.
        waitFor(() -> photos.findViewHolderForAdapterPosition(1) != null);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        next(picker, PhotoTransformActivity.class);
        // The transform screen gets the 120-wide album picture.
        assertEquals(120, EditAssistManager.getInstance().getCropBitmap().getWidth());
    }

    @Test
    public void severalPhotosAreImportedIntoACollage() throws Exception {
        AppRun.downloads();
        File first = albumPicture("first.png", 120, 80);
        File second = ToolsTestSupport.pictureFile("second.png", 80, 120);
        File third = ToolsTestSupport.pictureFile("third.png", 100, 100);
        // The second and third files join the album after the first.
        AppRun.Album.PICTURES.add(second);
        AppRun.Album.PICTURES.add(third);
        FunctionManager.getInstance().executeFunction(mHome, FunctionManager.FUNCTION_TYPE_PICTURE_PUZZLE);
        PhotoPickerAndImportActivity picker = next(mHome, PhotoPickerAndImportActivity.class);
        RecyclerView photos = picker.findViewById(R.id.recyv_photo_list);
        TextView importButton = picker.findViewById(R.id.btn_photo_import);
        // Import stays disabled while no photo is chosen.
        assertTrue(!importButton.isEnabled());
        waitFor(() -> photos.findViewHolderForAdapterPosition(2) != null);
        // The album lists the newest first.
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapped oldest first: position 2 is first.png, 1 is second.png and 0 is third.png.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        RecyclerView imported = picker.findViewById(R.id.recyv_photo_import_list);
        assertEquals(3, imported.getAdapter().getItemCount());
        // A positive height on the middle item shows the import list has laid out its rows.
        assertTrue(imported.getChildAt(1).getHeight() > 0);
        importButton.performClick();
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        assertEquals(EditActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // The splice list keeps the order the photos were tapped in, not the album's order.
        assertEquals(first.getPath(), EditManager.getInstance().getSplicePhotoList().get(0).value);
        assertEquals(second.getPath(), EditManager.getInstance().getSplicePhotoList().get(1).value);
        assertEquals(third.getPath(), EditManager.getInstance().getSplicePhotoList().get(2).value);
    }

    @Test
    public void aQrCodeIsCroppedToTheBusinessCardsSquare() throws Exception {
        AppRun.login();
        albumPicture("qrcode.png", 120, 80);
        BusinessialDataActivity.launchActivity(mHome);
        BusinessialDataActivity card = next(mHome, BusinessialDataActivity.class);
        card.findViewById(R.id.llayout_qrcode).performClick();
        // The card's QR code entry opens the picker; the chosen picture goes back to the card,
        // which then opens PhotoCropActivity2.
        PhotoPickerActivity picker = next(card, PhotoPickerActivity.class);
        RecyclerView photos = picker.findViewById(R.id.recyv_photo_list);
        waitFor(() -> photos.findViewHolderForAdapterPosition(1) != null);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        returnResult(picker, card);
        PhotoCropActivity2 crop = next(card, PhotoCropActivity2.class);
        // The crop area lies 50 dp inside the picture's view on each side.
        assertTrue(crop.findViewById(R.id.customv_photo_transform).getHeight() > ScreenUtil.dp2px(100));
        crop.findViewById(R.id.txt_confirm).performClick();
        waitFor(crop::isFinishing);
        returnResult(crop, card);
        // The card uploads the cropped picture and shows the server's copy.
        waitFor(() -> UserCache.getInstance().getBusinessInfo() != null && UserCache.getInstance().getBusinessInfo().qrcode != null);
        Bitmap qrcode = BitmapFactory.decodeStream(new URL(UserCache.getInstance().getBusinessInfo().qrcode).openStream());
        // The server's copy is 512 square, with red at its middle (256, 256).
        assertEquals(512, qrcode.getWidth());
        assertEquals(512, qrcode.getHeight());
        assertTrue(red(qrcode.getPixel(256, 256)));
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgv_qrcode).getVisibility());
    }

    @Test
    public void theCameraHandsItsPictureToThePicker() throws Exception {
        // Camera permission granted so the camera screen launches the capture without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As on a device, the public picture folder lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        albumPicture("album.png", 60, 40);
        // The ID photo template's preview opens the picker with the app's own camera.
        PhotoPickerActivity.launchActivityForTool(mHome, PhotoPickerActivity.CAMERA_TYPE_CUSTOM, "TOOL_TYPE_IDPHOTO");
        PhotoPickerActivity picker = next(mHome, PhotoPickerActivity.class);
        RecyclerView photos = picker.findViewById(R.id.recyv_photo_list);
        waitFor(() -> photos.findViewHolderForAdapterPosition(0) != null);
        // Position 0 starts the camera; with CAMERA_TYPE_CUSTOM that is the app's CameraActivity.
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        CameraActivity camera = next(picker, CameraActivity.class);
        // The system camera (no device here: the test) writes its picture where the app asks.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        try (OutputStream out = camera.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ToolsTestSupport.picture(90, 120).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // RESULT_OK finishes the camera screen, which returns the taken file's path in
        // EXTRA_PHOTO_PATH_LIST.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        String taken = shadowOf(camera).getResultIntent().getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST").get(0);
        Bitmap picture = BitmapFactory.decodeFile(taken);
        // The returned file is the JPEG written above: 90 wide, red at its middle (45, 60).
        assertEquals(90, picture.getWidth());
        assertTrue(red(picture.getPixel(45, 60)));
    }
}
