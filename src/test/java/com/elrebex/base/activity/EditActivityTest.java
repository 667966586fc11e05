package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.adapter.StickyListAdapter;
import com.elrebex.base.adapter.StickyMoreListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasTextView;
import com.elrebex.base.fragment.TemplateListFragment;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.manager.WatermarkEditManager;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.ShapeImageCropView;
import com.elrebex.base.ui.popupWindow.CropPopupWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PathUtil;
import com.elrebex.design.AppRun;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/** The canvas editor opened the way the app opens it (EditManager), on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    private FragmentActivity mHost;

    @Before
    public void setUp() throws Exception {
        ToolsTestSupport.app();
        AppRun.login();
        AppRun.downloads();
        mHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        idle();
    }

    /** Lets the main looper's work run, frames and short delays included. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (the server and the loaders answer on other threads). */
    private static void waitFor(BooleanSupplier condition) {
        AppRun.idleUntil("the editor", 20, condition);
    }

    /** Whether the editor's page is laid out. */
    private static boolean laidOut() {
        return EditManager.getInstance().getActiveEditStage() != null
                && EditManager.getInstance().getActiveEditStage().getEditLayout().getViewContainer().getWidth() > 100;
    }

    /** The editor the host started, built and laid out. */
    private EditActivity editor() throws InterruptedException {
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
        waitFor(EditActivityTest::laidOut);
        return activity;
    }

    /** Opens the editor from a tool of the home screen on the album's picture (white, a red disc in its middle). */
    private EditActivity toolEditor(int functionType) throws Exception {
        ToolsTestSupport.albumPicture("photo.png", 400, 400);
        EditActivity activity = ToolsTestSupport.pick(mHost, functionType, PhotoPickerActivity.class, EditActivity.class);
        waitFor(EditActivityTest::laidOut);
        return activity;
    }

    /** Saves with the title bar's button, as the user does; the picture the save wrote for the page. */
    private static Bitmap savedPicture(EditActivity activity) {
        EditContent content = EditManager.getInstance().getActiveEditContent();
        File page = new File(content.itemList.get(0).jsonPath).getParentFile();
        activity.findViewById(R.id.tvRight).performClick();
        waitFor(() -> content.state == 4);
        File png = new File(page, "thumb.png");
        return BitmapFactory.decodeFile((png.exists() ? png : new File(page, "thumb.jpg")).getPath());
    }

    /** Opens a blank page of the size, as the size dialog does. */
    private EditActivity blankEditor(int width, int height) throws InterruptedException {
        AtomicReference<Boolean> started = new AtomicReference<>();
        EditManager.getInstance().startEditActivity(mHost, 0, 1, width, height, 0, 0, 0, true, started::set);
        waitFor(() -> started.get() != null);
        assertTrue(started.get());
        return editor();
    }

    /** Opens the template "Happy Birthday" (a photo under a title), as the home screen does. */
    private EditActivity templateEditor() throws Exception {
        DesignTemplateContent template = Api.getInstance().getApiService().getTemplateDetailV2(102).toBlocking().first().getResult();
        AtomicReference<Boolean> started = new AtomicReference<>();
        EditManager.getInstance().startEditActivity(mHost, 0, template, true, started::set);
        waitFor(() -> started.get() != null);
        assertTrue(started.get());
        return editor();
    }

    @Test
    public void templateOpensAndSwitchesAndBlankCanvasOfAChosenSizeOpens() throws Exception {
        templateEditor();
        CanvasEditStage stage = EditManager.getInstance().getActiveEditStage();
        assertEquals(1080, stage.getCanvasModel().data.width);
        assertEquals(2, stage.getEditElemList().size());
        CanvasEditPhotoElement photo = (CanvasEditPhotoElement) stage.getEditElemList().get(0);
        CanvasEditTextElement title = (CanvasEditTextElement) stage.getEditElemList().get(1);
        assertEquals("Happy Birthday", ((CanvasTextContent) title.getContentData()).text);
        waitFor(() -> photo.getPhotoBitmap() != null);

        // The draft keeps the template's id; switched to another template (a members' one), as the recommended
        // templates do, it takes that one's id, name and flags.
        EditContent draft = EditManager.getInstance().getActiveEditContent();
        assertEquals(102, draft.templateId);
        DesignTemplateContent other = Api.getInstance().getApiService().getTemplateDetailV2(101).toBlocking().first().getResult();
        other.isVipTemplate = 1;
        AtomicReference<Boolean> switched = new AtomicReference<>();
        EditManager.getInstance().updateEditContent(draft, other, true, switched::set);
        waitFor(() -> switched.get() != null);
        assertTrue(switched.get());
        assertEquals(101, draft.templateId);
        assertEquals("Summer Sale", draft.name);
        assertTrue(draft.isVipTemplate);

        blankEditor(1200, 800);
        CanvasEditStage blank = EditManager.getInstance().getActiveEditStage();
        assertEquals(1200, blank.getCanvasModel().data.width);
        assertEquals(800, blank.getCanvasModel().data.height);
        assertEquals(0, blank.getEditElemList().size());
    }

    @Test
    public void aDraftSwitchedToATemplateWhoseFilesFailToDownloadIsKept() throws Exception {
        templateEditor();
        EditContent draft = EditManager.getInstance().getActiveEditContent();
        DesignTemplateContent other = Api.getInstance().getApiService().getTemplateDetailV2(101).toBlocking().first().getResult();
        other.itemList.get(0).detectJsonUrl = other.itemList.get(0).imgUrl + ".missing";
        AtomicReference<Boolean> switched = new AtomicReference<>();
        EditManager.getInstance().updateEditContent(draft, other, true, switched::set);
        waitFor(() -> switched.get() != null);
        assertFalse(switched.get());
        assertEquals(1, LitePal.where("worksId=?", String.valueOf(draft.worksId)).find(EditContent.class).size());
    }

    /** A picture of one colour in the app's files, as the album gives it; its path. */
    private static String picture(String name, int width, int height, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** One pointer of a gesture on the page's view container (x, y in its pixels). */
    private static void touch(View container, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        container.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap, then (after the double-tap time) a drag by dx, dy on the element's middle. */
    private static void tapAndDrag(View container, CanvasEditElement element, float dx, float dy) throws InterruptedException {
        float x = element.getEditView().getContentCenterX();
        float y = element.getEditView().getContentCenterY();
        touch(container, MotionEvent.ACTION_DOWN, x, y);
        touch(container, MotionEvent.ACTION_UP, x, y);
        Thread.sleep(350);
        touch(container, MotionEvent.ACTION_DOWN, x, y);
        touch(container, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(container, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        Thread.sleep(250);
        touch(container, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    /** Two fingers on the element's middle spread to twice their distance and turn by 90 degrees. */
    private static void pinch(View container, CanvasEditElement element) throws InterruptedException {
        float x = element.getEditView().getContentCenterX();
        float y = element.getEditView().getContentCenterY();
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
        }
        float[][][] steps = {{{x - 20, y}, {x + 20, y}}, {{x, y - 40}, {x, y + 40}}};
        touch(container, MotionEvent.ACTION_DOWN, x - 20, y);
        for (int step = 0; step < 2; step++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = steps[step][i][0];
                coords[i].y = steps[step][i][1];
            }
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            container.dispatchTouchEvent(event);
            event.recycle();
        }
        Thread.sleep(250);
        touch(container, MotionEvent.ACTION_UP, x, y + 40);
        idle();
    }

    @Test
    public void textPhotoAndStickerAreAddedMovedScaledRotatedAndDeleted() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        CanvasEditStage stage = EditManager.getInstance().getActiveEditStage();
        View container = stage.getEditLayout().getViewContainer();
        List<CanvasEditElement> elements = stage.getEditElemList();

        // Text from the keyboard button, a photo from the server's gallery, an SVG sticker from the server's list.
        activity.onSelectedKeyBoard();
        ((EditText) activity.findViewById(R.id.editInput)).setText("Sale");
        // The Photo window's Gallery tab lists the server's pictures beside their tags; the first is picked.
        activity.findViewById(R.id.txt_function_photo).performClick();
        View photos = GalleryPopupWindow.getPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((TabLayout) photos.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        RecyclerView gallery = photos.findViewById(R.id.rvGalleryList);
        waitFor(() -> gallery.findViewHolderForAdapterPosition(0) != null && gallery.findViewHolderForAdapterPosition(0).itemView.getHeight() > 0);
        tapItem(gallery, 0);
        pickStar(activity);
        waitFor(() -> elements.size() == 3);
        // Reopened, the window lists the star among the recent stickers; picked there, it is added again.
        activity.findViewById(R.id.txt_function_sticky).performClick();
        View window = StickyPopupWindow.getPopupWindow().getContentView();
        waitFor(() -> !AppRun.findLists(window, StickyListAdapter.class).isEmpty());
        RecyclerView recent = AppRun.findLists(window, StickyListAdapter.class).get(0);
        waitFor(() -> recent.findViewHolderForAdapterPosition(0) != null
                && ((StickyListAdapter.EditStickyViewHolder) recent.findViewHolderForAdapterPosition(0)).getWidth() > 0);
        tapItem(recent, 0);
        waitFor(() -> elements.size() == 4);
        assertTrue(elements.get(0) instanceof CanvasEditTextElement);
        CanvasEditPhotoElement photo = (CanvasEditPhotoElement) elements.get(1);
        CanvasEditSvgElement sticker = (CanvasEditSvgElement) elements.get(2);
        CanvasEditSvgElement again = (CanvasEditSvgElement) elements.get(3);
        waitFor(() -> photo.getPhotoBitmap() != null && !sticker.getColorList().isEmpty() && !again.getColorList().isEmpty());
        assertEquals(4, stage.getCanvasModel().data.contents.size());

        // All four stand in the middle: each is handled while it is the top one.
        for (CanvasEditElement element : Arrays.asList(again, sticker, photo, elements.get(0))) {
            CanvasTransform before = element.getContentData().transform.clone();
            float zoom = stage.getZoomFactor();
            tapAndDrag(container, element, 30, 20);
            CanvasTransform moved = element.getContentData().transform;
            assertEquals(before.left + 30 / zoom, moved.left, 1);
            assertEquals(before.top + 20 / zoom, moved.top, 1);
            pinch(container, element);
            CanvasTransform turned = element.getContentData().transform;
            assertEquals(before.scaleX * 2, turned.scaleX, 0.05f);
            assertEquals(90, (turned.rotate % 360 + 360) % 360, 1);
            // The delete button of the title bar removes the selected element.
            activity.findViewById(R.id.editDelete).performClick();
            assertFalse(elements.contains(element));
            assertFalse(stage.getCanvasModel().data.contents.contains(element.getContentData()));
        }
    }

    @Test
    public void elementsAreCopiedForAnotherPageAgainAndAgain() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        List<CanvasEditElement> elements = EditManager.getInstance().getActiveEditStage().getEditElemList();
        activity.onSelectedKeyBoard();
        ((EditText) activity.findViewById(R.id.editInput)).setText("Sale");
        waitFor(() -> elements.size() == 1);
        for (int copy = 0; copy < 2; copy++) {
            AtomicReference<Boolean> copied = new AtomicReference<>();
            EditManager.getInstance().copyEditElementsToCachePath(elements, copied::set);
            waitFor(() -> copied.get() != null);
            assertTrue(copied.get());
            assertTrue(EditManager.getInstance().hasCopyDatasInCachePath());
        }
    }

    @Test
    public void aStickersColourDialogShowsEachOfItsColours() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        pickStar(activity);
        waitForStar();
        idle();
        // The star's bar opens the colour dialog from its first swatch; the star's blue and yellow stand side by side there.
        StickyEditPopupWindow.getPopupWindow().getContentView().findViewById(R.id.stickyColor1).performClick();
        RecyclerView colours = ShadowDialog.getLatestDialog().findViewById(R.id.rvColorListSelected);
        waitFor(() -> colours.getChildCount() > 0 && colours.getChildAt(0).getWidth() > 0);
        View first = colours.getLayoutManager().findViewByPosition(0);
        View second = colours.getLayoutManager().findViewByPosition(1);
        assertTrue(second != null && second.getWidth() > 0 && second.getLeft() > first.getLeft() && second.getRight() <= colours.getWidth());
    }

    @Test
    public void theStickerWindowReopensOnTheRecentStickers() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        pickStar(activity);
        waitForStar();
        // Reopened once a sticker was used, the window opens on (and stays on) its Recent page.
        activity.findViewById(R.id.txt_function_sticky).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewPager pages = StickyPopupWindow.getPopupWindow().getContentView().findViewById(R.id.viewPager);
        assertEquals(0, pages.getCurrentItem());
    }

    /** A sticker row reused for the red square before the star's SVG arrives takes nothing from the star. */
    @Test
    public void aStickerRowReusedBeforeItsSvgArrivesKeepsTheNewSticker() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        activity.findViewById(R.id.txt_function_sticky).performClick();
        View window = StickyPopupWindow.getPopupWindow().getContentView();
        waitFor(() -> window.findViewById(R.id.rvStickyList) != null);
        RecyclerView stickers = window.findViewById(R.id.rvStickyList);
        waitFor(() -> stickers.getAdapter() != null && stickers.getAdapter().getItemCount() > 2);
        StickyMoreListAdapter adapter = (StickyMoreListAdapter) stickers.getAdapter();
        StickyMoreListAdapter.StickyMoreListHolder row = adapter.createViewHolder(stickers, 0);
        adapter.bindViewHolder(row, 2);
        adapter.bindViewHolder(row, 0);
        // The star's download finishes (a second one, behind the row's, is waited for).
        FutureTarget<File> star = Glide.with(activity).downloadOnly().load(adapter.getData(2).imgUrl).submit();
        waitFor(star::isDone);
        idle();
        // The star's size would let a tap on the red square add it as an SVG of that size.
        assertEquals(0, row.getWidth());
        // Rebound once the star has loaded, the row drops the star's size at once.
        adapter.bindViewHolder(row, 2);
        waitFor(() -> row.getWidth() > 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(0, row.getWidth());
    }

    @Test
    public void aLargePictureThatCannotBeReadIsAddedFromItsOwnFile() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        int elements = EditManager.getInstance().getActiveEditStage().getEditElemList().size();
        File broken = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        // No smaller copy can be made of it, so the photo keeps the file as picked.
        activity.onSelectOnePhoto(broken.getPath(), 0, 0, false);
        idle();
        assertEquals(elements + 1, EditManager.getInstance().getActiveEditStage().getEditElemList().size());
    }

    /** The photo window opens on the page it is asked for: the server's gallery while no sticker was used yet. */
    @Test
    public void thePhotoWindowOpensOnTheGalleryPage() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        activity.findViewById(R.id.txt_function_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pages = GalleryPopupWindow.getPopupWindow().getContentView().findViewById(R.id.viewPager);
        assertEquals(1, pages.getCurrentItem());
    }

    /** The crop window: a confirm before its picture has loaded is ignored; a quarter turn is reported at its real scale. */
    @Test
    public void aCropConfirmsOnceLoadedAndAQuarterTurnKeepsItsScale() throws Exception {
        EditActivity activity = blankEditor(600, 600);
        CropPopupWindow crop = new CropPopupWindow(activity);
        crop.setImagePath(picture("crop.png", 300, 300, Color.RED), 600, 600);
        crop.show(activity.findViewById(R.id.customv_edit_layout));
        AtomicReference<Double> scale = new AtomicReference<>();
        crop.setOnCropImageCompleteListener((uri, angle, left, top, s) -> scale.set(s));
        View confirm = crop.getContentView().findViewById(R.id.tvConfirmCrop);
        confirm.performClick();
        assertTrue(crop.isShowing());

        ShapeImageCropView image = crop.getContentView().findViewById(R.id.cropView);
        waitFor(() -> image.getImage() != null);
        Matrix turned = new Matrix();
        turned.setValues(image.getImageMatrix());
        turned.postRotate(90, image.getWidth() / 2f, image.getHeight() / 2f);
        float[] values = new float[9];
        turned.getValues(values);
        image.setmImageMatrix(values);
        confirm.performClick();
        assertEquals(1.0, scale.get(), 0.01);
    }

    /** The sticker window lists the server's stickers; the star (an SVG, third) is picked once it shows. */
    private static void pickStar(EditActivity activity) throws InterruptedException {
        activity.findViewById(R.id.txt_function_sticky).performClick();
        View window = StickyPopupWindow.getPopupWindow().getContentView();
        waitFor(() -> window.findViewById(R.id.rvStickyList) != null);
        RecyclerView stickers = window.findViewById(R.id.rvStickyList);
        waitFor(() -> stickers.findViewHolderForAdapterPosition(2) != null
                && ((StickyMoreListAdapter.StickyMoreListHolder) stickers.findViewHolderForAdapterPosition(2)).getWidth() > 0);
        tapItem(stickers, 2);
    }

    /** Once the star picked last shows its colours on the page. */
    private static void waitForStar() {
        List<CanvasEditElement> elements = EditManager.getInstance().getActiveEditStage().getEditElemList();
        waitFor(() -> elements.get(elements.size() - 1) instanceof CanvasEditSvgElement
                && !((CanvasEditSvgElement) elements.get(elements.size() - 1)).getColorList().isEmpty());
    }

    /** Whether the pixel is the star's yellow (within what compression changes). */
    private static boolean star(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) > 150 && Color.green(pixel) < 230 && Color.blue(pixel) < 90;
    }

    @Test
    public void draftKeepsItsEditsAndReopensFromTheDraftList() throws Exception {
        EditActivity activity = templateEditor();
        String jsonPath = EditManager.getInstance().getActiveEditContent().itemList.get(0).jsonPath;
        // Each edit saves the page in the background; the text is typed once the new box is saved.
        activity.onSelectedKeyBoard();
        waitFor(() -> {
            CanvasModel saved = CanvasModel.parseFromJsonFile(jsonPath);
            return saved != null && saved.data.contents.size() == 3;
        });
        ((EditText) activity.findViewById(R.id.editInput)).setText("Draft");
        activity.findViewById(R.id.ivConfirm).performClick();
        waitFor(() -> {
            CanvasModel saved = CanvasModel.parseFromJsonFile(jsonPath);
            return saved != null && saved.data.contents.size() == 3
                    && "Draft".equals(((CanvasTextContent) saved.data.contents.get(2)).text);
        });

        // The draft list reads the records of the user, as DraftListFragment does, and opens one.
        AtomicReference<List<EditContent>> drafts = new AtomicReference<>();
        EditManager.getInstance().getEditContentListFromDB(UserCache.getInstance().getUserId(), drafts::set);
        waitFor(() -> drafts.get() != null);
        assertEquals(1, drafts.get().size());
        DesignWorksContent draft = drafts.get().get(0).toWorksContent();
        draft.isLocal = true;
        AtomicReference<Boolean> started = new AtomicReference<>();
        EditManager.getInstance().startEditActivity(mHost, 0, draft, false, started::set);
        waitFor(() -> started.get() != null);
        assertTrue(started.get());
        editor();
        List<CanvasEditElement> elements = EditManager.getInstance().getActiveEditStage().getEditElemList();
        assertEquals(3, elements.size());
        assertEquals("Happy Birthday", ((CanvasTextContent) elements.get(1).getContentData()).text);
        assertEquals("Draft", ((CanvasTextContent) elements.get(2).getContentData()).text);
    }

    /** A tap on the item at the position of a laid-out list (its item touch listeners take it). */
    private static void tapItem(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        ToolsTestSupport.tap(list, list.findViewHolderForAdapterPosition(position).itemView);
        idle();
    }

    @Test
    public void textContentFontColourAndStyleAreEdited() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        activity.onSelectedKeyBoard();
        CanvasEditTextElement text = (CanvasEditTextElement) EditManager.getInstance().getActiveEditStage().getEditElemList().get(0);
        CanvasTextContent content = (CanvasTextContent) text.getContentData();
        View bar = activity.findViewById(R.id.customv_edit_textbar);
        ((EditText) bar.findViewById(R.id.editInput)).setText("Hello\nWorld");
        assertEquals("Hello\nWorld", content.text);

        // Style: bold, italic and underline.
        bar.findViewById(R.id.ebStyle).performClick();
        bar.findViewById(R.id.ivBold).performClick();
        bar.findViewById(R.id.ivItalics).performClick();
        bar.findViewById(R.id.ivUnderLine).performClick();
        assertTrue(content.textBold && content.textItalic && content.textUnderline);

        // Font: the server's typeface, downloaded from the typeface list.
        bar.findViewById(R.id.ivTypefacePreview).performClick();
        View typefaces = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        typefaces.findViewById(R.id.txt_more).performClick();
        RecyclerView fullList = typefaces.findViewById(R.id.recyv_full_typeface_list);
        waitFor(() -> fullList.getChildCount() > 0);
        fullList.getChildAt(0).performClick();
        waitFor(() -> "Arvo".equals(content.textTypeface));
        assertEquals("Arvo", content.textFontName);

        // Colour: the text's colour in the colour panel, then a colour of the palette.
        bar.findViewById(R.id.ebColor).performClick();
        tapItem(bar.findViewById(R.id.rv_color_list), 0);
        View selector = bar.findViewById(R.id.editEffectColorSelectorView);
        tapItem(selector.findViewById(R.id.rv_color_list), 1);
        assertEquals(Color.parseColor(Const.TEXT_COLOR_LIST[1]), Color.parseColor(content.textColour.colors.get(0)));
    }

    @Test
    public void textTypedThenStyledIsUndoneByTheTitleBarsUndo() throws Exception {
        EditActivity activity = blankEditor(1000, 1000);
        activity.onSelectedKeyBoard();
        CanvasEditTextElement text = (CanvasEditTextElement) EditManager.getInstance().getActiveEditStage().getEditElemList().get(0);
        String before = ((CanvasTextContent) text.getContentData()).text;
        View bar = activity.findViewById(R.id.customv_edit_textbar);
        ((EditText) bar.findViewById(R.id.editInput)).setText("Hello");
        // The Style tab, then the bar closed: the typing is two steps, the text and the size it was
        // fitted to, and two undos give the text back as it was before the typing.
        bar.findViewById(R.id.ebStyle).performClick();
        bar.findViewById(R.id.ivDismiss).performClick();
        idle();
        activity.findViewById(R.id.editRevoke).performClick();
        activity.findViewById(R.id.editRevoke).performClick();
        idle();
        assertEquals(before, ((CanvasTextContent) text.getContentData()).text);
    }

    @Test
    public void backgroundColourAndImageAreSetAndUndoRedoStepThroughThem() throws Exception {
        EditActivity activity = templateEditor();
        CanvasEditStage stage = EditManager.getInstance().getActiveEditStage();
        CanvasBackground background = stage.getCanvasModel().data.background;

        // A colour of the background selector, confirmed.
        activity.findViewById(R.id.txt_function_background).performClick();
        View selector = SelectPhotoPopupWindow.getInstance().getContentView();
        tapItem(selector.findViewById(R.id.rvColorList), 2);
        selector.findViewById(R.id.ivConfirm).performClick();
        idle();
        String colour = stage.getCanvasModel().data.background.colour.colors.get(0);
        assertTrue(Color.parseColor(colour) != Color.parseColor("#D6EAF8"));

        // A picture of the server's gallery, confirmed.
        activity.findViewById(R.id.txt_function_background).performClick();
        SelectPhotoPopupWindow.getInstance().selectPager(2);
        View gallery = SelectPhotoPopupWindow.getInstance().getContentView();
        tapItem(gallery.findViewById(R.id.rvWallpaperList), 0);
        gallery.findViewById(R.id.ivConfirm).performClick();
        waitFor(() -> stage.getCanvasModel().data.background.texture != null
                && !TextUtils.isEmpty(stage.getCanvasModel().data.background.texture.uri));
        assertEquals("centerCrop", stage.getCanvasModel().data.background.texture.mode);

        // The title bar's undo steps back through the picture and the colour, redo forward again.
        View undo = activity.findViewById(R.id.editRevoke);
        View redo = activity.findViewById(R.id.editRedo);
        undo.performClick();
        assertTrue(stage.getCanvasModel().data.background.texture == null
                || TextUtils.isEmpty(stage.getCanvasModel().data.background.texture.uri));
        assertEquals(Color.parseColor(colour), Color.parseColor(stage.getCanvasModel().data.background.colour.colors.get(0)));
        undo.performClick();
        assertEquals(Color.parseColor("#D6EAF8"), Color.parseColor(stage.getCanvasModel().data.background.colour.colors.get(0)));
        assertFalse(stage.canUndoEdit());
        redo.performClick();
        redo.performClick();
        assertFalse(TextUtils.isEmpty(stage.getCanvasModel().data.background.texture.uri));
        assertFalse(stage.canRedoEdit());
    }

    /** A tap on the element's middle (after the double-tap time), which selects it. */
    private static void tap(View container, CanvasEditElement element) throws InterruptedException {
        Thread.sleep(350);
        float x = element.getEditView().getContentCenterX();
        float y = element.getEditView().getContentCenterY();
        touch(container, MotionEvent.ACTION_DOWN, x, y);
        touch(container, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void layerOrderGroupAlignmentAndTransparency() throws Exception {
        EditActivity activity = templateEditor();
        CanvasEditStage stage = EditManager.getInstance().getActiveEditStage();
        View container = stage.getEditLayout().getViewContainer();
        List<CanvasEditElement> elements = stage.getEditElemList();
        CanvasEditElement photo = elements.get(0);
        CanvasEditElement title = elements.get(1);

        // Layer: the title goes to the bottom through the title bar's layer window.
        tap(container, title);
        activity.findViewById(R.id.editLayer).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ebLayerBottom).performClick();
        assertSame(title, elements.get(0));
        assertEquals(0, title.getZOrder());
        assertEquals(1, photo.getZOrder());

        // Transparency: the photo's opacity bar, slid to 40.
        tap(container, photo);
        activity.findViewById(R.id.ebTransparency).performClick();
        idle();
        View bar = activity.findViewById(R.id.frameContainer).findViewById(R.id.csbTransparency);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.4f, 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.4f, 5);
        assertEquals(0.4f, photo.getContentData().opacity, 0.011f);
        activity.onBackPressed();

        // Group: the server's word template of two texts, picked in the Label window, comes in as one group;
        // it moves them together, and the title bar's ungroup button gives them back as elements.
        activity.findViewById(R.id.txt_function_label).performClick();
        idle();
        tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerWordTemplate), 0);
        waitFor(() -> elements.size() == 3);
        assertFalse(activity.findViewById(R.id.customv_edit_watermarkbar).isShown());
        CanvasEditElementGroup group = (CanvasEditElementGroup) elements.get(2);
        List<CanvasContent> members = ((CanvasGroupContent) group.getContentData()).members;
        assertEquals(2, members.size());
        // Each of its texts reads whole: laid out in its box no taller than on one line.
        for (CanvasEditElementGroup.GroupMemberInfo member : group.getGroupMemberList()) {
            CanvasTextView text = (CanvasTextView) member.memberElem.getEditView().getContentView();
            assertEquals(text.getHorizontalWrapHeight(Float.MAX_VALUE), text.getHorizontalWrapHeight(text.getContentWidth()), 0);
        }
        float smallLeft = members.get(1).transform.left;
        tapAndDrag(container, group, 30, 0);
        assertEquals(smallLeft + 30 / stage.getZoomFactor(), members.get(1).transform.left, 1);
        activity.findViewById(R.id.editGroup).performClick();
        assertEquals(4, elements.size());
        assertEquals("BIG SALE", ((CanvasTextContent) elements.get(2).getContentData()).text);

        // Alignment: a drag that ends near the page's middle line is pulled onto it while the finger is down.
        CanvasEditElement small = elements.get(3);
        tap(container, small);
        float x = small.getEditView().getContentCenterX();
        float y = small.getEditView().getContentCenterY();
        float dx = container.getWidth() / 2f + 1 - x;
        touch(container, MotionEvent.ACTION_DOWN, x, y);
        touch(container, MotionEvent.ACTION_MOVE, x + dx, y);
        Bitmap frame = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            container.draw(new Canvas(frame));
        }
        touch(container, MotionEvent.ACTION_UP, x + dx, y);
        assertEquals(container.getWidth() / 2f, small.getEditView().getContentCenterX(), 0.05f);
    }

    @Test
    public void savedToTheUsersWorksAndExportedToTheGallery() throws Exception {
        EditActivity activity = templateEditor();
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        activity.onSelectedKeyBoard();
        ((EditText) activity.findViewById(R.id.editInput)).setText("Mine");
        activity.findViewById(R.id.ivConfirm).performClick();
        pickStar(activity);
        waitForStar();

        // The title bar's save, shown to the user, writes the picture with the star filling its box (its tips near the box's
        // edges) and uploads the design to the user's works.
        assertTrue(activity.findViewById(R.id.tvRight).isShown());
        List<CanvasEditElement> elements = EditManager.getInstance().getActiveEditStage().getEditElemList();
        CanvasTransform box = elements.get(elements.size() - 1).getContentData().transform;
        Rect star = bounds(savedPicture(activity), EditActivityTest::star);
        assertTrue(star.width() > 0.8f * box.width * box.scaleX && star.height() > 0.8f * box.height * box.scaleY);
        DesignWorksContent work = null;
        for (DesignWorksContent listed : Api.getInstance().getApiService().getWorksListV2(1, 20).toBlocking().first().getResultList().getList()) {
            if (listed.userWorksId == editContent.worksId) {
                work = listed;
            }
        }
        assertNotNull(work);
        assertEquals(1080, work.width);
        CanvasModel uploaded = new Gson().fromJson(new InputStreamReader(new URL(work.itemList.get(0).jsonUrl).openStream(), StandardCharsets.UTF_8), CanvasModel.class);
        assertEquals(4, uploaded.data.contents.size());
        // The server's thumbnail of the work shows the star.
        assertTrue(has(BitmapFactory.decodeStream(new URL(work.itemList.get(0).imgUrl).openStream()), EditActivityTest::star));

        // A splice of three pictures (opened as the photo importer opens it) is saved as a picture in the gallery.
        List<String> pictures = Arrays.asList(picture("red.png", 300, 400, Color.RED), picture("blue.png", 300, 400, Color.BLUE),
                picture("green.png", 300, 400, Color.GREEN));
        EditManager.getInstance().startDefalutSpliceTemplate(mHost, pictures, null);
        waitFor(() -> shadowOf(mHost).peekNextStartedActivity() != null);
        EditActivity splice = editor();
        File album = new File(PathUtil.getPicturePath());
        splice.findViewById(R.id.tvRight).performClick();
        // Once saved the editor closes.
        waitFor(splice::isFinishing);
        assertEquals(1, album.list().length);
        Bitmap saved = BitmapFactory.decodeFile(album.listFiles()[0].getPath());
        assertEquals(1080, saved.getWidth());
        assertEquals(1440, saved.getHeight());
        // Each picture fills its photo of the splice: the first two side by side on top, the third across the bottom.
        assertEquals(Color.RED, saved.getPixel(290, 380));
        assertEquals(Color.BLUE, saved.getPixel(790, 380));
        assertEquals(Color.GREEN, saved.getPixel(540, 1060));
    }

    /** The bounds of the picture's pixels of the colour (empty if none). */
    private static Rect bounds(Bitmap picture, IntPredicate colour) {
        Rect bounds = new Rect();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (colour.test(picture.getPixel(x, y))) {
                    bounds.union(x, y, x + 1, y + 1);
                }
            }
        }
        return bounds;
    }

    /** Whether a pixel of the picture is of the colour. */
    private static boolean has(Bitmap picture, IntPredicate colour) {
        return !bounds(picture, colour).isEmpty();
    }

    @Test
    public void aTextWatermarkPickedAfterAddWatermarkIsOnTheSavedPicture() throws Exception {
        EditActivity activity = toolEditor(FunctionManager.FUNCTION_TYPE_WATERMARK);
        // The watermark window opens: the album's tile, then the server's text watermark (dark blue).
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapItem(window.findViewById(R.id.recyv_watermark_template_content), 1);
        waitFor(() -> EditManager.getInstance().getActiveEditStage().getEditElemList().size() == 1);
        assertTrue(has(savedPicture(activity), pixel -> Color.blue(pixel) > Color.red(pixel) + 50));
    }

    @Test
    public void aRowAddedUnderAWatermarksOnlyRowStandsBelowIt() throws Exception {
        toolEditor(FunctionManager.FUNCTION_TYPE_WATERMARK);
        tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyv_watermark_template_content), 1);
        waitFor(() -> EditManager.getInstance().getActiveEditStage().getEditElemList().size() == 1);
        WatermarkEditManager watermark = WatermarkEditManager.getInstance();
        List<WatermarkEditManager.WatermarkContentEntry> rows = watermark.getContentEntryList();
        while (rows.size() > 1) {
            watermark.removeContentEntry(rows.size() - 1);
        }
        watermark.addContentEntry(1, "Sale", null);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).textInfo.memberPosY >= rows.get(0).textInfo.memberPosY + rows.get(0).textInfo.memberHeight);
    }

    @Test
    public void mailAndPhoneInTheWatermarksAddMoreStandUnderItsTitle() throws Exception {
        EditActivity activity = toolEditor(FunctionManager.FUNCTION_TYPE_WATERMARK);
        tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyv_watermark_template_content), 1);
        waitFor(() -> EditManager.getInstance().getActiveEditStage().getEditElemList().size() == 1);
        // The bar opens on its tabs alone, the Content tab among them: no Add more over an empty list.
        assertFalse(activity.findViewById(R.id.txt_watermark_content_addmore).isShown());
        assertTrue(activity.findViewById(R.id.txt_watermark_edit_content).isShown());
        // The placed watermark's Content tab, then Add more.
        CanvasEditElement watermark = EditManager.getInstance().getActiveEditStage().getEditElemList().get(0);
        activity.findViewById(R.id.txt_watermark_edit_content).performClick();
        RecyclerView rows = activity.findViewById(R.id.recyv_watermark_content_list);
        int count = rows.getAdapter().getItemCount();
        for (int option : new int[]{R.id.flayout_mail_content, R.id.flayout_phone_content}) {
            activity.findViewById(R.id.txt_watermark_content_addmore).performClick();
            idle();
            // The option shows whole in the window, at the size its class sets, and adds its row; its Select puts it on the watermark.
            View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option);
            Rect seen = new Rect();
            assertTrue(item.getLocalVisibleRect(seen) && seen.height() == item.getHeight());
            item.performClick();
            int row = rows.getAdapter().getItemCount() - 1;
            waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
            rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgv_content_item_select).performClick();
        }
        assertEquals(count + 2, rows.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.input_mail_address_please), ((EditText) rows.findViewHolderForAdapterPosition(count).itemView.findViewById(R.id.et_content_item_edit)).getText().toString());
        // Each text row of the watermark stands below the one before, and the saved picture draws them in their boxes (the title on one line).
        float bottom = 0;
        for (CanvasContent member : ((CanvasGroupContent) watermark.getContentData()).members) {
            if (member instanceof CanvasTextContent) {
                assertTrue(member.transform.top >= bottom);
                bottom = member.transform.getBoundRect().bottom;
            }
        }
        Rect ink = bounds(savedPicture(activity), pixel -> Color.blue(pixel) > Color.green(pixel) + 20);
        assertTrue(ink.bottom > bottom - 5 && ink.bottom <= bottom + 1);
    }

    @Test
    public void deletingAnUnselectedContentRowKeepsTheWatermarksTexts() throws Exception {
        EditActivity activity = toolEditor(FunctionManager.FUNCTION_TYPE_WATERMARK);
        tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyv_watermark_template_content), 1);
        waitFor(() -> EditManager.getInstance().getActiveEditStage().getEditElemList().size() == 1);
        CanvasEditElement watermark = EditManager.getInstance().getActiveEditStage().getEditElemList().get(0);
        activity.findViewById(R.id.txt_watermark_edit_content).performClick();
        RecyclerView rows = activity.findViewById(R.id.recyv_watermark_content_list);
        int count = rows.getAdapter().getItemCount();
        // Add more gives a mail row and a phone row; only the phone row is selected onto the watermark.
        for (int option : new int[]{R.id.flayout_mail_content, R.id.flayout_phone_content}) {
            activity.findViewById(R.id.txt_watermark_content_addmore).performClick();
            idle();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        }
        waitFor(() -> rows.findViewHolderForAdapterPosition(count + 1) != null);
        rows.findViewHolderForAdapterPosition(count + 1).itemView.findViewById(R.id.imgv_content_item_select).performClick();
        String texts = texts(watermark);
        // Deleting the unselected mail row takes no text off the watermark.
        rows.findViewHolderForAdapterPosition(count).itemView.findViewById(R.id.imgv_content_item_delete).performClick();
        idle();
        assertEquals(count + 1, rows.getAdapter().getItemCount());
        assertEquals(texts, texts(watermark));
    }

    /** The texts of the watermark's rows, in order. */
    private static String texts(CanvasEditElement watermark) {
        StringBuilder texts = new StringBuilder();
        for (CanvasContent member : ((CanvasGroupContent) watermark.getContentData()).members) {
            if (member instanceof CanvasTextContent) {
                texts.append(((CanvasTextContent) member).text).append('|');
            }
        }
        return texts.toString();
    }

    @Test
    public void aTiledWatermarkEnlargedByItsCornerRepeatsAtItsNewSize() throws Exception {
        EditActivity activity = toolEditor(FunctionManager.FUNCTION_TYPE_WATERMARK);
        tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyv_watermark_template_content), 1);
        waitFor(() -> EditManager.getInstance().getActiveEditStage().getEditElemList().size() == 1);
        CanvasEditStage stage = EditManager.getInstance().getActiveEditStage();
        CanvasEditElement watermark = stage.getEditElemList().get(0);
        View container = stage.getEditLayout().getViewContainer();
        // Its bottom-right corner handle dragged out enlarges the watermark.
        float height = watermark.getEditView().getContentHeight();
        float[] padding = watermark.getEditView().getContentPadding();
        float[] corner = new float[2];
        watermark.getEditView().convertLocalPtToWorldPt(padding[0] + watermark.getEditView().getContentWidth(), padding[1] + height, corner);
        Thread.sleep(350);
        touch(container, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(container, MotionEvent.ACTION_MOVE, corner[0] + 30, corner[1] + 30);
        touch(container, MotionEvent.ACTION_UP, corner[0] + 30, corner[1] + 30);
        idle();
        float enlarged = watermark.getEditView().getContentHeight();
        assertTrue(enlarged > height * 1.1f);
        // Tile on (size 50, spacing 0): each row of ink on the page comes again half the enlarged frame lower.
        activity.findViewById(R.id.txt_watermark_edit_tile).performClick();
        activity.findViewById(R.id.txt_watermark_tile_switch).performClick();
        idle();
        assertRepeats(stage.getTempSnapshotBitmap(false), enlarged / 2);
        // The same step at the page's new zoom once the bar's Close re-zooms it, and in the saved picture.
        float zoom = stage.getZoomFactor();
        activity.findViewById(R.id.imgv_watermark_edit_close).performClick();
        idle();
        assertRepeats(stage.getTempSnapshotBitmap(false), enlarged / zoom * stage.getZoomFactor() / 2);
        Bitmap saved = savedPicture(activity);
        assertRepeats(saved, enlarged / zoom * saved.getWidth() / stage.getStageWidth() / 2);
    }

    /** Each row of the watermark's ink in the picture's top half comes again four steps lower (give or take a pixel). */
    private static void assertRepeats(Bitmap picture, float step) {
        IntPredicate ink = pixel -> Color.blue(pixel) > Color.red(pixel) + 20;
        for (int y = 0; y < picture.getHeight() / 2; y++) {
            if (has(Bitmap.createBitmap(picture, 0, y, picture.getWidth(), 1), ink)) {
                assertTrue(has(Bitmap.createBitmap(picture, 0, (int) (y + 4 * step) - 1, picture.getWidth(), 3), ink));
            }
        }
    }

    @Test
    public void aFramePickedAfterAddFrameIsOnTheSavedPicture() throws Exception {
        EditActivity activity = toolEditor(FunctionManager.FUNCTION_TYPE_FRAME);
        // The frame window opens: "none", then the server's frames; the first (brown) is picked and the window closed.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapItem(window.findViewById(R.id.recyv_bgframe_content), 1);
        waitFor(() -> EditManager.getInstance().getActiveEditStage().getCanvasModel().data.background.frame != null);
        window.findViewById(R.id.imgv_bgframe_close).performClick();
        Bitmap saved = savedPicture(activity);
        int edge = saved.getPixel(1, saved.getHeight() / 2);
        assertEquals(0x8E, Color.red(edge), 12);
        assertEquals(0x5B, Color.green(edge), 12);
        assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 10, saved.getHeight() / 2));
    }

    @Test
    public void aStrokeDrawnAsMarkOpensIsInTheSavedPicture() throws Exception {
        EditActivity activity = toolEditor(FunctionManager.FUNCTION_TYPE_MARK);
        // The mark bar opens on the red paint; a stroke across the picture's white top.
        View marks = EditManager.getInstance().getActiveEditStage().getMarkDrawView();
        ToolsTestSupport.drag(marks, 0, 0, 1, marks.getWidth() * 0.2f, marks.getHeight() * 0.1f, marks.getWidth() * 0.8f, marks.getHeight() * 0.1f);
        assertEquals(1, EditManager.getInstance().getActiveEditStage().getEditElemList().size());
        // The bar's text mark opens the Label window on the server's mark notes; a pick lands beside the stroke.
        activity.findViewById(R.id.ivText).performClick();
        idle();
        tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerWordTemplate), 0);
        waitFor(() -> EditManager.getInstance().getActiveEditStage().getEditElemList().size() == 2);
        // The note, selected, reads through its frame: the frame is an outline, its middle shows the page.
        CanvasEditElement note = EditManager.getInstance().getActiveEditStage().getEditElemList().get(1);
        View container = EditManager.getInstance().getActiveEditStage().getEditLayout().getViewContainer();
        Bitmap screen = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(screen));
        assertNotEquals(0xFF2F6BFF, screen.getPixel((int) note.getEditView().getContentCenterX(), (int) note.getEditView().getContentCenterY()));
        Bitmap saved = savedPicture(activity);
        assertTrue(ToolsTestSupport.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 10)));
    }

    @Test
    public void aLineMarkIsStraightInTheSavedPicture() throws Exception {
        EditActivity activity = toolEditor(FunctionManager.FUNCTION_TYPE_MARK);
        // Line in the paint window the mark bar opens; a finger goes down at A, passes C below, and lifts at B past its last move.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvStraightLine).performClick();
        View marks = EditManager.getInstance().getActiveEditStage().getMarkDrawView();
        touch(marks, MotionEvent.ACTION_DOWN, marks.getWidth() * 0.2f, marks.getHeight() * 0.05f);
        touch(marks, MotionEvent.ACTION_MOVE, marks.getWidth() * 0.5f, marks.getHeight() * 0.13f);
        touch(marks, MotionEvent.ACTION_MOVE, marks.getWidth() * 0.6f, marks.getHeight() * 0.05f);
        touch(marks, MotionEvent.ACTION_UP, marks.getWidth() * 0.9f, marks.getHeight() * 0.05f);
        Bitmap saved = savedPicture(activity);
        assertTrue(ToolsTestSupport.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 20)));
        assertTrue(ToolsTestSupport.red(saved.getPixel(saved.getWidth() * 85 / 100, saved.getHeight() / 20)));
        assertFalse(ToolsTestSupport.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 13 / 100)));
    }

    @Test
    public void anIdPhotoTemplateFoundByIdPhotoOpensTheEditorOnTheCutOutPhoto() throws Exception {
        ToolsTestSupport.albumPicture("me.png", 300, 400);
        FunctionManager.getInstance().executeFunction(mHost, FunctionManager.FUNCTION_TYPE_IDPHOTO);
        TemplateSearchActivity search = AppRun.startNext(TemplateSearchActivity.class);
        // The search lists the server's ID-photo template; its preview's button asks for a photo.
        View results = search.findViewById(R.id.flayout_template_list_container);
        RecyclerView list = AppRun.findLists(results, DesignContentListAdapter.class).get(0);
        list.getLayoutManager().findViewByPosition(AppRun.designNames(results).indexOf("ID Photo")).performClick();
        AppRun.idle();
        TemplateListFragment lists = AppRun.shown(search.getSupportFragmentManager(), TemplateListFragment.class);
        AppRun.shown(lists.getChildFragmentManager(), DesignContentPreviewDialog.class).getView().findViewById(R.id.txt_start_design).performClick();
        EditActivity activity = ToolsTestSupport.pickIn(ToolsTestSupport.next(search, PhotoPickerActivity.class), EditActivity.class);
        waitFor(EditActivityTest::laidOut);
        assertEquals(EditActivity.LAUNCH_BY_IDPHOTO, activity.getIntent().getIntExtra("EXTRA_LAUNCH_TYPE", -1));

        // The template's photo holds the person cut out of the picture: the disc, clear around it.
        CanvasEditPhotoElement photo = (CanvasEditPhotoElement) EditManager.getInstance().getActiveEditStage().getEditElemList().get(0);
        waitFor(() -> photo.getPhotoBitmap() != null);
        assertTrue(((CanvasPhotoContent) photo.getContentData()).imageURI.startsWith("images/"));
        assertEquals(0, Color.alpha(photo.getPhotoBitmap().getPixel(0, 0)));
        assertTrue(ToolsTestSupport.red(photo.getPhotoBitmap().getPixel(photo.getPhotoBitmap().getWidth() / 2, photo.getPhotoBitmap().getHeight() / 2)));
    }

    @Test
    public void h5EditorOpensItsPage() throws Exception {
        DesignTemplateContent template = Api.getInstance().getApiService().getH5TemplateDetail(105).toBlocking().first().getResult();
        AtomicReference<Boolean> started = new AtomicReference<>();
        EditManager.getInstance().startH5EditActivity(mHost, template, started::set);
        waitFor(() -> started.get() != null);
        assertTrue(started.get());
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(H5EditActivity.class.getName(), intent.getComponent().getClassName());
        H5EditActivity activity = Robolectric.buildActivity(H5EditActivity.class, intent).setup().get();
        idle();
        assertFalse(activity.isFinishing());

        // The web view loads the server's page of the new H5 work, signed with the user's token.
        WebView web = activity.findViewById(R.id.webv_content);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith(intent.getStringExtra("EXTRA_WEB_URL")));
        assertEquals(UserCache.getInstance().getToken(), Uri.parse(page).getQueryParameter("token"));
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains(template.name));
    }
}
