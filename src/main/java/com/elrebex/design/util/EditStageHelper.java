/*
 * Static helpers for a canvas design editor: they add photo, SVG, text and group elements to a
 * CanvasEditStage, scaled down to fit the screen and centred in the visible scroll region. They
 * also save a temporary design as JSON, a thumbnail, pruned and compressed images and finally a
 * zip, hopping between work and UI threads. ScrollLayoutAdapter holds the selected element and its
 * views, and scrolls or shrinks the editor's ScrollView so a popup or keyboard does not cover that
 * element. SaveTempDesignCompleteListener reports the outcome of the save chain.
 */
package com.elrebex.design.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.edit.AlignmentLineManager;
import com.elrebex.design.edit.CanvasEditElement;
import com.elrebex.design.edit.CanvasEditElementGroup;
import com.elrebex.design.edit.CanvasEditPhotoElement;
import com.elrebex.design.edit.CanvasEditStage;
import com.elrebex.design.edit.CanvasEditSvgElement;
import com.elrebex.design.edit.CanvasEditTextElement;
import com.elrebex.design.edit.model.CanvasBackground;
import com.elrebex.design.edit.model.CanvasPhotoContent;
import com.elrebex.design.edit.view.CanvasEditLayout;
import com.elrebex.design.edit.view.CanvasEditView;
import com.elrebex.design.model.EditElementCustomData;
import com.elrebex.design.ui.EditScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditStageHelper
{
    private static final String TAG = "EditStageHelper";

    private static final String defaultFontColor = "#000000";
    private static final String defaultShadowColor = "#000000";
    /**
     * Used only by addTextElement, together with defaultContentText, as the starting size and text
     * of a new text element.
     */
    private static final int defaultFontSize = 60;
    private static final String defaultContentText = "输入文字内容";

    /**
     * Returns a uniform scale that shrinks an element so it fits within 80% of the screen width
     * and the viewport height; it never enlarges, returning 1 when the element already fits.
     * Example: screen width 1080, viewport 1600, element 1200x600 at zoom 1 gives ratios 1.11 and
     * 0.375, so the width wins and the result is 864 / 1200 = 0.72.
     */
    public static float getElementScale(float zoomFactor, int viewportHeight, int elementWidth, int elementHeight, boolean isScaleByZoomFactor)
    {
        // When isScaleByZoomFactor is false, the sizes are multiplied by zoomFactor before
        // comparison; the group path passes true and uses its transform size unchanged.
        if (!isScaleByZoomFactor)
        {
            elementWidth = (int) (elementWidth * zoomFactor);
            elementHeight = (int) (elementHeight * zoomFactor);
        }

        int screenWidth = ScreenUtil.getScreenWidthPx(DesignApplication.getInstance());
        int screenHeight = viewportHeight;

        // Checked after the zoom multiplication, so a dimension that truncates to 0 also yields
        // scale 1 and avoids a division by zero below.
        if (elementWidth == 0 || elementHeight == 0)
        {
            return 1f;
        }

        float widthPercent = elementWidth * 1f / screenWidth;
        float heightPrecent = elementHeight * 1f / screenHeight;

        // 若元素宽度或高度超过屏幕80%，则根据元素大小等比例缩放
        if (widthPercent > 0.8f || heightPrecent > 0.8f)
        {
            // Scales by whichever side overflows more, so the other side then also ends up within
            // its 80% limit.
            if (widthPercent > heightPrecent)
            {
                // The 80% target is truncated to whole pixels before dividing, so the scale is
                // slightly below the exact ratio.
                float targetWidth = (int) (screenWidth * 0.8f) * 1.0f;
                return targetWidth / elementWidth;
            }
            else
            {
                float targetHeight = (int) (screenHeight * 0.8f) * 1.0f;
                return targetHeight / elementHeight;
            }
        }
        return 1f;
    }

    /**
     * The scale is computed from the bitmap's own pixel size, and it must be set before
     * setElementCenter, which reads scaleX/scaleY from the element transform to centre the scaled
     * box.
     */
    public static void addPhotoElement(CanvasEditStage stage, ScrollView viewport, Bitmap photo, boolean isSticky)
    {
        float elemScale = getElementScale(stage.getZoomFactor(), viewport.getHeight(), photo.getWidth(), photo.getHeight(), false);
        CanvasEditElement element = stage.addPhotoElement(photo);
        // Sticky elements are marked only through the JSON custom data string; nothing else
        // distinguishes them here.
        if (isSticky)
        {
            EditElementCustomData customData = new EditElementCustomData();
            customData.setCustomType(EditElementCustomData.STICKY);
            element.setCustomData(customData.toJson());
        }
        element.setScale(elemScale, elemScale);
        setElementCenter(stage, viewport, element);
    }

    /**
     * Unlike the bitmap overload, the size is unknown until the element is created, so the scale
     * is derived afterwards from the element's transform width and height.
     */
    public static void addPhotoElement(CanvasEditStage stage, ScrollView viewport, String photoPath, boolean isSticky)
    {
        CanvasEditElement elem = stage.addPhotoElement(photoPath);
        if (isSticky)
        {
            EditElementCustomData customData = new EditElementCustomData();
            customData.setCustomType(EditElementCustomData.STICKY);
            elem.setCustomData(customData.toJson());
        }

        int width = (int) elem.getContentData().transform.width;
        int height = (int) elem.getContentData().transform.height;
        float elemScale = getElementScale(stage.getZoomFactor(), viewport.getHeight(), width, height, false);
        elem.setScale(elemScale, elemScale);
        setElementCenter(stage, viewport, elem);
    }

    /**
     * Scales the SVG from the given width and height, then places it centred; the colour tweak
     * below runs later, whenever the asynchronous colour list arrives.
     */
    public static void addSvgElement(CanvasEditStage stage, ScrollView viewport, String svgPath, int svgWidth, int svgHeight)
    {
        float elemScale = getElementScale(stage.getZoomFactor(), viewport.getHeight(), svgWidth, svgHeight, false);
        //添加卡通图形
        CanvasEditSvgElement elem = stage.addSvgElement(svgPath, svgWidth, svgHeight);
        elem.getColorListAsync(colors ->
        {
            // Only single-colour SVGs are touched; multi-colour ones keep their colours.
            if (elem.getColorList().size() != 1)
            {
                return;
            }

            // 当子元素颜色为默认颜色时，替换为#333333
            int color = elem.getColorList().get(0);
            if (color == Color.parseColor("#999999"))
            {
                // Only colour index 0 exists here, and a #999999 fill is swapped for #333333.
                elem.replaceColor(0, Color.parseColor("#333333"), false);
            }
        });
        elem.setScale(elemScale, elemScale);
        setElementCenter(stage, viewport, elem);
    }

    /**
     * Text elements are not scaled; the new element is centred and returned so the caller can
     * select or edit it.
     */
    public static CanvasEditTextElement addTextElement(CanvasEditStage stage, ScrollView viewport)
    {
        CanvasEditTextElement elem = stage.addTextElement(defaultContentText, defaultFontSize, "", "left", "horizontal", false, false, false, 0.0f, 1.2f);
        setElementCenter(stage, viewport, elem);
        return elem;
    }

    /**
     * Passes true to getElementScale, so the group's transform size is compared to the screen
     * without the zoom multiplication; groupName is not used.
     */
    public static void addGroupElement(CanvasEditStage stage, ScrollView viewport, String groupPath, String groupName)
    {
        CanvasEditElementGroup elem = stage.addElementGroup(groupPath);
        int width = (int) elem.getContentData().transform.width;
        int height = (int) elem.getContentData().transform.height;
        float elemScale = getElementScale(stage.getZoomFactor(), viewport.getHeight(), width, height, true);
        elem.setScale(elemScale, elemScale);
        setElementCenter(stage, viewport, elem);
    }

    /**
     * Centres the element horizontally on the stage and vertically within the part of the layout
     * currently visible. Example: stage width 1000, width 400 at scale 0.5 gives x = 500 - 100 =
     * 400; scrollY 300 at zoom 2, viewport 1600 and height 300 at scale 0.5 give y = 600 + 800 -
     * 75 = 1325.
     */
    public static void setElementCenter(CanvasEditStage stage, ScrollView viewport, CanvasEditElement elem)
    {
        // Relies on the viewport holding a ViewGroup whose first child is the CanvasEditLayout;
        // any other hierarchy throws a ClassCastException here.
        CanvasEditLayout wrapper = (CanvasEditLayout) ((ViewGroup) viewport.getChildAt(0)).getChildAt(0);

        // The scroll offset is multiplied by the zoom factor so it is in the same units as
        // setPosition.
        int visibleViewScrollY = (int) (viewport.getScrollY() * stage.getZoomFactor());
        int layoutHeight = wrapper.getHeight();
        int viewportHeight = viewport.getHeight();

        // Uses the smaller of viewport and layout height, so a short layout is centred within its
        // own height rather than the viewport's.
        int realHeight = viewportHeight;
        if (viewportHeight >= layoutHeight)
        {
            realHeight = layoutHeight;
        }

        float scaleX;
        float scaleY;
        scaleY = elem.getContentData().transform.scaleY;
        scaleX = elem.getContentData().transform.scaleX;
        int width = (int) elem.getContentData().transform.width;
        int height = (int) elem.getContentData().transform.height;
        elem.setPosition(stage.getStageWidth() / 2 - (int) (width * scaleX) / 2, visibleViewScrollY + realHeight / 2 - (int) (height * scaleY) / 2);
    }

    /**
     * Allocates an ARGB_8888 bitmap sized to the stage times the zoom factor and draws the wrapper
     * view into it, so content outside that size is clipped.
     */
    public static Bitmap generateStageScreenshot(CanvasEditLayout wrapper, CanvasEditStage canvasEditStage)
    {
        float zoomFactor = canvasEditStage.getZoomFactor();
        Bitmap b = Bitmap.createBitmap((int) (canvasEditStage.getStageWidth() * zoomFactor), (int) (canvasEditStage.getStageHeight() * zoomFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        wrapper.draw(canvas);
        return b;
    }

    /**
     * Ensures the temp design folder and its data.json exist, then lets the stage write its model
     * there; a failure at any step returns false and skips the later steps.
     */
    public static boolean saveTempDesignJson(CanvasEditStage stage, String tempDesignId)
    {
        File tempDesignFolder = new File(PathUtil.getTempDesignPath(tempDesignId));
        File designJsonFile = new File(PathUtil.getTempDesignPath(tempDesignId), "data.json");
        if (!tempDesignFolder.exists())
        {
            if (!tempDesignFolder.mkdirs())
            {
                return false;
            }
        }

        if (!designJsonFile.exists())
        {
            try
            {
                // createNewFile returning false means the file could not be created; an
                // IOException is logged and also reported as false.
                if (!designJsonFile.createNewFile())
                {
                    return false;
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return stage.saveModelToFile(designJsonFile.getPath());
    }

    /**
     * Without a listener nothing is saved. Otherwise the JSON is written synchronously on the
     * calling thread, then a work-thread, UI-thread, work-thread chain takes the snapshot, writes
     * thumb.jpg, prunes and compresses images and zips the folder; every path past the null check
     * ends by calling the listener on a work thread.
     */
    public static void saveTempDesign(CanvasEditStage stage, CanvasEditLayout wrapper, String tempDesignId, SaveTempDesignCompleteListener saveTempDesignCompleteListener)
    {
        if (saveTempDesignCompleteListener == null)
        {
            ToastUtil.showShort("saveTempDesignCompleteListener不能为空");
            Log.e(TAG, "保存设计图的回调不能为空");
            return;
        }
        boolean isSaveJsonSuccess = saveTempDesignJson(stage, tempDesignId);
        DesignApplication.getInstance().executeRunnableOnWorkThread(() ->
        {
            // The JSON result was captured before the thread hop; on failure the listener gets
            // false and an empty path.
            if (isSaveJsonSuccess == false)
            {
                ToastUtil.showShort("保存Json失败");
                saveTempDesignCompleteListener.onSaveTempDesignComplete(false, "");
                new File(PathUtil.getTempDesignPath(tempDesignId)).delete();
                return;
            }

            // The snapshot is taken on the UI thread because it reads from the stage's views.
            DesignApplication.getInstance().executeRunnableOnUiThread(() ->
            {
                Bitmap screenShotBitmap = stage.getSnapshotBitmap();
                if (screenShotBitmap == null)
                {
                    ToastUtil.showShort("生成截图失败");
                    saveTempDesignCompleteListener.onSaveTempDesignComplete(false, "");
                    new File(PathUtil.getTempDesignPath(tempDesignId)).delete();
                    return;
                }

                DesignApplication.getInstance().executeRunnableOnWorkThread(() ->
                {
                    // File names are appended directly to the getTempDesignPath result, here and
                    // below, without adding a separator.
                    boolean isSaveThumbBitmapSuccess = ImageUtil.saveBitmapToPath(screenShotBitmap, PathUtil.getTempDesignPath(tempDesignId) + "thumb.jpg", false, 90);
                    if (isSaveThumbBitmapSuccess == false)
                    {
                        ToastUtil.showShort("保存截图失败");
                        saveTempDesignCompleteListener.onSaveTempDesignComplete(false, "");
                        new File(PathUtil.getTempDesignPath(tempDesignId)).delete();
                        return;
                    }

                    //删除无用图片数据
                    deleteUnUseImageFile(tempDesignId, stage);

                    //压缩设计图片
                    compressDesignImage(PathUtil.getTempDesignPath(tempDesignId) + "images");

                    // Order matters: unused images are deleted first, so only referenced files are
                    // compressed, and both steps run before zipping so the archive holds the final
                    // images.
                    String outPath = PathUtil.getEditDesignTempZipPath(tempDesignId);
                    try
                    {
                        ZipUtil.zipDirectoryContent(PathUtil.getTempDesignPath(tempDesignId), outPath, true);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        saveTempDesignCompleteListener.onSaveTempDesignComplete(false, "");
                        return;
                    }
                    // Called with true only when zipping succeeded.
                    saveTempDesignCompleteListener.onSaveTempDesignComplete(true, outPath);

                    ToastUtil.showShort("保存成功");
                });
            });
        });
    }

    /**
     * Does nothing when the path is missing or is a plain file; otherwise each entry is
     * recompressed in place, overwriting the original file.
     */
    private static void compressDesignImage(String imageFolderPath)
    {
        File file = new File(imageFolderPath);
        if (!file.exists() || file.isFile())
        {
            return;
        }
        for (File imageFile : file.listFiles())
        {
            ImageUtil.compressImageFileToPath(imageFile.getPath(), imageFile.getPath(), 3000, 90);
        }
    }

    /**
     * Keeps the background texture file and every file whose path equals the temp design path plus
     * a photo element's imageURI; any other file in the images folder is deleted. Only
     * CanvasEditPhotoElement instances are matched, so files used by other element types are kept
     * only if they are the background.
     */
    public static void deleteUnUseImageFile(String designId, CanvasEditStage canvasEditStage)
    {
        List<CanvasEditElement> elementList = canvasEditStage.getEditElemList();
        CanvasBackground background = canvasEditStage.getCanvasModel().data.background;

        // Stays empty when there is no background, and the TextUtils check below then keeps
        // imageFile, which would just be the design folder, out of the keep list.
        String backgroundImagePath = "";
        if (background != null)
        {
            backgroundImagePath = background.texture.uri;
        }
        File imageFile = new File(PathUtil.getTempDesignPath(designId) + backgroundImagePath);

        //首先判断设计id的图片是否存在
        String imageFolderPath = PathUtil.getTempDesignPath(designId) + "images";
        // Nothing is deleted if the images folder does not exist.
        File imageFolder = new File(imageFolderPath);
        if (!imageFolder.exists())
        {
            return;
        }

        List<File> validImageFileList = new ArrayList<>();
        if (!TextUtils.isEmpty(backgroundImagePath) && imageFile.exists())
        {
            validImageFileList.add(imageFile);
        }

        File[] imageFiles = imageFolder.listFiles();
        for (File file : imageFiles)
        {
            for (CanvasEditElement item : elementList)
            {
                if (item instanceof CanvasEditPhotoElement)
                {
                    String imageURI = ((CanvasPhotoContent) item.getContentData()).imageURI;
                    // Matching is by exact path string, so the URI must be relative to the temp
                    // design path in exactly the same form that listFiles produces.
                    if ((PathUtil.getTempDesignPath(designId) + imageURI).equals(file.getPath()))
                    {
                        validImageFileList.add(file);
                    }
                }
            }
        }

        // Deletion runs in a second pass so the keep list is complete before any file is removed;
        // duplicates in that list do not matter because it is only used with contains.
        for (File imageFileItem : imageFiles)
        {
            if (!validImageFileList.contains(imageFileItem))
            {
                imageFileItem.delete();
            }
        }
    }

    //根据弹出窗口调整scrollLayout，使选中图层不被遮挡
    public static class ScrollLayoutAdapter
    {
        /**
         * These four fields are assigned only by setSelectedElement; every scroll method depends
         * on them being set there first.
         */
        private CanvasEditLayout canvasEditLayout;
        /**
         * When non-null, the group's view is measured instead of the selected element's view.
         */
        private CanvasEditElementGroup canvasEditElementGroup;
        private CanvasEditElement selectedElement;
        private EditScrollView scrollView;

        /**
         * Must be called before the other methods, which return early while selectedElement or
         * scrollView is null.
         */
        public void setSelectedElement(CanvasEditElement selectedElement, CanvasEditElementGroup canvasEditElementGroup, CanvasEditLayout canvasEditLayout, EditScrollView scrollView)
        {
            this.selectedElement = selectedElement;
            this.canvasEditElementGroup = canvasEditElementGroup;
            this.canvasEditLayout = canvasEditLayout;
            this.scrollView = scrollView;
        }

        /**
         * Chooses the popup height by element type: 275dp for photos, 286dp for text and 0 for any
         * other type, which still runs the adjustment with no popup.
         */
        public void scrollLayoutAdaptPopupWindow()
        {
            if (selectedElement == null)
            {
                return;
            }

            int windowHeight = 0;
            if (selectedElement instanceof CanvasEditPhotoElement)
            {
                windowHeight = ScreenUtil.dp2px(275);
            }
            else if (selectedElement instanceof CanvasEditTextElement)
            {
                windowHeight = ScreenUtil.dp2px(286);
            }
            scrollLayoutAdaptPopupWindow(windowHeight);
        }

        /**
         * Resets the bottom margin to 60dp, then scrolls up by the element's hidden height plus
         * the title bar height. The scroll is posted so it runs after the new margin is laid out.
         * Example: bound height 500, visible 300 and title bar 150 give a scroll up by 350.
         */
        public void restoreScrollLayout(CanvasEditElement element)
        {
            if (scrollView == null)
            {
                return;
            }

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
            params.bottomMargin = ScreenUtil.dp2px(60);
            scrollView.setLayoutParams(params);

            // With a null element this is just the title bar height.
            int offset = getShowAllOffset(element) + DesignApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height);
            Log.d("getShowAllOffset", "" + offset);

            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollView.scrollBy(0, -offset);
                }
            });
        }

        public void restoreScrollLayout()
        {
            restoreScrollLayout(null);
        }

        /**
         * Returns how much of the element's bounds is not visible in the view: the full bound
         * height minus the height of its locally visible rectangle.
         */
        private int getShowAllOffset(CanvasEditElement element)
        {
            if (element == null)
            {
                return 0;
            }

            CanvasEditView editView = element.getEditView();
            Rect rect = new Rect();
            editView.getLocalVisibleRect(rect);
            int visibleHeight = rect.height();

            return (int) AlignmentLineManager.getBound(element.getEditView()).height() - visibleHeight;
        }

        /**
         * Same as the two-argument form with no keyboard height.
         */
        public void scrollLayoutAdaptPopupWindow(int popupWindowHeight)
        {
            scrollLayoutAdaptPopupWindow(popupWindowHeight, 0);
        }

        /**
         * Restores the layout, then in up to three posted steps moves the element's bottom edge
         * above the popup (and keyboard): scroll by the overlap, then enlarge the bottom margin by
         * what remains, then scroll again by any remaining overlap. Each step re-measures the
         * element on screen after the previous change has been laid out.
         */
        public void scrollLayoutAdaptPopupWindow(int popupWindowHeight, int keyboardHeight)
        {
            if (selectedElement == null)
            {
                return;
            }

            restoreScrollLayout();
            // Posted so the measurement happens on a later pass, after restoreScrollLayout's
            // margin and scroll changes.
            canvasEditLayout.post(() ->
            {
                //获取选中图层的底边距
                View elementView = canvasEditElementGroup != null ? canvasEditElementGroup.getEditView() : selectedElement.getEditView();
                int[] location = new int[2];
                elementView.getLocationOnScreen(location);
                int elementHeight = elementView.getHeight();
                // y is the element's bottom edge in screen coordinates.
                int y = (location[1] + elementHeight);

                //获取有效底部距离
                int bottomOffset = ScreenUtil.getRawScreenHeight(DesignApplication.getInstance()) - keyboardHeight - popupWindowHeight;
                //判断图层边界是否超过有效底部
                int offset = y - bottomOffset;
                // Example: screen 2400, no keyboard and popup 800 give bottomOffset 1600; an
                // element bottom at 1900 means an overlap of 300, scrolled away if possible.
                if (offset > 0)
                {
                    // No scroll is attempted when the view reports it is already at the bottom;
                    // the margin step below handles the overlap instead.
                    if (!scrollView.isBottom)
                    {
                        scrollView.scrollTo(0, scrollView.getScrollY() + offset);
                    }

                    scrollView.post(() ->
                    {
                        // The same location array is reused, and elementHeight from the first
                        // measurement is assumed unchanged.
                        elementView.getLocationOnScreen(location);
                        int y1 = (location[1] + elementHeight);
                        int ny = y1 - bottomOffset;
                        if (ny > 0)
                        {
                            // Caps the extra margin at the popup height minus 60dp, so the
                            // resulting bottom margin never exceeds the popup height.
                            if (ny > popupWindowHeight - ScreenUtil.dp2px(60))
                            {
                                ny = popupWindowHeight - ScreenUtil.dp2px(60);
                            }

                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
                            params.bottomMargin = ny + ScreenUtil.dp2px(60);
                            scrollView.setLayoutParams(params);

                            // Once the margin change has been laid out, any overlap that is still
                            // left is scrolled away.
                            scrollView.post(() ->
                            {
                                elementView.getLocationOnScreen(location);
                                int y1_1 = location[1] + elementHeight;
                                int ny_1 = y1_1 - bottomOffset;
                                if (ny_1 > 0)
                                {
                                    scrollView.scrollTo(0, scrollView.getScrollY() + ny_1);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Receives the result of saveTempDesign on a work thread; designZipPath is the zip path on
     * success and an empty string on failure.
     */
    public interface SaveTempDesignCompleteListener
    {
        void onSaveTempDesignComplete(boolean isSuccess, String designZipPath);
    }
}
