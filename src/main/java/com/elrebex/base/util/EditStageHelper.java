/*
 * Places new text, SVG, photo and group elements on a CanvasEditStage. Each one is then sized to
 * about half the visible content area and centred in the visible part of the page, optionally
 * above a bottom panel whose height is given by scrollOffsetFromBottom. Adding follows the order
 * stage add, then adjustElementDimension, then setElementCenter; centring reads the scale that
 * sizing has just set. Local photos may first be downsampled, rotated or recompressed into a cache
 * file, which is deleted once the stage call returns. JSON helpers read and write the is_vip,
 * canvas_purpose and need_matting keys, VIP flags toggle watermark overlays, and
 * ScrollLayoutAdapter lifts the edit layout above a popup.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.edit.AlignmentLineManager;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.helper.CanvasHelper;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.ui.VipWatermarkView;
import com.elrebex.base.ui.dialog.DesignRemoveWatermarkDialog;
import com.elrebex.base.util.QMUI.QMUIStatusBarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStageHelper {
    private static final String TAG = "EditStageHelper";
    /**
     * Base text size before conversion; addTextElement passes defaultFontSize / contentScale * 2,
     * so a content scale of 1.5 gives 80 and a scale of 1 gives 120.
     */
    private static final int defaultFontSize = 60;
    private static final String defaultFontColor = "#000000";
    private static final String defaultShadowColor = "#000000";

    /**
     * One lazily created background watermark view held statically for the whole process, so
     * setBackgroundVipFlag adds and removes this same instance on whichever stage it is given.
     */
    private static View mBgWatermarkView;

    /**
     * The watermark button currently created; addCustomWatermarkButton removes the previous one
     * from the given stage before assigning a new one, so this field refers to at most one button.
     */
    private static ImageView mCustomWatermarkButton;

    /**
     * Puts a tappable watermark image on the stage's top views, anchored bottom-right, that opens
     * the remove-watermark dialog; nothing happens without an activity, a stage or its edit
     * layout.
     */
    public static void addCustomWatermarkButton(FragmentActivity activity, CanvasEditStage canvasEditStage) {
        if (activity == null || canvasEditStage == null || canvasEditStage.getEditLayout() == null) {
            return;
        }

        // Removing first means a repeated call on the same stage replaces the button instead of
        // stacking a second one.
        removeCustomWatermarkButton(canvasEditStage);

        mCustomWatermarkButton = new ImageView(activity);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_edit_watermark_with_close);
        mCustomWatermarkButton.setImageBitmap(bitmap);

        // Width is 21.4% of the screen width and height keeps the drawable's aspect ratio: on a
        // 1080 px screen with a 200x100 bitmap this gives 231.12 x 115.56, cast to 231 x 115.
        float width = ScreenUtil.getScreenWidthPx(activity) * 0.214f;
        float height = width * bitmap.getHeight() / bitmap.getWidth();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int) width, (int) height);
        // Constrained to the parent's right and bottom edges and inset by 7dp on the right and 6dp
        // at the bottom.
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightMargin = ScreenUtil.dp2px(7.0f);
        layoutParams.bottomMargin = ScreenUtil.dp2px(6.0f);
        mCustomWatermarkButton.setLayoutParams(layoutParams);

        mCustomWatermarkButton.setOnClickListener((view) -> {
            DesignRemoveWatermarkDialog.showDialog(activity.getSupportFragmentManager());
        });

        canvasEditStage.addCustomTopView(mCustomWatermarkButton);
    }

    /**
     * Does nothing when no button exists; otherwise detaches it and clears the field so the next
     * add starts from a clean state.
     */
    public static void removeCustomWatermarkButton(CanvasEditStage canvasEditStage) {
        if (canvasEditStage != null && mCustomWatermarkButton != null) {
            canvasEditStage.removeCustomTopView(mCustomWatermarkButton);
            mCustomWatermarkButton = null;
        }
    }

    /**
     * 设置元素中心
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     * @param element
     */
    public static void setElementCenter(CanvasEditStage canvasEditStage, CanvasEditLayout canvasEditLayout, CanvasEditElement element) {
        // An offset of 0 centres the element in the whole visible content area, with no bottom
        // panel taken into account.
        setElementCenter(canvasEditStage, canvasEditLayout, element, 0);
    }

    /**
     * 设置元素中心
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     * @param element
     * @param scrollOffsetFromBottom
     */
    public static void setElementCenter(CanvasEditStage canvasEditStage, CanvasEditLayout canvasEditLayout, CanvasEditElement element,
                                        int scrollOffsetFromBottom) {
        // Works in content units: visible on-screen sizes are divided back by contentScale, the
        // centre is divided by the stage zoom factor, and half of the element's scaled size is
        // subtracted to get the position passed to setPosition.
        float contentScale = canvasEditLayout.getContentScale();
        // 页面在screen里面的框宽高
        int contentWidth = (int) (canvasEditLayout.getContentWidth() * contentScale);
        int contentHeight = (int) (canvasEditLayout.getContentHeight() * contentScale);

        // 限制在屏幕宽度与布局高度以内
        if (contentWidth > ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication())) {
            contentWidth = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication());
        }

        if (contentHeight > canvasEditLayout.getHeight()) {
            contentHeight = canvasEditLayout.getHeight();
        }

        float zoomFactor = canvasEditStage.getZoomFactor();

        float layoutPositionX = canvasEditLayout.getContentPositionX();
        float layoutPositionY = canvasEditLayout.getContentPositionY();
        // Element size includes its own scale, so a 400x200 transform at scale 1.5 counts as
        // 600x300 when centring.
        float scaleY = (element.getContentData()).transform.scaleY;
        float scaleX = (element.getContentData()).transform.scaleX;
        float elementWidth = (element.getContentData()).transform.width * scaleX;
        float elementHeight = (element.getContentData()).transform.height * scaleY;

        // The visible width and height converted back into unscaled content units.
        int tempContentHeight = (int) (contentHeight / contentScale);
        int tempContentWidth = (int) (contentWidth / contentScale);

        float tempContentPositionX = 0;
        float tempContentPositionY = 0;
        // When the scaled page is wider than the layout, part of it lies off-screen; this turns
        // the layout's content position into the content x of the visible left edge. Example:
        // content width 1000, scale 2, position 0 gives (1000 * 1 / 2 - 0) / 2 = 250.
        if (canvasEditLayout.getContentWidth() * contentScale > canvasEditLayout.getWidth()) {
            tempContentPositionX = (canvasEditLayout.getContentWidth() * (contentScale - 1) / 2 - layoutPositionX) / contentScale;
        }

        if (canvasEditLayout.getContentHeight() * contentScale > canvasEditLayout.getHeight()) {
            tempContentPositionY = (canvasEditLayout.getContentHeight() * (contentScale - 1) / 2 - layoutPositionY) / contentScale;
        }

        // With scale 1, zoom 1, a visible page of 1080x1440 and a 400x200 element, positionX = 540
        // - 200 = 340 and positionY = 720 - 100 = 620.
        float positionX = tempContentWidth / 2.0f / zoomFactor - elementWidth / 2 + tempContentPositionX / zoomFactor;
        // 加上内容滚动的偏移
        float positionY = tempContentHeight / 2.0f / zoomFactor - elementHeight / 2 + tempContentPositionY / zoomFactor;
        // With a bottom panel the vertical target moves up: the visible height is multiplied by
        // (contentHeight + top gap + 60dp - offset) / contentHeight. Example: contentHeight 1440,
        // layout 1600 (gap 80), 60dp = 180 px, offset 800 gives 1440 * (1440 + 260 - 800) / 1440 /
        // 2 - 100 = 350.
        if (scrollOffsetFromBottom != 0) {
            float contentOffsetY = (canvasEditLayout.getHeight() - canvasEditLayout.getContentHeight() * contentScale) / 2.0f;
            // A page taller than the layout leaves no gap above it, so a negative half-gap is
            // clamped to zero.
            if (contentOffsetY < 0) {
                contentOffsetY = 0;
            }
            // 底部预留60dp
            contentOffsetY += ScreenUtil.dp2px(60);
            positionY = tempContentHeight * ((contentHeight + contentOffsetY - scrollOffsetFromBottom) / (float) contentHeight) / 2.0f / zoomFactor - elementHeight / 2
                    + tempContentPositionY / zoomFactor;
        }

        // The computed values put the element's centre on the target, so they are its top-left
        // corner in content units; the scale must already be final, which is why callers size
        // before centring.
        element.setPosition(positionX, positionY);
    }

    /**
     * 添加一个文本元素
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     */
    public static CanvasEditTextElement addTextElement(@NonNull CanvasEditStage canvasEditStage, CanvasEditLayout
            canvasEditLayout) {
        return addTextElement(canvasEditStage, canvasEditLayout, 0);
    }

    /**
     * 添加一个文本元素
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     * @param scrollOffsetFromBottom 距离底部的长度
     */
    public static CanvasEditTextElement addTextElement(@NonNull CanvasEditStage canvasEditStage,
                                                       CanvasEditLayout canvasEditLayout, int scrollOffsetFromBottom) {
        // Creates the element with the input_text_content placeholder at defaultFontSize /
        // contentScale * 2. adjustElementDimension then rescales both the box and the font size.
        CanvasEditTextElement canvasEditTextElement = canvasEditStage.addTextElement(canvasEditLayout.getResources().getString(R.string.input_text_content),
                defaultFontSize / canvasEditLayout.getContentScale() * 2, "", "left", "horizontal",
                false, false, false, 0, 1.2f, true);
        if (canvasEditTextElement == null) {
            return null;
        }

        // Sizing must run before centring, because setElementCenter reads the element's scaled
        // width and height.
        adjustElementDimension(canvasEditLayout, canvasEditTextElement, scrollOffsetFromBottom);
        setElementCenter(canvasEditStage, canvasEditLayout, canvasEditTextElement, scrollOffsetFromBottom);
        return canvasEditTextElement;
    }


    /**
     * 添加一个图形元素
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     * @param stickyTagId
     * @param compressedFilePath
     * @param width
     * @param height
     * @return
     */
    public static CanvasEditSvgElement addSvgElement(@NonNull CanvasEditStage canvasEditStage,
                                                     CanvasEditLayout canvasEditLayout, long stickyTagId, String compressedFilePath,
                                                     int width, int height) {
        CanvasEditSvgElement svgElement = canvasEditStage.addSvgElement(compressedFilePath,
                width, height, true);
        if (svgElement == null) {
            return null;
        }

        // The callback runs once the colour list is available, possibly after this method has
        // returned; a single-colour #999999 graphic is recoloured to #333333 at index 0.
        svgElement.getColorListAsync(colorList -> {
            // 如果颜色列表为单色且为#999999则替换成#333333
            if (svgElement.getColorList().size() == 1 && svgElement.getColorList().get(0) == ConvertUtil.convertColorToInt("#999999")) {
                svgElement.replaceColor(0, ConvertUtil.convertColorToInt("#333333"), false);
            }
        });
        // SVGs are sized and centred against the full visible area, with no bottom panel offset,
        // unlike text and group elements.
        adjustElementDimension(canvasEditLayout, svgElement, 0);
        setElementCenter(canvasEditStage, canvasEditLayout, svgElement);

        // Custom data of type 3 carries the sticky tag id and is stored on the element as JSON.
        EditElementCustomData.StickyInfo stickyInfo = new EditElementCustomData.StickyInfo();
        EditElementCustomData<EditElementCustomData.StickyInfo> customData = new EditElementCustomData<>();
        customData.setCustomType(3);
        stickyInfo.setStickyTagId(stickyTagId);
        customData.setData(stickyInfo);
        svgElement.setCustomData(customData.toJson());

        return svgElement;
    }

    /**
     * 添加带有图片的组元素
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     * @param photoPath
     * @param groupType
     * @param x
     * @param y
     * @param scale
     * @param rotation
     * @param isRepeat
     * @param scrollOffsetFromBottom
     * @return
     */
    public static CanvasEditElementGroup addGroupElementWithPhoto(@NonNull CanvasEditStage canvasEditStage,
                                                                  CanvasEditLayout canvasEditLayout, String photoPath, String groupName, String groupData,
                                                                  String groupType, float x, float y, float scale, float rotation, boolean isRepeat,
                                                                  int scrollOffsetFromBottom) {
        // The stage builds the group from the photo and the group name and data. Rotation is
        // applied afterwards, then adjustElementDimension and setElementCenter recompute the scale
        // and position for the visible area.
        CanvasEditElementGroup canvasEditElementGroup = canvasEditStage.addElementGroupWithPhoto(photoPath,
                groupName, groupData, groupType, x, y, scale, isRepeat);
        if (canvasEditElementGroup == null) {
            return null;
        }
        canvasEditElementGroup.setRotation(rotation);
        adjustElementDimension(canvasEditLayout, canvasEditElementGroup, scrollOffsetFromBottom);
        setElementCenter(canvasEditStage, canvasEditLayout, canvasEditElementGroup, scrollOffsetFromBottom);
        return canvasEditElementGroup;
    }

    /**
     * 添加带有图片的水印组元素
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     * @param photoPath
     * @param groupType
     * @param x
     * @param y
     * @param scale
     * @param rotation
     * @param scrollOffsetFromBottom
     * @return
     */
    public static CanvasEditElementGroup addGroupElementForPhotoWmk(CanvasEditStage canvasEditStage, CanvasEditLayout canvasEditLayout,
                                                                    String photoPath, String groupType, float x, float y, float scale,
                                                                    float rotation, int scrollOffsetFromBottom) {
        // An empty path or a file that does not exist gives null before the stage is touched.
        if (TextUtils.isEmpty(photoPath) || !FileUtil.isFileExist(photoPath)) {
            return null;
        }

        // Uses the fixed group name wmk.image_1 and group data with both content counts set to 0;
        // repetition is always off.
        return addGroupElementWithPhoto(canvasEditStage, canvasEditLayout, photoPath, "wmk.image_1",
                String.format("{\"wmk_min_content_num\": %d, \"wmk_max_content_num\": %d}", 0, 0),
                groupType, x, y, scale, rotation, false, scrollOffsetFromBottom);
    }

    /**
     * 添加组元素
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     * @param groupName
     * @param groupType
     * @param x
     * @param y
     * @param scale
     * @param rotation
     * @param isRepeat
     * @param scrollOffsetFromBottom
     * @return
     */
    public static CanvasEditElementGroup addGroupElement(@NonNull CanvasEditStage canvasEditStage,
                                                         CanvasEditLayout canvasEditLayout, String groupName, String groupData, String groupType,
                                                         float x, float y, float scale, float rotation, boolean isRepeat, int scrollOffsetFromBottom) {
        // Same order as addGroupElementWithPhoto: the stage creates the group, rotation is
        // applied, then size and position are recomputed for the visible area.
        CanvasEditElementGroup canvasEditElementGroup = canvasEditStage.addElementGroup(groupName, groupData,
                groupType, x, y, scale, isRepeat);
        if (canvasEditElementGroup == null) {
            return null;
        }
        canvasEditElementGroup.setRotation(rotation);
        adjustElementDimension(canvasEditLayout, canvasEditElementGroup, scrollOffsetFromBottom);
        setElementCenter(canvasEditStage, canvasEditLayout, canvasEditElementGroup, scrollOffsetFromBottom);
        return canvasEditElementGroup;
    }


    /**
     * 添加水印组元素
     *
     * @param canvasEditStage
     * @param canvasEditLayout
     * @param groupName
     * @param groupType
     * @param x
     * @param y
     * @param scale
     * @param rotation
     * @param scrollOffsetFromBottom
     * @return
     */
    public static CanvasEditElementGroup addGroupElementForWmk(CanvasEditStage canvasEditStage, CanvasEditLayout canvasEditLayout,
                                                               String groupName, String groupType,
                                                               float x, float y, float scale,
                                                               float rotation, int minContentNum, int maxContentNum, int scrollOffsetFromBottom) {
        // The counts are formatted into the group data, e.g. 1 and 3 give {"wmk_min_content_num":
        // 1, "wmk_max_content_num": 3}; repetition is always off.
        return addGroupElement(canvasEditStage, canvasEditLayout, groupName,
                String.format("{\"wmk_min_content_num\": %d, \"wmk_max_content_num\": %d}", minContentNum, maxContentNum),
                groupType, x, y, scale, rotation, false, scrollOffsetFromBottom);
    }


    /**
     * 检查设计用的图片，必要时缩小、修正角度或压缩后保存到缓存路径
     *
     * @param imagePath
     * @return 缓存图片路径，无需处理或保存失败时返回null
     */
    public static String checkAndCompressImageForDesign(final String imagePath) {
        // A missing file gives null, which both callers in this class treat as use the original
        // path.
        if (!FileUtil.isFileExist(imagePath)) {
            return null;
        }

        String cacheImagePath = null;
        boolean need2Compress = false;
        boolean need2SaveToLocal = false;

        // 先缩小图片
        int sampleSize = CanvasHelper.getDownSampleSize(imagePath);
        // A sample size above 1 means the decoded bitmap is smaller than the file, so a copy must
        // be written out.
        Bitmap bitmap = CanvasHelper.downSampleBitmap(imagePath, sampleSize);
        if (bitmap == null) {
            return null;
        }
        if (sampleSize > 1) {
            need2SaveToLocal = true;
        }

        // 获取图片的角度
        int orientation = ImageUtil.getImageExifOrientation(imagePath);
        // A non-zero EXIF orientation is applied as a rotation by that many degrees, and the
        // rotated bitmap replaces the decoded one.
        if (orientation != 0) {
            // 修正角度
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            need2SaveToLocal = true;
        }

        // Transparency picks the save mode: transparent bitmaps are saved with the flag true at
        // quality 100 and skip the size-based recompression below.
        boolean hasTransparentPixels = NativeImageUtils.hasTransparentPixels(bitmap);

        // 非透明图片且大于2M的时候才需要压缩图片，尺寸大于4096时先缩小
        if (!hasTransparentPixels && FileUtil.getFileSize(imagePath) >= 2 * 1024 * 1024) {
            // Only opaque images whose original file is at least 2 MiB (2,097,152 bytes) are
            // recompressed, and bitmaps larger than 4096 on either side are scaled to fit first.
            // Example: 6000x4000 gives rate min(0.683, 1.024) = 0.683, about 4096x2730.
            int maxSize = 4096;
            if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
                float rate = Math.min(maxSize / (float) bitmap.getWidth(), maxSize / (float) bitmap.getHeight());
                bitmap = ImageUtil.scaleBitmap(bitmap, rate, rate);
                need2SaveToLocal = true;
            }

            need2Compress = true;
        }

        // When nothing was changed no copy is written and null is returned, which tells callers to
        // keep the original file.
        if (need2SaveToLocal || need2Compress) {
            // 保存图片
            String extensionName = StringUtil.getExtensionName(imagePath);
            // The cache name is a random UUID; the png flag is true only when getExtensionName
            // returns exactly png.
            cacheImagePath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), TextUtils.equals(extensionName, "png"));
            boolean success = false;
            if (hasTransparentPixels) {
                success = ImageUtil.saveBitmapToPath(bitmap, cacheImagePath, true, 100);
            } else {
                success = ImageUtil.saveBitmapToPath(bitmap, cacheImagePath, false, need2Compress ? 90 : 100);
            }
            // A failed save also gives null, so callers fall back to the original path.
            if (!success) {
                cacheImagePath = null;
            }
        }
        return cacheImagePath;
    }

    /**
     * Adds a photo from a URL or a local path, then hands the element to the overload that sizes
     * and centres it.
     */
    public static CanvasEditPhotoElement addPhotoElement(@NonNull CanvasEditStage canvasEditStage, CanvasEditLayout
            canvasEditLayout, int materialPicType, int downloadImageType, String photoPath, boolean isGifImage) {
        CanvasEditPhotoElement canvasEditPhotoElement = null;
        // Paths starting with http go to the stage as remote images together with the material and
        // download types; any other path is handled as a local file.
        if (photoPath.startsWith("http")) {
            canvasEditPhotoElement = canvasEditStage.addPhotoElement(photoPath, materialPicType,
                    downloadImageType, null, true);
        } else {
            // The cache copy is deleted right after the stage call returns, so that call must have
            // finished reading it; with no cache copy the original file is added.
            String cacheImagePath = checkAndCompressImageForDesign(photoPath);
            if (!TextUtils.isEmpty(cacheImagePath)) {
                canvasEditPhotoElement = canvasEditStage.addPhotoElement(cacheImagePath, true);
                FileUtil.deleteDirOrFile(cacheImagePath);
            } else {
                canvasEditPhotoElement = canvasEditStage.addPhotoElement(photoPath, true);
            }
        }

        // A null element from the stage passes through and comes back as null.
        return addPhotoElement(canvasEditStage, canvasEditLayout, canvasEditPhotoElement, isGifImage);
    }

    /**
     * 添加一个图片元素
     *
     * @param canvasEditPhotoElement
     * @param isGifImage
     * @return
     */
    public static CanvasEditPhotoElement
    addPhotoElement(@NonNull CanvasEditStage canvasEditStage, CanvasEditLayout canvasEditLayout, CanvasEditPhotoElement canvasEditPhotoElement, boolean isGifImage) {
        if (canvasEditPhotoElement == null) {
            return null;
        }

        // GIF photos get custom data holding only the sticky flag.
        if (isGifImage) {
            EditElementCustomData<Object> customData = new EditElementCustomData<>();
            customData.setSticky(true);
            canvasEditPhotoElement.setCustomData(customData.toJson());
        }

        // Photos are sized and centred against the full visible area, with no bottom panel offset.
        adjustElementDimension(canvasEditLayout, canvasEditPhotoElement, 0);
        setElementCenter(canvasEditStage, canvasEditLayout, canvasEditPhotoElement);

        return canvasEditPhotoElement;
    }

    public static CanvasEditPhotoElement addPhotoElement(@NonNull CanvasEditStage canvasEditStage, CanvasEditLayout
            canvasEditLayout, Bitmap bitmap, boolean canHandleGestureEvent,
                                                         boolean isGifImage, long stickyTagId) {
        // Adds an in-memory bitmap directly, with no disk processing; canHandleGestureEvent is
        // passed on to the stage.
        CanvasEditPhotoElement canvasEditPhotoElement = canvasEditStage.addPhotoElement(bitmap,
                canHandleGestureEvent, null, true);
        if (canvasEditPhotoElement == null) {
            return null;
        }

        // GIF bitmaps get sticky custom data of type 1 carrying the sticky tag id; a
        // PhotoEffectInfo is assigned to a StickyInfo variable, so it is a kind of StickyInfo.
        if (isGifImage) {
            EditElementCustomData customData = new EditElementCustomData();
            EditElementCustomData.StickyInfo stickyInfo = new EditElementCustomData.PhotoEffectInfo();
            customData.setSticky(true);
            customData.setData(stickyInfo);
            customData.setCustomType(1);
            stickyInfo.setStickyTagId(stickyTagId);
            canvasEditPhotoElement.setCustomData(customData.toJson());
        }

        adjustElementDimension(canvasEditLayout, canvasEditPhotoElement, 0);
        setElementCenter(canvasEditStage, canvasEditLayout, canvasEditPhotoElement);

        return canvasEditPhotoElement;
    }

    /**
     * Cleans the design's old temp images folder: every entry whose name matches the file name of
     * an image the stage still lists is kept, and every other entry is deleted.
     */
    public static void deleteUnUseImageFile(long designId, long versionId, CanvasEditStage canvasEditStage) {
        List<String> designLocalImageList = canvasEditStage.getDesignLocalImageList();
        // Collects the entries that are still referenced; the second loop skips these.
        List<File> deleteFiles = new ArrayList<>();
        // The word images is appended directly to the old temp design path, with no separator
        // added here.
        String imgPath = PathUtil.getOldTempDesignPath(designId, versionId) + "images";
        File file = new File(imgPath);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        // Each entry is compared with each referenced path by file name only, so the cost grows
        // with entries times references; a duplicate match adds the same file twice, which does
        // not change what is kept.
        for (File f : files) {
            for (String path : designLocalImageList) {
                File localImageFile = new File(path);
                if (f.getName().equals(localImageFile.getName())) {
                    deleteFiles.add(f);
                }
            }
        }

        for (File delFile : files) {
            if (!deleteFiles.contains(delFile)) {
                delFile.delete();
            }
        }
    }

    /**
     * Callback that reports whether a temporary design save succeeded and the path it was written
     * to.
     */
    public interface SaveTempDesignCompleteListener {
        void onSaveTempDesignComplete(boolean success, String savePath);
    }

    /**
     * 获取元素的VIP标志
     *
     * @param customData 自定义数据
     * @return 是否是VIP
     */
    public static int getVipFlagFromCustomData(String customData) {
        // Empty text, text that is not a JSON object, or a missing key all give 0; optInt also
        // returns 0 when is_vip cannot be read as a number.
        if (TextUtils.isEmpty(customData)) {
            return 0;
        }

        JSONObject jsonObject = null;
        int isVip = 0;
        try {
            jsonObject = new JSONObject(customData);
            isVip = jsonObject.optInt("is_vip", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isVip;
    }

    /**
     * 添加Vip标志
     *
     * @param customData 自定义数据
     * @return 自定义数据
     */
    public static String addVipFlagToCustomData(String customData, int isVip) {
        // Empty input yields a new one-key object such as {"is_vip": 1}; otherwise the key is set
        // or overwritten and the other keys are kept. Text that is not a JSON object gives the
        // empty string.
        String updateCustomData = "";
        if (TextUtils.isEmpty(customData)) {
            updateCustomData = String.format("{\"is_vip\": %d}", isVip);
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(customData);
                jsonObject.put("is_vip", isVip);
                updateCustomData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return updateCustomData;
    }

    /**
     * 设置画布背景的VIP标志
     *
     * @param canvasEditStage
     * @param isVip
     */
    public static void setBackgroundVipFlag(CanvasEditStage canvasEditStage, int isVip) {
        // Each link of the model chain is checked, so a stage without a loaded background is left
        // unchanged.
        if (canvasEditStage != null && canvasEditStage.getCanvasModel() != null
                && canvasEditStage.getCanvasModel().data != null
                && canvasEditStage.getCanvasModel().data.background != null) {
            canvasEditStage.getCanvasModel().data.background.customData =
                    addVipFlagToCustomData(canvasEditStage.getCanvasModel().data.background.customData, isVip);
            // A non-zero flag shows the shared background watermark on the stage's top views; zero
            // removes that same view.
            if (isVip != 0) {
                canvasEditStage.addCustomTopView(getBgWatermarkView());
            } else {
                canvasEditStage.removeCustomTopView(getBgWatermarkView());
            }
        }
    }

    /**
     * 获取作品用途
     *
     * @param customData
     * @return
     */
    public static int getPurposeFromCustomData(String customData) {
        // Same rules as the VIP getter: empty, unparsable or missing canvas_purpose gives 0.
        if (TextUtils.isEmpty(customData)) {
            return 0;
        }

        JSONObject jsonObject = null;
        int canvasPurpose = 0;
        try {
            jsonObject = new JSONObject(customData);
            canvasPurpose = jsonObject.optInt("canvas_purpose", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return canvasPurpose;
    }

    /**
     * 添加作品用途
     *
     * @param customData
     * @param purpose
     * @return
     */
    public static String addPurposeToCustomData(String customData, int purpose) {
        // Empty input yields {"canvas_purpose": n}; otherwise the key is set in the parsed object,
        // and unparsable text gives the empty string.
        String updateCustomData = "";
        if (TextUtils.isEmpty(customData)) {
            updateCustomData = String.format("{\"canvas_purpose\": %d}", purpose);
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(customData);
                jsonObject.put("canvas_purpose", purpose);
                updateCustomData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return updateCustomData;
    }

    /**
     * 调整元素缩放，使其约占可视区域的一半
     *
     * @param canvasEditLayout
     * @param element
     */
    public static void adjustElementDimension(CanvasEditLayout canvasEditLayout, CanvasEditElement element,
                                              int scrollOffsetFromBottom) {
        // Scales the element so its on-screen size is at most half the visible width and half the
        // visible height, whichever limit is tighter; null arguments do nothing.
        if (canvasEditLayout == null || element == null) {
            return;
        }

        float screenWidth = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication());
        float screenHeight = ScreenUtil.getScreenHeightPx(BaseApplication.getDefaultApplication());
        float zoomFactor = canvasEditLayout.getZoomFactor();
        float contentScale = canvasEditLayout.getContentScale();
        // On-screen size is transform size times element scale times contentScale times zoom; a
        // zero or negative size leaves the element as it is, since the ratio below divides by it.
        float contentWidth = (element.getContentData()).transform.width * (element.getContentData()).transform.scaleX;
        contentWidth *= (contentScale * zoomFactor);
        float contentHeight = (element.getContentData()).transform.height * (element.getContentData()).transform.scaleY;
        contentHeight *= (contentScale * zoomFactor);
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        // 可视宽度不超过屏幕宽度
        float adaptiveScreenWidth = screenWidth;

        // Visible width is the scaled page width, capped at the screen width.
        if (canvasEditLayout.getContentWidth() * contentScale < adaptiveScreenWidth) {
            adaptiveScreenWidth = canvasEditLayout.getContentWidth() * contentScale;
        }


        // Visible height is the scaled page height, capped at the layout height.
        float adaptiveScreenHeight = canvasEditLayout.getContentHeight() * contentScale;
        if (adaptiveScreenHeight > canvasEditLayout.getHeight()) {
            adaptiveScreenHeight = canvasEditLayout.getHeight();
        }

        // With a bottom panel, the visible height becomes the screen height minus the title bar,
        // the status bar and the panel offset.
        if (scrollOffsetFromBottom > 0) {
            // 可视高度去掉状态栏、标题栏和底部偏移
            adaptiveScreenHeight = screenHeight - BaseApplication.getDefaultApplication().getResources().getDimensionPixelSize(R.dimen
                    .edit_title_bar_height) - QMUIStatusBarHelper.getStatusbarHeight(BaseApplication.getDefaultApplication()) - scrollOffsetFromBottom;
            float contentOffsetY = canvasEditLayout.getContentHeight() * contentScale;
            // Example: layout 1600 and scaled page 1440 leave 160 px of blank space, so 80 px is
            // subtracted.
            if (contentOffsetY <= canvasEditLayout.getHeight()) {
                // 内容未超出布局时需要减掉上下留白的一半
                adaptiveScreenHeight -= (canvasEditLayout.getHeight() - contentOffsetY) / 2;
            }
        }

        // If the panel leaves no height, the unscaled page height is used so the ratio stays
        // positive.
        if (adaptiveScreenHeight <= 0) {
            adaptiveScreenHeight = canvasEditLayout.getContentHeight();
        }

        // 需要缩小（或者放大）一半的倍数
        float ratio = Math.min((adaptiveScreenWidth / 2.0f) / contentWidth, (adaptiveScreenHeight / 2.0f) /
                contentHeight);
        // Example: visible 1080x1440 and an element of 400x200 on screen give min(540 / 400, 720 /
        // 200) = min(1.35, 3.6) = 1.35.
        element.setScale(ratio, ratio);
        // Type 3 elements are cast to text elements here; their font size is multiplied by the
        // same ratio, e.g. 40 becomes 54 at ratio 1.35.
        if (3 == element.getElementType()) {
            // 文本字号按相同比例缩放
            CanvasTextContent contentData = (CanvasTextContent) element.getContentData();
            float fontSize = ratio * contentData.textSize;
            ((CanvasEditTextElement) element).setTextSize(fontSize, true, false);
        }
    }

    /**
     * 获取抠图标志
     *
     * @param customData
     * @return
     */
    public static int getMattingFlagFromCustomData(String customData) {
        // Empty, unparsable or missing need_matting gives 0.
        if (TextUtils.isEmpty(customData)) {
            return 0;
        }

        JSONObject jsonObject = null;
        int needMatting = 0;
        try {
            jsonObject = new JSONObject(customData);
            needMatting = jsonObject.optInt("need_matting", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return needMatting;
    }

    /**
     * 添加抠图标志到自定义数据
     *
     * @param customData
     * @param needMatting
     * @return
     */
    public static String addMattingFlagToCustomData(String customData, int needMatting) {
        // Empty input yields {"need_matting": n}; otherwise the key is set in the parsed object,
        // and unparsable text gives the empty string.
        String updateCustomData = "";
        if (TextUtils.isEmpty(customData)) {
            updateCustomData = String.format("{\"need_matting\": %d}", needMatting);
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(customData);
                jsonObject.put("need_matting", needMatting);
                updateCustomData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return updateCustomData;
    }

    /**
     * 设置元素的VIP标志
     *
     * @param element
     * @param isVip
     */
    public static void setElementVipFlag(CanvasEditElement element, int isVip) {
        // Stores is_vip in the element's custom data, then shows or clears a watermark overlay on
        // the element; a null element or content does nothing.
        if (element == null) {
            return;
        }

        CanvasContent contentData = element.getContentData();
        if (contentData == null) {
            return;
        }

        element.setCustomData(addVipFlagToCustomData(contentData.customData, isVip));

        if (isVip != 0) {
            // Type 10 elements are cast to group content; a group in repeat mode gets the
            // bg_watermark drawable, and every other VIP element gets bg_watermark2.
            if (10 == element.getElementType()
                    && TextUtils.equals("repeat", ((CanvasGroupContent) contentData).mode)) {
                element.setCustomTopView(new VipWatermarkView(element.getEditView().getContext(), R.drawable.bg_watermark));
            } else {
                element.setCustomTopView(new VipWatermarkView(element.getEditView().getContext(), R.drawable.bg_watermark2));
            }
        } else {
            // A flag of 0 clears any overlay.
            element.setCustomTopView(null);
        }
    }

    /**
     * 按名称选中组成员
     *
     * @param groupElem
     * @param groupMemberName
     */
    public static void selectGroupMemberByName(CanvasEditElementGroup groupElem, String groupMemberName) {
        // Only the first member whose content name equals the given name is selected; no match
        // leaves the selection unchanged.
        if (groupElem == null || TextUtils.isEmpty(groupMemberName) || groupElem.getGroupMemberList() == null) {
            return;
        }

        List<CanvasEditElementGroup.GroupMemberInfo> groupMemberInfoList = groupElem.getGroupMemberList();
        for (CanvasEditElementGroup.GroupMemberInfo memberInfo : groupMemberInfoList) {
            if (TextUtils.equals(memberInfo.memberElem.getContentData().name, groupMemberName)) {
                groupElem.setGroupMemberSelected(memberInfo);
                break;
            }
        }
    }

    /**
     * 获取背景的水印
     *
     * @return
     */
    public static View getBgWatermarkView() {
        // Created once with the application context, so the same view can be added to any stage.
        if (mBgWatermarkView == null) {
            mBgWatermarkView = new VipWatermarkView(BaseApplication.getDefaultApplication(), R.drawable.bg_watermark);
        }
        return mBgWatermarkView;
    }

    /**
     * 设置主图替换
     *
     * @param photoElement
     * @param photoPath
     */
    public static void setPhotoElementPath(CanvasEditPhotoElement photoElement, String photoPath) {
        // The photo is replaced only when the new path points to an existing file; otherwise the
        // element keeps its current image.
        if (photoElement != null) {
            if (!TextUtils.isEmpty(photoPath) && FileUtil.isFileExist(photoPath)) {
                // Same cache handling as addPhotoElement: the processed copy is deleted right
                // after setPhotoPath, so that call must have finished reading it.
                String cacheImagePath = EditStageHelper.checkAndCompressImageForDesign(photoPath);
                if (!TextUtils.isEmpty(cacheImagePath)) {
                    photoElement.setPhotoPath(cacheImagePath);
                    FileUtil.deleteDirOrFile(cacheImagePath);
                } else {
                    photoElement.setPhotoPath(photoPath);
                }
            }
        }
    }


    /**
     * Stores need_matting in the element's custom data; the other keys are kept.
     */
    public static void setPhotoElementMattingFlag(CanvasEditPhotoElement element, int matting) {
        if (element == null) {
            return;
        }

        CanvasContent contentData = element.getContentData();
        if (contentData == null) {
            return;
        }

        element.setCustomData(EditStageHelper.addMattingFlagToCustomData(contentData.customData, matting));
    }

    /**
     * Moves the edit layout up when a bottom popup would cover the selected element, and restores
     * it afterwards. setSelectedElement must be called first, or the adapt methods do nothing.
     */
    public static class ScrollLayoutAdapter {
        /**
         * These references are set by setSelectedElement and read inside a posted runnable, so
         * they reflect the selection when the runnable runs, not when it was posted.
         */
        private CanvasEditElement selectedElement;
        private CanvasEditElementGroup canvasEditElementGroup;
        // 需要操作的编辑布局
        private CanvasEditLayout canvasEditLayout;
        private CanvasEditStage canvasEditStage;

        /**
         * 计算需要滑动多少距离使元素完全显示
         *
         * @param element
         * @return
         */
        private int getShowAllOffset(CanvasEditElement element) {
            // Returns how far the element's full bound height exceeds the visible part of its
            // view, e.g. bound 500 and visible 320 give 180; a negative value means it is fully
            // shown.
            if (element == null) {
                return 0;
            }

            View editView = element.getEditView();
            // 获取可视区域的矩形
            Rect rect = new Rect();
            editView.getLocalVisibleRect(rect);
            int visibleTop = rect.height();
            int eleTop = (int) (AlignmentLineManager.getBound(element.getEditView())).height();
            return eleTop - visibleTop;
        }


        /**
         * 恢复滚动条
         *
         * @param element
         */
        public void restoreScrollLayout(CanvasEditElement element) {
            // Puts the layout back to height 0, constrained below the title bar with a 60dp bottom
            // margin, undoing the fixed height and margin set while adapting.
            if (canvasEditLayout != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasEditLayout.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.topToBottom = R.id.editTitleBar;
                layoutParams.bottomMargin = ScreenUtil.dp2px(60);
                canvasEditLayout.setLayoutParams(layoutParams);
            }
        }


        /**
         * 当框高度变化之后，滚动条自适应
         */
        public void scrollLayoutAdaptPopupWindow() {
            if (selectedElement == null || canvasEditLayout == null) {
                return;
            }

            // Popup height depends on the element type: 276dp for photos, 286dp for text, and 0
            // for anything else.
            int popupHeight = 0;
            if (selectedElement instanceof CanvasEditPhotoElement) {
                popupHeight = ScreenUtil.dp2px(276);
            } else if (selectedElement instanceof CanvasEditTextElement) {
                popupHeight = ScreenUtil.dp2px(286);
            }

            int screenWidthPx = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication());
            // 屏幕宽于375dp时按比例放大弹窗高度
            if (screenWidthPx > ScreenUtil.dp2px(375)) {
                // Scaled by screen width over 375dp, e.g. 1440 px against 1125 px (375dp at
                // density 3) turns 828 px into 1059.
                popupHeight = (int) (screenWidthPx * 1.0f / ScreenUtil.dp2px(375) * popupHeight);
            }
            scrollLayoutAdaptPopupWindow(popupHeight);
        }

        /**
         * 当框高度变化之后，滚动条自适应
         *
         * @param popupHeight
         */
        public void scrollLayoutAdaptPopupWindow(int popupHeight) {
            // An offset of 0 makes the bottom edge come from the window's visible frame.
            scrollLayoutAdaptPopupWindow(popupHeight, 0);
        }

        /**
         * 当框高度变化之后，滚动条自适应
         *
         * @param popupHeight 需要适应的高度
         * @param offset      额外的底部偏移，为0时按窗口可见区域的高度计算
         */
        public void scrollLayoutAdaptPopupWindow(int popupHeight, int offset) {
            if (selectedElement == null) {
                return;
            }

            // Deferred with post so layout sizes are current; the selection is re-read inside
            // because it may have changed or been cleared in the meantime.
            if (canvasEditLayout != null) {
                // 布局完成后再计算元素位置
                canvasEditLayout.post(() -> {
                    CanvasEditElement element = selectedElement;
                    if (element == null) {
                        return;
                    }

                    CanvasEditView editView = null;
                    // When a group is set, the group's view is used for position and height
                    // instead of the member's.
                    if (canvasEditElementGroup != null) {
                        editView = canvasEditElementGroup.getEditView();
                    } else {
                        editView = element.getEditView();
                    }

                    float contentScale = canvasEditLayout.getContentScale();

                    float scrollY = editView.getContentPosY();
                    // 内容超出布局时的滚动偏移
                    float offsetY = 0;
                    // Same content-space correction as setElementCenter when the scaled page is
                    // taller than the layout.
                    if (canvasEditLayout.getContentHeight() * contentScale > canvasEditLayout.getHeight()) {
                        offsetY = (canvasEditLayout.getContentHeight() * (contentScale - 1) / 2 - canvasEditLayout
                                .getContentPositionY()) / contentScale;
                    }

                    // 底部padding
                    float bottomOffset = 0;
                    // Half of the blank space around a page that fits, which pushes the page down
                    // from the layout top.
                    if (canvasEditLayout.getHeight() - canvasEditLayout.getContentHeight() * contentScale > 0) {
                        bottomOffset = (canvasEditLayout.getHeight() - canvasEditLayout.getContentHeight() * contentScale) / 2.0f;
                    }

                    // 获取元素的高度，需要加上AUX的底部高度
                    float elemHeight = editView.getContentHeight() * contentScale;
                    // The fourth aux padding entry is added to the height, so the space kept clear
                    // extends below the content.
                    float[] aux = editView.getContentAuxPadding();
                    if (aux != null && aux.length == 4) {
                        elemHeight += editView.getContentAuxPadding()[3];
                    }

                    // The element's top in screen pixels is status bar + title bar + page gap +
                    // its scaled y within the visible page.
                    float editTitleBarHeight = BaseApplication.getDefaultApplication().getResources().getDimension(R.dimen
                            .edit_title_bar_height);
                    // 元素顶部在屏幕中的位置
                    float showriectHeight = QMUIStatusBarHelper.getStatusbarHeight(BaseApplication.getDefaultApplication()) + editTitleBarHeight + bottomOffset + (scrollY - offsetY) * contentScale;
                    int physicalHeight = ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication());
                    Activity activity = (Activity) canvasEditLayout.getContext();

                    Rect rect = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int barHeight = physicalHeight;
                    // With offset 0 and a non-empty visible frame, the bottom is the status bar
                    // height plus the visible frame height; otherwise the raw screen height is
                    // used.
                    if (!rect.isEmpty() && offset == 0) {
                        barHeight = QMUIStatusBarHelper.getStatusbarHeight(BaseApplication.getDefaultApplication()) + rect.height();
                    }

                    // 元素底部超出弹窗顶部的距离
                    float lastScrollOffsetY = showriectHeight + elemHeight + offset - (barHeight - popupHeight);

                    // 小于0表示无需滚动，最多滚动popupHeight + offset
                    if (lastScrollOffsetY < 0) {
                        return;
                    }

                    // Example: top 1202, element height 230, offset 0, bottom 2272, popup 828 give
                    // 1432 - 1444 = -12, which returned above; a top of 1302 gives 88, plus 30dp
                    // (90 px at density 3) = 178, then capped at popupHeight + offset.
                    lastScrollOffsetY += ScreenUtil.dp2px(30);


                    if (lastScrollOffsetY > popupHeight + offset) {
                        lastScrollOffsetY = popupHeight + offset;
                    }

                    if (lastScrollOffsetY > 0) {
                        // Fixing the height at its current value and releasing the top constraint
                        // lets the bottom margin lift the whole layout by that many pixels instead
                        // of shrinking it.
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasEditLayout.getLayoutParams();
                        layoutParams.height = canvasEditLayout.getHeight();
                        layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.bottomMargin = (int) lastScrollOffsetY;
                        canvasEditLayout.setLayoutParams(layoutParams);
                    }
                });
            }
        }


        /**
         * 设置当前选中元素
         * @param canvasEditStage
         * @param canvasEditElement
         * @param canvasEditElementGroup
         */
        public void setSelectedElement(CanvasEditStage canvasEditStage, CanvasEditElement canvasEditElement,
                                       CanvasEditElementGroup canvasEditElementGroup,
                                       CanvasEditLayout canvasEditLayout) {
            // Only stores references; nothing is measured or moved here.
            selectedElement = canvasEditElement;
            this.canvasEditElementGroup = canvasEditElementGroup;
            this.canvasEditLayout = canvasEditLayout;
            this.canvasEditStage = canvasEditStage;
        }

        /**
         * Same reset as the element overload.
         */
        public void restoreScrollLayout() {
            restoreScrollLayout(null);
        }
    }


    /**
     * 压缩目录下的设计图片
     */
    private static void compressDesignImage(String dirPath) {
        // Compresses each entry of the directory in place, with the same path as source and
        // target; a missing path or a plain file does nothing.
        File file = new File(dirPath);
        if (!file.exists() || file.isFile()) {
            return;
        }

        for (File f : file.listFiles()) {
            ImageUtil.compressUploadDesignImage(f.getPath(), f.getPath());
        }
    }
}
