/*
 * Static helpers add groups, watermark groups, photos, bitmaps, SVG stickers and text to a canvas
 * through CanvasEditController. Each new element is first sized by fitElementToLayout and then
 * positioned by placeElement or placeElementAt; placement reads the element's transform width and
 * scale, so it comes after the fit step. Other helpers read and write the "canvas_purpose" and
 * "is_vip" keys in JSON custom-data strings, and re-encode large images before import.
 * EditPanelOffsetHelper raises the canvas layout so the bound element stays above an editing
 * panel. The static placeholderView is shared so that the same badge view is both added and
 * removed.
 */
package com.elrebex.design.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.CanvasEditElementGroup;
import com.elrebex.design.edit.CanvasEditElementText;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.edit.PhotoEditElement;
import com.elrebex.design.edit.SvgEditItem;
import com.elrebex.design.edit.model.CanvasContent;
import com.elrebex.design.edit.model.CanvasGroupContent;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.edit.model.CanvasTransform;
import com.elrebex.design.edit.view.CanvasEditLayout;
import com.elrebex.design.edit.view.TransformView;
import com.elrebex.design.model.EditElementCustomData;
import com.elrebex.design.nativecode.NativeImageUtils;
import com.elrebex.design.ui.VipBadgeView;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CanvasElementUtils
{
    /**
     * The controller builds the group from JSON and returns null if that fails. The x and y it
     * receives are overwritten afterwards, because placeElementAt sets the final position. The
     * panel height is passed to both the fit and the placement steps, so the group is sized and
     * centred in the space above the panel.
     */
    public static CanvasEditElementGroup addElementGroup(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, String modelJson, String combineResId, float x, float y, float scale, float degree, boolean isBlendingMode, int panelHeght)
    {
        CanvasEditElementGroup group = canvasEditController.addGroupFromJson(modelJson, combineResId, x, y, scale, isBlendingMode);

        // 没有添加成功
        if (group == null)
        {
            return null;
        }
        group.setRotation(degree);

        fitElementToLayout(canvasEditLayout, group, panelHeght);
        placeElementAt(canvasEditController, canvasEditLayout, group, panelHeght);
        return group;
    }

    public static CanvasEditElementGroup addWatermarkGroup(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, String modelJson, String combineResId,
                                                           float x, float y, float scale, float degree, int minTextNum, int maxTextNum, int panelHeight)
    {
        CanvasEditElementGroup elementGroup = addElementGroup(canvasEditController, canvasEditLayout, modelJson, combineResId, x, y, scale, degree, false, panelHeight);
        if (elementGroup == null)
        {
            return null;
        }

        // The group's custom data is replaced, not merged. For example, min 1 and max 3 give
        // {"wmk_min_content_num": 1, "wmk_max_content_num": 3}.
        String watermarkJson = String.format("{\"wmk_min_content_num\": %d, \"wmk_max_content_num\": %d}", minTextNum, maxTextNum);
        elementGroup.setCustomData(watermarkJson);
        return elementGroup;
    }

    /**
     * Paths starting with "http" go straight to the controller. Local paths go through
     * compressLargeImage. A result of -1 (file missing) leaves the element null, so setupElement
     * returns null. A result of 0 imports the original file, and 1 imports the re-encoded copy.
     * path must not be null, because startsWith is called on it.
     */
    public static PhotoEditElement addImageElement(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, int left, int top, String path, boolean isSticky)
    {
        PhotoEditElement photoEditElement = null;
        // 直接是网络图片
        if (path.startsWith("http"))
        {
            photoEditElement = canvasEditController.addPhotoElement(path, left, top, null, true);
        }
        // 本地图片
        else
        {
            // 获取后缀名
            String extension = StringUtils.getFileExtension(path);
            boolean isPngFormat = TextUtils.equals(extension, "png");

            String destImagePath = PathUtil.getImageFilePath(UUID.randomUUID().toString(), isPngFormat);
            int result = compressLargeImage(path, destImagePath);
            if (result >= 0)
            {
                if (result > 0)
                {
                    photoEditElement = canvasEditController.addPhotoFromFile(destImagePath, true);
                    // The re-encoded file is only a temporary copy, so it is deleted as soon as
                    // addPhotoFromFile returns.
                    FileUtil.deleteFile(destImagePath);
                }
                else
                {
                    photoEditElement = canvasEditController.addPhotoFromFile(path, true);
                }
            }
        }

        photoEditElement = setupElement(canvasEditController, canvasEditLayout, photoEditElement, isSticky);
        return photoEditElement;
    }

    /**
     * When sticky, the custom data gets type 1 and a PhotoEffectInfo that carries stickyTagId. The
     * element is then fitted without a panel and centred in the visible canvas.
     */
    public static PhotoEditElement addBitmapElement(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, Bitmap bitmap, boolean isSticky, long stickyTagId)
    {
        PhotoEditElement photoEditElement = canvasEditController.addPhotoFromBitmap(bitmap, null, true);
        if (photoEditElement == null)
        {
            return null;
        }

        if (isSticky)
        {
            EditElementCustomData<EditElementCustomData.StickyInfo> customData = new EditElementCustomData<>();
            EditElementCustomData.StickyInfo stickyInfo = new EditElementCustomData.PhotoEffectInfo();
            customData.setSticky(true);
            customData.setData(stickyInfo);
            customData.setCustomType(1);
            stickyInfo.setStickyTagId(stickyTagId);
            photoEditElement.setCustomData(customData.toJson());
        }

        // 适配布局
        CanvasElementUtils.fitElementToLayout(canvasEditLayout, photoEditElement, 0);
        // 放置元素
        CanvasElementUtils.placeElement(canvasEditController, canvasEditLayout, photoEditElement);
        return photoEditElement;
    }

    /**
     * A null element passes straight through, so callers only need one null check. The sticky case
     * sets just the sticky flag, with no custom type or tag data, before the same fit-then-place
     * sequence.
     */
    public static PhotoEditElement setupElement(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, PhotoEditElement photoEditElement, boolean isSticky)
    {
        if (photoEditElement == null)
        {
            return null;
        }

        if (isSticky)
        {
            // 作为贴纸
            EditElementCustomData<EditElementCustomData.StickyInfo> customData = new EditElementCustomData<>();
            customData.setSticky(true);
            photoEditElement.setCustomData(customData.toJson());
        }

        // 适配布局
        CanvasElementUtils.fitElementToLayout(canvasEditLayout, photoEditElement, 0);
        // 放置元素
        placeElement(canvasEditController, canvasEditLayout, photoEditElement);
        return photoEditElement;
    }

    /**
     * Empty or null input yields a new one-key object. Otherwise the key is merged into the
     * existing object and other keys are kept, e.g. {"a":1} with 2 gives
     * {"a":1,"canvas_purpose":2}. Malformed JSON is caught and the method returns an empty string.
     */
    public static String putCanvasPurpose(String canvasCustomData, int purpose)
    {
        String resultJson = "";
        if (TextUtils.isEmpty(canvasCustomData))
        {
            resultJson = String.format("{\"canvas_purpose\": %d}", purpose);
        }
        else
        {
            try
            {
                JSONObject customDataJson = new JSONObject(canvasCustomData);
                customDataJson.put("canvas_purpose", purpose);
                resultJson = customDataJson.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return resultJson;
    }

    /**
     * The SVG is added, recoloured asynchronously, fitted and centred, and then gets custom data
     * of type 3 that holds the sticky tag id.
     */
    public static SvgEditItem addStickyElement(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, long stickyTagId, String path, int left, int top)
    {
        SvgEditItem svgEditItem = canvasEditController.addSvgElement(path, left, top, true);
        if (svgEditItem == null)
        {
            return null;
        }

        // 如果只有一个颜色，并且颜色值为#999999，那么改成#333333
        svgEditItem.getColorListAsync(colorList -> {
            // Inside the callback, the list is read again from the item, not from the callback's
            // parameter. The recolour happens only when that list has exactly one entry equal to
            // #999999.
            if (svgEditItem.getColorList().size() == 1 && svgEditItem.getColorList().get(0) == ColorUtils.parseHexColor("#999999"))
            {
                svgEditItem.setColor(0, ColorUtils.parseHexColor("#333333"), false);
            }
        });

        // 适配布局
        CanvasElementUtils.fitElementToLayout(canvasEditLayout, svgEditItem, 0);
        // 放置元素
        CanvasElementUtils.placeElement(canvasEditController, canvasEditLayout, svgEditItem);

        // 添加贴纸Id
        EditElementCustomData.StickyInfo stickyInfo = new EditElementCustomData.StickyInfo();
        EditElementCustomData<EditElementCustomData.StickyInfo> customData = new EditElementCustomData<>();
        customData.setCustomType(3);
        stickyInfo.setStickyTagId(stickyTagId);
        customData.setData(stickyInfo);
        svgEditItem.setCustomData(customData.toJson());

        return svgEditItem;
    }

    public static CanvasEditElementText addInputTextElement(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout)
    {
        return addInputTextElementAt(canvasEditController, canvasEditLayout, 0);
    }

    /**
     * The font size is 60 / contentScale * 2 in canvas units. With contentScale 0.5 this gives
     * 240, which appears as 120 once the content scale is applied. A null element means the
     * controller did not create one.
     */
    public static CanvasEditElementText addInputTextElementAt(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, int panelHeight)
    {
        CanvasEditElementText textEditElement = canvasEditController.addTextElement("输入文字内容",
                60.0f / canvasEditLayout.getContentScale() * 2.0f,
                "",
                "left",
                "horizontal",
                false,
                false,
                false,
                0,
                1.2f,
                true
        );

        if (textEditElement == null)
        {
            return null;
        }

        // 适配布局
        CanvasElementUtils.fitElementToLayout(canvasEditLayout, textEditElement, panelHeight);
        // 放置元素
        CanvasElementUtils.placeElementAt(canvasEditController, canvasEditLayout, textEditElement, panelHeight);
        return textEditElement;
    }

    /**
     * Follows the same merge rules as putCanvasPurpose. Empty input gives {"is_vip": n}, existing
     * keys are kept, and malformed JSON returns an empty string.
     */
    public static String putVipFlag(String customData, int isVip)
    {
        String resultJson = "";
        if (TextUtils.isEmpty(customData))
        {
            resultJson = String.format("{\"is_vip\": %d}", isVip);
        }
        else
        {
            try
            {
                JSONObject customDataJson = new JSONObject(customData);
                customDataJson.put("is_vip", isVip);
                resultJson = customDataJson.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return resultJson;
    }

    /**
     * The element's on-screen size is width × scaleX × zoom × contentScale, and the same formula
     * is used for height. Elements with a non-positive size are left unchanged. The available area
     * is the scaled content, clamped to the screen width and the layout height. The chosen scale
     * lets the element fill at most half of that area in either direction. For example, an area of
     * 1080×1600 with an element of 400×200 gives min(1.35, 4.0) = 1.35. Note that setScale sets
     * this value outright; it is not multiplied into the current scale.
     */
    public static void fitElementToLayout(CanvasEditLayout canvasEditLayout, EditElement element, int editPanelHeight)
    {
        if (canvasEditLayout == null || element == null)
        {
            return;
        }

        // 屏幕尺寸
        float screenWidth = DisplayUtils.getScreenWidth(DesignApplication.getInstance());
        float screenHeight = DisplayUtils.getScreenHeight(DesignApplication.getInstance());
        // 画布的缩放系数
        float zoomRatio = canvasEditLayout.getZoomFactor();
        float contentScale = canvasEditLayout.getContentScale();
        CanvasTransform transform = element.getContentData().transform;
        // 元素的真实尺寸
        float elementWidth = transform.width * transform.scaleX * zoomRatio * contentScale;
        float elementHeight = transform.height * transform.scaleY * zoomRatio * contentScale;
        if (elementWidth <= 0 || elementHeight <= 0)
        {
            return;
        }

        // 设计区域可以显示的区域
        float resultWidth = canvasEditLayout.getContentWidth() * contentScale;
        float resultHeight = canvasEditLayout.getContentHeight() * contentScale;
        // 保证视觉上不会有横向滚动条
        resultWidth = Math.min(resultWidth, screenWidth);
        // 保证视觉上不会有纵向滚动条
        resultHeight = Math.min(resultHeight, canvasEditLayout.getHeight());
        if (editPanelHeight > 0)
        {
            // With a panel, the usable height is the screen height minus the px_88 top bar, the
            // status bar and the panel. When the canvas is shorter than the layout and so cannot
            // scroll, half of the empty gap is also subtracted.
            resultHeight = screenHeight - DesignApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px_88) - StatusBarUtils.getStatusBarHeight(DesignApplication.getInstance()) - editPanelHeight;
            // 画布
            float contentHeight = canvasEditLayout.getContentHeight() * contentScale;
            // 画布的高度
            if (contentHeight > canvasEditLayout.getHeight())
            {
                // 能够滚动居中显示，不用再减空隙
            }
            else
            {
                // 不能滚动居中，要留空隙
                float gap = (canvasEditLayout.getHeight() - contentHeight) / 2.0f;
                resultHeight -= gap;
            }
        }

        // 期望的缩放系数
        float expectedScale = Math.min(resultWidth / 2 / elementWidth, (resultHeight <= 0 ? canvasEditLayout.getContentHeight() : resultHeight) / 2 / elementHeight);

        float elementScale = expectedScale;
        element.setScale(elementScale, elementScale);

        // 文字元素做特殊处理
        if (3 == element.getElementType())
        {
            CanvasTextContent canvasTextContent = (CanvasTextContent) element.getContentData();
            float textSize = canvasTextContent.textSize;
            // 更改字号大小
            ((CanvasEditElementText) element).setTextSize(textSize * elementScale, true, false);
        }
    }

    /**
     * The return value is a contract. -1 means the source is missing. 0 means use the original
     * file: it is under 2 MiB, cannot be decoded, has transparent pixels, or saving failed. 1
     * means the destination file was written. Any other decodable opaque image of 2 MiB or more is
     * re-saved with quality 90, even if it is not resized.
     */
    public static int compressLargeImage(String originalImagePath, String destImagePath)
    {
        // 文件不存在
        if (!FileUtil.isFileExists(originalImagePath))
        {
            return -1;
        }

        // 小于2M的图不需要压缩
        if (FileUtil.getFileSize(originalImagePath) < 2 * 1024 * 1024)
        {
            return 0;
        }

        // 解码文件到位图
        Bitmap bitmap = BitmapFactory.decodeFile(originalImagePath);

        // 有透明像素的图不进行压缩特理
        if (bitmap == null || NativeImageUtils.hasTransparentPixels(bitmap))
        {
            return 0;
        }

        // 宽或高大于4096的图片也缩小
        if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096)
        {
            // The longest side is capped at 4096 while keeping the aspect ratio. For example,
            // 8000×6000 gives min(0.512, 0.683) = 0.512, which scales it to 4096×3072.
            float zoomRatio = Math.min(4096.0f / bitmap.getWidth(), 4096.0f / bitmap.getHeight());
            bitmap = BitmapUtils.scaleBitmap(bitmap, zoomRatio, zoomRatio);
        }

        // 保存位图到文件
        boolean ret = BitmapUtils.saveBitmap(bitmap, destImagePath, false, 90);
        if (!ret)
        {
            return 0;
        }

        return 1;
    }

    /**
     * Created lazily from the application context and then reused, so removeCustomView in
     * applyBackgroundVip receives the exact instance that addCustomView was given.
     */
    private static View placeholderView;

    public static View getPlaceholderView()
    {
        if (placeholderView == null)
        {
            placeholderView = new VipBadgeView(DesignApplication.getInstance(), R.drawable.icon_design_batch_card_vip_center);
        }
        return placeholderView;
    }

    /**
     * 获取画布的用途
     */
    public static int getCanvasPurpose(String customData)
    {
        // Returns 0 when the string is empty, when the key is missing, or when the JSON cannot be
        // parsed.
        int retPurpose = 0;
        if (TextUtils.isEmpty(customData))
        {
            return retPurpose;
        }

        try
        {
            JSONObject jsonObject = new JSONObject(customData);
            retPurpose = jsonObject.optInt("canvas_purpose", 0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return retPurpose;
    }

    /**
     * 获取VIP标志位
     */
    public static int getVipFlag(String customData)
    {
        // Returns 0 when the string is empty, when the key is missing, or when the JSON cannot be
        // parsed.
        int retFlag = 0;
        if (TextUtils.isEmpty(customData))
        {
            return retFlag;
        }

        try
        {
            JSONObject jsonObject = new JSONObject(customData);
            retFlag = jsonObject.optInt("is_vip", 0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return retFlag;
    }

    public static void applyBackgroundVip(CanvasEditController canvasEditController, int isVip)
    {
        // Nothing happens unless the controller, its model, the model's data and the background
        // all exist. The flag is then written into the background's custom data, and the shared
        // placeholder view is added for a non-zero flag or removed for zero.
        if (canvasEditController != null && canvasEditController.getCanvasModel() != null && canvasEditController.getCanvasModel().data != null
                && canvasEditController.getCanvasModel().data.background != null)
        {
            canvasEditController.getCanvasModel().data.background.customData = putVipFlag(canvasEditController.getCanvasModel().data.background.customData, isVip);
            if (isVip != 0)
            {
                canvasEditController.addCustomView(getPlaceholderView());
            }
            else
            {
                canvasEditController.removeCustomView(getPlaceholderView());
            }
        }
    }

    public static void placeElement(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, EditElement editElement)
    {
        placeElementAt(canvasEditController, canvasEditLayout, editElement, 0);
    }

    /**
     * The visible window is the scaled content, clamped to the screen width and the layout height,
     * converted back to canvas units by dividing by contentScale. The element's top-left corner is
     * set so that its centre lands at the centre of that window, divided by the controller's
     * scale. For example, visibleWidth 1000, scale 1 and elementWidth 300 give transX 350.
     */
    public static void placeElementAt(CanvasEditController canvasEditController, CanvasEditLayout canvasEditLayout, EditElement editElement, int panelHeight)
    {
        float contentScale = canvasEditLayout.getContentScale();
        // 内容实际的尺寸
        int contentWidth = (int) (canvasEditLayout.getContentWidth() * contentScale);
        int contentHeight = (int) (canvasEditLayout.getContentHeight() * contentScale);
        // 可以显示的内容的尺寸
        int displayWidth = contentWidth > DisplayUtils.getScreenWidth(DesignApplication.getInstance()) ? DisplayUtils.getScreenWidth(DesignApplication.getInstance()) : contentWidth;
        int displayHeight = contentHeight > canvasEditLayout.getHeight() ? canvasEditLayout.getHeight() : contentHeight;

        float scale = canvasEditController.getScale();
        float contentTransX = canvasEditLayout.getContentPositionX();
        float contentTransY = canvasEditLayout.getContentPositionY();
        float elementScaleY =  editElement.getContentData().transform.scaleY;
        float elementScaleX =  editElement.getContentData().transform.scaleX;

        float elementWidth = editElement.getContentData().transform.width * elementScaleX;
        float elementHeight = editElement.getContentData().transform.height * elementScaleY;

        // 可以显示的尺寸换算回画布坐标
        int visibleHeight = (int) (displayHeight / contentScale);
        int visibleWidth = (int) (displayWidth / contentScale);

        float offsetY = 0;
        float offsetX = 0;
        if (canvasEditLayout.getContentHeight() * contentScale > canvasEditLayout.getHeight())
        {
            // This runs only when the scaled content is taller than the layout. The content's
            // current Y position is turned into a canvas-unit offset, measured from where content
            // scaled about its centre would sit, so placement targets the part that is currently
            // visible. The same logic applies horizontally below.
            offsetY = (canvasEditLayout.getContentHeight() * (contentScale - 1) / 2 - contentTransY) / contentScale;
        }

        if (canvasEditLayout.getContentWidth() * contentScale > canvasEditLayout.getWidth())
        {
            offsetX = (canvasEditLayout.getContentWidth() * (contentScale - 1) / 2 - contentTransX) / contentScale;
        }

        float transX = visibleWidth / 2.0f / scale -  elementWidth / 2;
        float transY = visibleHeight / 2.0f / scale - elementHeight / 2;

        // 有编辑面板的位移
        if (panelHeight != 0)
        {

            float blankHeight = (canvasEditLayout.getHeight() - canvasEditLayout.getContentHeight()) / 2.0f;
            if (blankHeight < 0)
            {
                blankHeight = 0;
            }

            // 距离顶部 60dp
            int margin = DisplayUtils.dpToPx(60);
            // With a panel, the vertical centre is scaled by (60dp margin + blank + displayHeight
            // − panel) / displayHeight. For example, margin 180, blank 0, displayHeight 1600 and
            // panel 800 give a factor of 0.6125 of the normal centre.
            transY = visibleHeight * ((margin + blankHeight + displayHeight - panelHeight) / displayHeight) / 2 / scale - elementHeight / 2;
        }

        editElement.setPosition(offsetX / scale + transX , offsetY / scale + transY);
    }

    /**
     * The flag is written into the element's custom data. A non-zero flag attaches a badge view,
     * and zero removes it with null. Only type 10 elements whose group mode is "repeat" get the
     * centre badge drawable; all others get the other drawable. The type check comes first, which
     * guards the cast to CanvasGroupContent.
     */
    public static void applyVipBadge(EditElement editElement, int isVip)
    {
        if (editElement == null)
        {
            return;
        }

        CanvasContent contentData = editElement.getContentData();
        if (contentData == null)
        {
            return;
        }

        editElement.setCustomData(putVipFlag(contentData.customData, isVip));
        if (isVip != 0)
        {
            if (10 == editElement.getElementType() && TextUtils.equals("repeat", ((CanvasGroupContent)contentData).mode))
            {
                editElement.setCustomTopView(new VipBadgeView(editElement.getEditView().getContext(), R.drawable.icon_design_batch_card_vip_center));
            }
            else
            {
                editElement.setCustomTopView(new VipBadgeView(editElement.getEditView().getContext(), R.drawable.icon_design_batch_card_vip));
            }
        }
        else
        {
            editElement.setCustomTopView(null);
        }
    }

    /**
     * Uses the same compressLargeImage contract as addImageElement. An empty or missing path, or a
     * -1 result, leaves the element's photo unchanged.
     */
    public static void replaceImageSource(PhotoEditElement photoEditElement, String newImageSourcePath)
    {
        if (photoEditElement == null || TextUtils.isEmpty(newImageSourcePath) || !FileUtil.isFileExists(newImageSourcePath))
        {
            return;
        }

        // 获取后缀名
        String extension = StringUtils.getFileExtension(newImageSourcePath);
        boolean isPngFormat = TextUtils.equals(extension, "png");
        String destImagePath = PathUtil.getImageFilePath(UUID.randomUUID().toString(), isPngFormat);
        int result = CanvasElementUtils.compressLargeImage(newImageSourcePath, destImagePath);
        if (result >= 0)
        {
            if (result > 0)
            {
                photoEditElement.importPhoto(destImagePath);
                FileUtil.deleteFile(destImagePath);
            }
            else
            {
                photoEditElement.importPhoto(newImageSourcePath);
            }
        }
    }

    /**
     * Holds the element, the optional group and the layout set by bind. showPanelAt restores the
     * default constraints and then posts adjustBottomMargin, which raises the layout by setting
     * its bottom margin.
     */
    public static class EditPanelOffsetHelper
    {
        private CanvasEditLayout layout;
        private EditElement element;
        private CanvasEditElementGroup group;

        /**
         * When a group is bound, it is measured instead of the single element. The element's
         * bottom edge on screen is the status bar + the px_88 bar + the top blank + (contentPosY −
         * scroll offset) × contentScale + the scaled height. The overlap is that bottom edge minus
         * (bottomArea − panel − offset).
         */
        private void adjustBottomMargin(int editPanelHeight, int offset)
        {
            if (element == null)
            {
                return;
            }

            EditElement editElement = element;
            if (group != null)
            {
                editElement = group;
            }

            TransformView transformView = editElement.getEditView();
            float contentScale = layout.getContentScale();
            float editPos = transformView.getContentPosY();

            float offsetY = 0;
            if (layout.getContentHeight() * contentScale > layout.getHeight())
            {
                offsetY = (layout.getContentHeight() * (contentScale - 1) / 2 - layout.getContentPositionY()) / contentScale;
            }

            float contentMonsterHeight = transformView.getContentHeight();
            contentMonsterHeight *= contentScale;

            // 处理有额外辅助padding的情况
            float[] contentPadding = transformView.getContentAuxPadding();
            if (contentPadding != null && contentPadding.length == 4)
            {
                // When four auxiliary padding values exist, the fourth is added to the measured
                // height.
                contentMonsterHeight += transformView.getContentAuxPadding()[3];
            }

            float foolHeight = 0;
            if (layout.getHeight() - layout.getContentHeight() * contentScale > 0)
            {
                // 画布没有占满时，需要减去一半的空白距离
                foolHeight = (layout.getHeight() - layout.getContentHeight() * contentScale) / 2;
            }

            // 元素在屏幕上的纵向位置
            float screenYLoc = StatusBarUtils.getStatusBarHeight(DesignApplication.getInstance()) + DesignApplication.getInstance().getResources().getDimension(R.dimen.px_88) + foolHeight + (editPos - offsetY) * contentScale;
            // 计算底部的偏移量
            int screenHeight = DisplayUtils.getRealScreenHeight(DesignApplication.getInstance());

            // 获取画布的活动区域
            Activity activity = (Activity) layout.getContext();
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            int bottomArea = screenHeight;
            if (!rect.isEmpty() && offset == 0)
            {
                // 可见区域的高度再加上状态栏的高度
                bottomArea = rect.height() + StatusBarUtils.getStatusBarHeight(DesignApplication.getInstance());
            }

            screenYLoc = screenYLoc + contentMonsterHeight - (bottomArea - editPanelHeight - offset);
            if (screenYLoc < 0)
            {
                // 如果元素没有到编辑面板处那么直接不用操作了
                return;
            }

            // A 30dp margin is added, then the result is capped at panel + offset. For example,
            // bottom 1900, bottomArea 2200 and panel 800 give an overlap of 500. Adding 90 (30dp
            // at density 3) gives 590, which is below the 800 cap, so 590 is used.
            screenYLoc += DisplayUtils.dpToPx(30);
            int bottomMax = editPanelHeight + offset;
            screenYLoc = (float) Math.min(screenYLoc, bottomMax);
            if (screenYLoc <= 0)
            {
                return;
            }

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
            // The height is pinned to the current height and the top constraint is dropped, so the
            // bottom margin moves the layout upward instead of shrinking it.
            params.height = layout.getHeight();
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            params.bottomMargin = (int) (screenYLoc);
            layout.setLayoutParams(params);
        }

        public void reset()
        {
            resetLayout(null);
        }

        public void resetLayout(EditElement editElement)
        {
            if (layout != null)
            {
                // Restores the resting constraints: height 0, top anchored below
                // top_bar_container, and a 60dp bottom margin.
                ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) layout.getLayoutParams());
                params.height = 0;
                params.topToBottom = R.id.top_bar_container;
                params.bottomMargin = DisplayUtils.dpToPx(60);
                layout.setLayoutParams(params);
            }
        }

        /**
         * Panel heights are 276dp for photos, 286dp for text and 0 for anything else. They are
         * scaled up on screens wider than 375dp. For example, 1440px at density 3 gives a basic
         * width of 1125, so 828 × 1.28 ≈ 1059.
         */
        public void adjustForElementType()
        {
            if (element != null && layout != null)
            {
                // 默认的
                int panelHeight = 0;
                if (element instanceof PhotoEditElement)
                {
                    panelHeight = DisplayUtils.dpToPx(276);
                }
                else if (element instanceof CanvasEditElementText)
                {
                    panelHeight = DisplayUtils.dpToPx(286);
                }

                // 大屏幕手机适配，大屏幕手机下，面板的高度会比预计要高
                int screenWidth = DisplayUtils.getScreenWidth(DesignApplication.getInstance());
                int basicWidth = DisplayUtils.dpToPx(375);
                if (screenWidth > basicWidth)
                {
                    panelHeight = (int) (screenWidth * 1.0f / basicWidth * panelHeight);
                }

                showPanel(panelHeight);
            }
        }

        public void showPanel(int panelHeight)
        {
            showPanelAt(panelHeight, 0);
        }

        /**
         * The reset runs first and needs only the layout. The adjustment is posted to the layout's
         * queue, not run inline. Nothing is adjusted until bind has supplied an element.
         */
        public void showPanelAt(int panelHeight, int offset)
        {
            // 重置
            reset();
            if (element == null)
            {
                return;
            }

            if (layout == null)
            {
                return;
            }

            layout.post(() -> {
                // 调整底部高度
                adjustBottomMargin(panelHeight, offset);
            });
        }

        /**
         * Must be called before showPanel or adjustForElementType, which do nothing while element
         * is null.
         */
        public void bind(CanvasEditController canvasEditController, EditElement editElement, CanvasEditElementGroup group, CanvasEditLayout canvasEditLayout)
        {
            this.element = editElement;
            this.group = group;
            this.layout = canvasEditLayout;
        }
    }
}
