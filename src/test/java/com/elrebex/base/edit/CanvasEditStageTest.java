/*
 * Builds a real edit stage over a three-text design laid out in a 500x500 view, then drives it
 * through element setters, edit-view gestures and stage calls, checking both the element list and
 * the CanvasModel underneath. setUp initializes CanvasEditManager before it creates the stage and
 * idles the main looper, so every test starts with the elements in place. The tests cover saving
 * edits back to JSON, single undo steps for drags and colour changes, grouping and ungrouping over
 * shared content objects, layer moves that renumber z-orders, and inputs the stage turns away by
 * returning null or false instead of failing.
 */
package com.elrebex.base.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CanvasEditViewContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The stage over a laid-out layout: its model is what it saves, gestures give undo steps, groups
 * carry their members and the layer order renumbers the z-orders.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasEditStageTest {
    /**
     * A 1000x1000 page with texts a, b and c at z-orders 0, 1 and 2; shown in the 500x500 layout
     * it gets the zoom of 0.5 that the drag tests divide by.
     */
    private static final String DESIGN = "{\"version\":\"1.0.1\",\"data\":{\"width\":1000,\"height\":1000,"
            + "\"background\":{\"colour\":{\"type\":\"solid\",\"colors\":[\"#FFFFFF\"]}},\"contents\":["
            + "{\"type\":\"text\",\"name\":\"a\",\"zorder\":0,\"transform\":{\"left\":100,\"top\":100,\"width\":200,\"height\":60},\"text\":\"A\",\"textSize\":40},"
            + "{\"type\":\"text\",\"name\":\"b\",\"zorder\":1,\"transform\":{\"left\":500,\"top\":300,\"width\":200,\"height\":60},\"text\":\"B\",\"textSize\":40},"
            + "{\"type\":\"text\",\"name\":\"c\",\"zorder\":2,\"transform\":{\"left\":300,\"top\":700,\"width\":200,\"height\":60},\"text\":\"C\",\"textSize\":40}]}}";

    private Activity mActivity;
    private CanvasEditStage mStage;

    @Before
    public void setUp() {
        // The layout gets a fixed 500x500 size inside the content root, which sets the stage's
        // zoom.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        CanvasEditLayout layout = new CanvasEditLayout(mActivity);
        FrameLayout root = new FrameLayout(mActivity);
        root.addView(layout, new FrameLayout.LayoutParams(500, 500));
        mActivity.setContentView(root, new ViewGroup.LayoutParams(500, 500));
        // The manager is initialized with the application context before any stage is created from
        // it.
        CanvasEditManager.getInstance().initialize(mActivity.getApplicationContext());
        String rootPath = mActivity.getFilesDir().getPath() + "/edit/";
        // The numbers 7, 8 and 9 show up in the user design root as user/7/design_new/8/9/, as the
        // save test checks.
        mStage = CanvasEditManager.getInstance().createEditStage(CanvasModel.parseFromJsonString(DESIGN), 7, 8, 9, rootPath,
                "http://127.0.0.1/", layout, null);
        // The main looper is run so the stage's elements are there before any test looks them up.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Finds an element by its content name with a linear search, returning null when no element
     * has that name.
     */
    private CanvasEditElement element(String name) {
        for (CanvasEditElement element : mStage.getEditElemList()) {
            if (name.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    @Test
    public void stageLoadsItsModelAndSavesTheEditsInTheSameJson() {
        // 500 view pixels over a 1000-unit page gives 0.5.
        assertEquals(0.5f, mStage.getZoomFactor(), 0.001f);
        assertEquals(3, mStage.getEditElemList().size());
        // setPosition takes page units: the saved left and top are exactly 40 and 50.
        element("b").setPosition(40, 50);

        File file = new File(mStage.getUserDesignRoot(), "data.json");
        assertTrue(file.getPath().contains("user/7/design_new/8/9/"));
        assertTrue(mStage.saveModelToFile(file.getPath()));
        CanvasModel saved = CanvasModel.parseFromJsonFile(file.getPath());
        assertEquals(3, saved.data.contents.size());
        // Saving keeps the content order, so b is still the second content.
        CanvasContent b = saved.data.contents.get(1);
        assertEquals("b", b.name);
        assertEquals(40, b.transform.left, 0.01f);
        assertEquals(50, b.transform.top, 0.01f);
        assertEquals("#FFFFFF", saved.data.background.colour.colors.get(0));
    }

    @Test
    public void dragIsOneUndoStepThatRedoRepeats() {
        CanvasEditElement a = element("a");
        // A freshly built stage has nothing to undo.
        assertFalse(mStage.canUndoEdit());
        // A drag of 30x20 view pixels at zoom 0.5 moves the element 60x40 on the page.
        a.getEditView().doTransformStart();
        a.getEditView().doTranslate(10, 10);
        a.getEditView().doTranslate(20, 10);
        a.getEditView().doTransformEnd();
        // Page moves are view moves divided by the zoom: left 100 + (10 + 20) / 0.5 = 160, top 100
        // + (10 + 10) / 0.5 = 140.
        assertEquals(160, a.getContentData().transform.left, 0.01f);
        assertEquals(140, a.getContentData().transform.top, 0.01f);
        // Both translates between start and end form one step: a single undo below takes the
        // element back to 100,100 and leaves nothing more to undo.
        assertTrue(mStage.canUndoEdit());

        mStage.undoEdit();
        assertEquals(100, a.getContentData().transform.left, 0.01f);
        assertEquals(100, a.getContentData().transform.top, 0.01f);
        assertFalse(mStage.canUndoEdit());
        assertTrue(mStage.canRedoEdit());

        mStage.redoEdit();
        assertEquals(160, a.getContentData().transform.left, 0.01f);
        assertEquals(140, a.getContentData().transform.top, 0.01f);
    }

    @Test
    public void groupMovesItsMembersAndUngroupGivesThemBack() {
        CanvasEditElement a = element("a");
        CanvasEditElement b = element("b");
        // Building the group swaps a and b for one group element, so the list drops from three to
        // two.
        assertTrue(mStage.buildElementGroup(Arrays.asList(a, b)));
        assertEquals(2, mStage.getEditElemList().size());
        // The group stands where its top member stood, under c.
        CanvasEditElementGroup group = (CanvasEditElementGroup) mStage.getEditElemList().get(0);
        CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        assertEquals(2, groupContent.members.size());
        // The group content enters the model's content list in place of its members.
        assertTrue(mStage.getCanvasModel().data.contents.contains(groupContent));
        // The group's box is the members' box.
        assertEquals(100, groupContent.transform.left, 0.01f);
        assertEquals(600, groupContent.transform.width, 0.01f);

        // The group stood at 100,100, so this moves it by 50,20: a's left becomes 150 and b's top
        // 300 + 20 = 320.
        group.setPosition(150, 120);
        assertEquals(150, a.getContentData().transform.left, 0.01f);
        assertEquals(320, b.getContentData().transform.top, 0.01f);

        // The members come back as elements over the same contents.
        List<CanvasEditElement> members = mStage.cancelElementGroup(group);
        // Ungrouping hands back the members' own content objects, not copies, in their group
        // order.
        assertSame(a.getContentData(), members.get(0).getContentData());
        assertSame(b.getContentData(), members.get(1).getContentData());
        assertEquals(3, mStage.getEditElemList().size());
        // The members keep the shift the group gave them: b's left 500 + 50 = 550.
        assertEquals(550, b.getContentData().transform.left, 0.01f);
        assertFalse(mStage.getCanvasModel().data.contents.contains(groupContent));

        // Undoing the ungroup builds the group again.
        mStage.undoEdit();
        assertEquals(2, mStage.getEditElemList().size());
        assertSame(group, mStage.getEditElemList().get(0));
    }

    @Test
    public void aConfigNamedWithoutAFolderOpensNoStageButDoesNotFail() {
        // A config name with no folder part gives a null stage, not an exception.
        assertNull(CanvasEditManager.getInstance().createEditStage("design.json", null, mStage.getEditLayout(), null));
    }

    @Test
    public void aStickerSizedInPercentIsLeftOutWithoutFailing() {
        // An SVG sized in percent gives no element, and the element list keeps its three entries.
        assertNull(mStage.addSvgElement("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100%\" height=\"100%\">"
                + "<rect width=\"10\" height=\"10\" fill=\"#FF0000\"/></svg>"));
        assertEquals(3, mStage.getEditElemList().size());
    }

    @Test
    public void aPhotoColourChangedTwiceIsRedoneToTheFirstColour() {
        // A photo content of 100x100 is wrapped in an element and appended to the stage so its
        // colour edits reach the undo history.
        CanvasEditPhotoElement photo = (CanvasEditPhotoElement) CanvasEditElement.constructEditElement(mActivity, mStage,
                new CanvasPhotoContent("images/p.png", 100, 100));
        assertTrue(mStage.addElementToEnd(photo));
        photo.setPhotoColour("solid", Arrays.asList("#FF0000"), null, 0);
        photo.setPhotoColour("solid", Arrays.asList("#00FF00"), null, 0);
        // Each colour change is its own step: two undos return to the first colour, and one redo
        // applies the red change again.
        mStage.undoEdit();
        mStage.undoEdit();
        mStage.redoEdit();
        assertEquals("#FF0000", ((CanvasPhotoContent) photo.getContentData()).imageColour.colors.get(0));
    }

    @Test
    public void groupingAGroupAgainLeavesTheOtherElementOnTheStage() {
        CanvasEditElement c = element("c");
        assertTrue(mStage.buildElementGroup(Arrays.asList(element("a"), element("b"))));
        // Groups don't nest, so nothing changes and c stays a page element.
        assertFalse(mStage.buildElementGroup(Arrays.asList(c, mStage.getEditElemList().get(0))));
        // The failed grouping leaves c both in the element list and in the model's contents.
        assertTrue(mStage.getEditElemList().contains(c));
        assertTrue(mStage.getCanvasModel().data.contents.contains(c.getContentData()));
    }

    @Test
    public void aMarkIsNotCopied() {
        CanvasEditElement mark = CanvasEditElement.constructEditElement(mActivity, mStage, new CanvasMarkContent("images/m.png", 100, 100));
        assertTrue(mStage.addElementToEnd(mark));
        // Copying a mark gives null, even once the mark is on the stage.
        assertNull(mStage.copyElement(mark));
    }

    @Test
    public void aTextColourChangedTwiceIsRedoneToTheFirstColour() {
        // Text colour changes follow the same undo and redo order as the photo colour above.
        CanvasEditTextElement a = (CanvasEditTextElement) element("a");
        a.setTextColour("solid", Arrays.asList("#FF0000"), null, 0);
        a.setTextColour("solid", Arrays.asList("#00FF00"), null, 0);
        mStage.undoEdit();
        mStage.undoEdit();
        mStage.redoEdit();
        assertEquals("#FF0000", ((CanvasTextContent) a.getContentData()).textColour.colors.get(0));
    }

    @Test
    public void aCancelledDragEndsTheTransformAsOneUndoStep() {
        CanvasEditElement a = element("a");
        // a is selected first so the touches on the container work on a's view.
        mStage.getEditLayout().setSelectedEditView(a.getEditView());
        CanvasEditViewContainer container = mStage.getEditLayout().getViewContainer();
        float x = a.getEditView().getContentCenterX();
        float y = a.getEditView().getContentCenterY();
        // The down event lands on the centre of a's content, so the following move drags it.
        container.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // 20 view pixels right at zoom 0.5 is 40 page units.
        container.onTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0));
        // A parent takes the gesture over: the drag ends where it was, its handles come back.
        container.onTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_CANCEL, x + 20, y + 10, 0));
        assertFalse(a.getEditView().isTransforming());
        assertTrue(mStage.canUndoEdit());
        // The cancel keeps the dragged place, not the starting one: 100 + 20 / 0.5 = 140.
        assertEquals(140, a.getContentData().transform.left, 0.01f);
    }

    @Test
    public void layerMovesRenumberTheZOrderAndUndoPutsItBack() {
        CanvasEditElement a = element("a");
        // a is at the bottom, so it cannot go down.
        assertFalse(mStage.canBringDownElement(a));
        assertTrue(mStage.bringElementToTop(a));
        // Bringing a to the top moves it to the last index, renumbers the z-orders to match the
        // list (a to 2, b from 1 to 0), and orders the views in the container the same way.
        assertSame(a, mStage.getEditElemList().get(2));
        assertEquals(2, a.getZOrder());
        assertEquals(0, element("b").getZOrder());
        assertFalse(mStage.canBringUpElement(a));
        assertSame(a.getEditView(), mStage.getEditLayout().getViewContainer().getChildAt(2));

        // The layer move is one undo step that puts a back at index 0 with z-order 0.
        mStage.undoEdit();
        assertSame(a, mStage.getEditElemList().get(0));
        assertEquals(0, a.getZOrder());
    }
}
