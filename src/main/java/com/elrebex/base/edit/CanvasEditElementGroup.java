/*
 * Keeps a set of canvas elements as one group that moves, scales and rotates together, and copies
 * every change of the group transform into each member's content transform. setContentData builds
 * the member elements and measures their boxes against the group in updateMemberInfoFromContents.
 * renderEditView then moves each member's content view out of its own edit view into one
 * FrameLayout and places it with placeMemberView. Handle drags reach the OnViewTransformListener
 * callbacks, which change the group transform and call updateMemberContents; onViewTransformStart
 * and onViewTransformEnd wrap a drag so that it yields one undo record. In "repeat" mode the
 * FrameLayout is laid out off screen and RepeatView draws it as tiles across the page.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditTransformRecord;
import com.elrebex.base.edit.view.CanvasBaseEffectView;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Elements moved, scaled and rotated as one. Member contents keep their transforms in canvas
 * units, and the group's own transform is the box around them (scale 1, no rotation when the group
 * is built). Each member is also kept relative to that box (GroupMemberInfo, group scale 1 and no
 * rotation), so a change of the group transform can be passed on to every member. In "repeat"
 * mode the members are tiled over the whole page instead (a watermark).
 */
public class CanvasEditElementGroup extends CanvasEditElement implements CanvasEditView.OnViewTransformListener, CanvasEditView.OnViewFunctionListener {

    /**
     * A member and its box inside the group, in canvas units at group scale 1: position from the
     * group's top-left, shown size, rotation and opacity.
     */
    public static class GroupMemberInfo {
        public CanvasEditElement memberElem;
        /**
         * Position and size are divided by the group scale, so multiplying them by
         * transform.scaleX or scaleY and by the zoom gives view pixels.
         */
        public float memberPosX;
        public float memberPosY;
        public float memberWidth;
        public float memberHeight;
        /**
         * Relative to the group: the member content's rotate minus the group's rotate.
         */
        public float memberRotate;
        /**
         * Multiplied by the group's opacity whenever a view alpha is set; it stays 1 until
         * updateMemberInfoFromContents copies the content's opacity.
         */
        public float memberOpacity = 1.0f;
    }

    /**
     * List order is drawing order: views are added to the frame in this order and hit tests walk
     * it from the end, so the last entry is topmost.
     */
    private final List<GroupMemberInfo> mMemberInfoList = new ArrayList<>();
    /**
     * Holds the members' content views; in repeat mode it is never the edit view's content and is
     * only drawn by RepeatView.
     */
    private FrameLayout mGroupView;
    private RepeatView mRepeatView;
    /**
     * Snapshot of the group transform taken when a drag begins, compared at the end to decide
     * whether an undo record is needed.
     */
    private CanvasTransform mPreTransform = null;

    public CanvasEditElementGroup(Context context, CanvasEditStage editStage) {
        super(context, editStage, TYPE_ELEMENT_GROUP);
        mGroupView = new FrameLayout(context);
        mGroupView.setClipChildren(false);

        // Four 68-pixel corner scale handles and a 90-pixel rotate handle at the bottom centre
        // with offset {0, -90}; renderEditView disables all of them in repeat mode.
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.LEFT | Gravity.TOP, null, CanvasEditView.HT_SCALE_LEFT_TOP);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.LEFT | Gravity.BOTTOM, null, CanvasEditView.HT_SCALE_LEFT_BOTTOM);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.RIGHT | Gravity.TOP, null, CanvasEditView.HT_SCALE_RIGHT_TOP);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.RIGHT | Gravity.BOTTOM, null, CanvasEditView.HT_SCALE_RIGHT_BOTTOM);
        mEditView.addAuxiliaryInfo(90, 90, R.drawable.edit_rotate, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, new int[]{0, -90}, CanvasEditView.HT_ROTATE);
        // The group handles its own transform and click callbacks, so handle drags end up in the
        // onView*Changed methods below.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);
    }

    public CanvasEditStage getEditStage() {
        return mEditStage;
    }

    public List<GroupMemberInfo> getGroupMemberList() {
        return mMemberInfoList;
    }

    /**
     * The top member's z-order: layer moves number the members, not the group, and the group
     * stands where its top member does.
     */
    @Override
    public int getZOrder() {
        // With no members this stays the element's own z-order; otherwise it is the largest member
        // value, e.g. members at 3, 7 and 5 give 7.
        int zOrder = super.getZOrder();
        for (int i = 0; i < mMemberInfoList.size(); i++) {
            int memberZOrder = mMemberInfoList.get(i).memberElem.getZOrder();
            zOrder = i == 0 ? memberZOrder : Math.max(zOrder, memberZOrder);
        }
        return zOrder;
    }

    /**
     * Builds an element for every member content. A group without a transform gets the box
     * around its members.
     */
    @Override
    public void setContentData(CanvasContent contentData) {
        super.setContentData(contentData);
        // Member infos are rebuilt from scratch on each call.
        mMemberInfoList.clear();
        CanvasGroupContent groupContent = (CanvasGroupContent) contentData;
        for (CanvasContent memberContent : groupContent.members) {
            CanvasEditElement memberElem = CanvasEditElement.constructEditElement(mContext, mEditStage, memberContent);
            // A member content with no transform, or one for which constructEditElement returns
            // null, stays in groupContent.members but gets no element and no info.
            if (memberElem != null && memberContent.transform != null) {
                addMemberElement(memberElem);
            }
        }
        // A missing box, or one with a width or height of 0 or less, is replaced by the members'
        // bound, which has scale 1 and no rotation.
        if (groupContent.transform == null || groupContent.transform.width <= 0 || groupContent.transform.height <= 0) {
            groupContent.transform = getMembersBound();
        }
        // Must run after the group transform is settled, because member boxes are measured from
        // it.
        updateMemberInfoFromContents();
    }

    /**
     * Fits the group box to its members again (scale 1, no rotation) once members were added,
     * removed or retyped; resetAndRenderGroupView then draws it.
     */
    public void fitGroupToMembers() {
        // The new box comes from the members' current content transforms, and the old scale and
        // rotation are dropped; resetAndRenderGroupView re-measures the members against it.
        mContentData.transform = getMembersBound();
    }

    /**
     * Draws the group anew at the stage's zoom. The box stays as placed, so a re-zoom keeps the
     * tiles' step; fitGroupToMembers refits it when the members change.
     */
    public void resetAndRenderGroupView() {
        if (mContentData == null) {
            return;
        }
        // Member boxes are recomputed from the member contents first, so direct edits to those
        // contents show up in this render.
        updateMemberInfoFromContents();
        renderEditView();
    }

    public void setGroupMode(String mode) {
        if (mContentData == null || TextUtils.isEmpty(mode)) {
            return;
        }
        ((CanvasGroupContent) mContentData).mode = mode;
        // Repeat mode without parameters gets half-size tiles, half a tile of spacing and no row
        // shift; setGroupRepeatParam already renders, hence the early return.
        if (TextUtils.equals("repeat", mode) && ((CanvasGroupContent) mContentData).repeatParam == null) {
            setGroupRepeatParam(0.5f, 0.5f, 0.0f);
            return;
        }
        renderEditView();
    }

    public void setGroupRepeatParam(float scale, float spacing, float crisscross) {
        if (mContentData == null) {
            return;
        }
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        // Created on first use; the three values then overwrite any earlier ones in place.
        if (groupContent.repeatParam == null) {
            groupContent.repeatParam = new CanvasGroupContent.CanvasRepeatParam();
        }
        groupContent.repeatParam.scale = scale;
        groupContent.repeatParam.spacing = spacing;
        groupContent.repeatParam.crisscross = crisscross;
        renderEditView();
    }

    /**
     * Adds a text member; the box is in canvas units from the group's top-left at group scale 1.
     */
    public GroupMemberInfo buildAndAddTextMemberInfo(String text, float textSize, String fontName, String typeface,
                                                     float left, float top, float width, float height, float rotate) {
        // The content's own transform starts at 0,0 with the given size; addMemberContent then
        // places it at left and top through updateGroupMemberInfo.
        CanvasTextContent textContent = new CanvasTextContent(text, textSize, "", "left", "horizontal", false, false, false, 0, 1);
        textContent.textFontName = fontName;
        textContent.textTypeface = typeface;
        textContent.transform = new CanvasTransform(0, 0, width, height);
        return addMemberContent(textContent, left, top, width, height, rotate);
    }

    /**
     * Adds a photo member from the bitmap, saved into the design's images folder.
     */
    public GroupMemberInfo buildAndAddPhotoMemberInfo(Bitmap bitmap, boolean isPng, float left, float top, float width, float height, float rotate) {
        if (bitmap == null || mEditStage == null) {
            return null;
        }
        // The content stores the relative uri, which is joined to the design root to write the
        // file; if saving fails, no member is added.
        String uri = CanvasEditStage.IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
        if (!ImageUtil.saveBitmapToPath(bitmap, mEditStage.getUserDesignRoot() + uri, isPng)) {
            return null;
        }
        CanvasPhotoContent photoContent = new CanvasPhotoContent(uri, bitmap.getWidth(), bitmap.getHeight());
        return addMemberContent(photoContent, left, top, width, height, rotate);
    }

    public void updateGroupMemberInfo(GroupMemberInfo memberInfo, float left, float top, float width, float height, float rotate) {
        if (memberInfo == null) {
            return;
        }
        // The values are group units at group scale 1; updateMemberContent turns them into canvas
        // units on the member's content. The member's view is not re-placed here.
        memberInfo.memberPosX = left;
        memberInfo.memberPosY = top;
        memberInfo.memberWidth = width;
        memberInfo.memberHeight = height;
        memberInfo.memberRotate = rotate;
        updateMemberContent(memberInfo);
    }

    public void setGroupMemberDimension(GroupMemberInfo memberInfo, float width, float height) {
        if (memberInfo == null) {
            return;
        }
        // Only the size changes; position and rotation are kept.
        updateGroupMemberInfo(memberInfo, memberInfo.memberPosX, memberInfo.memberPosY, width, height, memberInfo.memberRotate);
    }

    /**
     * A member's new size in view pixels (a text box fitting its text); the member keeps its place.
     */
    public void setGroupMemberDimension(CanvasEditElement memberElem, float width, float height) {
        for (GroupMemberInfo memberInfo : mMemberInfoList) {
            if (memberInfo.memberElem == memberElem) {
                CanvasTransform transform = mContentData.transform;
                float zoomFactor = mEditStage.getZoomFactor();
                // View pixels become group units by dividing by the zoom and the group scale, e.g.
                // 200 px at zoom 2 and scaleX 0.5 gives a width of 200.
                setGroupMemberDimension(memberInfo, width / zoomFactor / transform.scaleX, height / zoomFactor / transform.scaleY);
                // The member's own edit view takes the pixel size too; its content view is
                // re-placed only while it sits in the group frame.
                memberElem.getEditView().setContentDimension(width, height);
                View contentView = memberElem.getEditView().getContentView();
                if (contentView != null && contentView.getParent() == mGroupView) {
                    placeMemberView(memberInfo, contentView, mEditView.getContentPadding());
                }
                return;
            }
        }
    }

    public void removeGroupMember(CanvasEditElement memberElem) {
        for (GroupMemberInfo memberInfo : mMemberInfoList) {
            if (memberInfo.memberElem == memberElem) {
                // The return right after the removal keeps the loop from stepping over the changed
                // list. The group box is not refitted here.
                mMemberInfoList.remove(memberInfo);
                ((CanvasGroupContent) mContentData).members.remove(memberElem.getContentData());
                mGroupView.removeView(memberElem.getEditView().getContentView());
                return;
            }
        }
    }

    /**
     * Marks the member as chosen: its box is outlined inside the group's frame and the listener
     * hears of it.
     */
    public void setGroupMemberSelected(GroupMemberInfo memberInfo) {
        if (memberInfo == null || mContentData == null) {
            return;
        }
        float zoomFactor = mEditStage.getZoomFactor();
        float[] padding = mEditView.getContentPadding();
        CanvasTransform transform = mContentData.transform;
        // Group units become frame pixels: padding plus value times group scale times zoom, e.g.
        // memberPosX 10, scaleX 2, zoom 1.5 and padding 34 give a left of 64.
        float left = padding[0] + memberInfo.memberPosX * transform.scaleX * zoomFactor;
        float top = padding[1] + memberInfo.memberPosY * transform.scaleY * zoomFactor;
        float width = memberInfo.memberWidth * transform.scaleX * zoomFactor;
        float height = memberInfo.memberHeight * transform.scaleY * zoomFactor;
        // Corners in the order top-left, top-right, bottom-left, bottom-right, turned with the member.
        float[] points = new float[]{left, top, left + width, top, left, top + height, left + width, top + height};
        Matrix matrix = new Matrix();
        // The corners are turned about the member's centre, the same pivot View rotation uses by
        // default in placeMemberView.
        matrix.setRotate(memberInfo.memberRotate, left + width / 2.0f, top + height / 2.0f);
        matrix.mapPoints(points);
        List<PointF> bound = new ArrayList<>();
        for (int i = 0; i < points.length; i += 2) {
            bound.add(new PointF(points[i], points[i + 1]));
        }
        mEditView.setSelectedChildLocalBound(bound);
        // The parent is invalidated so that the new outline is drawn.
        if (mEditView.getParent() instanceof View) {
            ((View) mEditView.getParent()).invalidate();
        }
        if (mEditListener != null) {
            mEditListener.onEditGroupMemberSelected(this, memberInfo.memberElem.getElementType(), memberInfo.memberElem);
        }
    }

    @Override
    public void setOpacity(float opacity) {
        // A member's alpha is its own opacity times the group's, e.g. a 0.5 member in a 0.8 group
        // shows at 0.4.
        super.setOpacity(opacity);
        for (GroupMemberInfo memberInfo : mMemberInfoList) {
            View contentView = memberInfo.memberElem.getEditView().getContentView();
            if (contentView != null) {
                contentView.setAlpha(memberInfo.memberOpacity * getOpacity());
            }
        }
    }

    @Override
    public void renderEditView() {
        if (mContentData == null || mEditStage == null) {
            return;
        }
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        float zoomFactor = mEditStage.getZoomFactor();
        // Both views are emptied on every render, and the member views are added again below.
        mEditView.removeAllViews();
        mGroupView.removeAllViews();
        // The frame covers the handles' padding too, so members are placed from the view's corner.
        float[] auxPadding = mEditView.getContentAuxPadding();
        mEditView.updateContentExpandSize(auxPadding[0], auxPadding[1], auxPadding[2], auxPadding[3]);
        mEditView.setContentView(TextUtils.equals("repeat", groupContent.mode) ? getRepeatView() : mGroupView);

        if (TextUtils.equals("repeat", groupContent.mode)) {
            // The tiles cover the page, so the group takes the whole page and is not moved.
            mEditView.setContentPosition(0, 0);
            // Page size times zoom; the group transform itself is kept and still sets the tile
            // size.
            mEditView.setContentDimension(mEditStage.getStageWidth() * zoomFactor, mEditStage.getStageHeight() * zoomFactor);
            mEditView.setRotation(0);
        } else {
            CanvasTransform transform = groupContent.transform;
            mEditView.setContentPosition(transform.left * zoomFactor, transform.top * zoomFactor);
            mEditView.setContentDimension(transform.width * transform.scaleX * zoomFactor, transform.height * transform.scaleY * zoomFactor);
            mEditView.setRotation(transform.rotate);
        }
        mEditView.setAllAuxiliaryEnable(!TextUtils.equals("repeat", groupContent.mode));

        float[] padding = mEditView.getContentPadding();
        for (GroupMemberInfo memberInfo : mMemberInfoList) {
            CanvasEditElement memberElem = memberInfo.memberElem;
            // Each member first renders into its own edit view; its content view must then have a
            // ViewGroup parent so it can be moved into the frame.
            memberElem.renderEditView();
            View contentView = memberElem.getEditView().getContentView();
            if (contentView == null) {
                continue;
            }
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            mGroupView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            placeMemberView(memberInfo, contentView, padding);
        }
        if (mRepeatView != null && TextUtils.equals("repeat", groupContent.mode)) {
            // The frame is not on screen in this mode; it is laid out here and drawn by the tiles.
            int width = (int) (padding[0] + padding[2] + groupContent.transform.width * zoomFactor);
            int height = (int) (padding[1] + padding[3] + groupContent.transform.height * zoomFactor);
            mGroupView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            mGroupView.layout(0, 0, width, height);
            mRepeatView.invalidate();
        }
        // The custom top view is set again as the edit view's foreground on each render.
        if (mCustomTopView != null) {
            mEditView.setForegroundView(mCustomTopView);
        }
    }

    @Override
    public void setPosition(float left, float top) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }
        float zoomFactor = mEditStage.getZoomFactor();
        // The transform is updated through the same callback a drag uses, so the members follow
        // programmatic moves as well; then the view itself is moved.
        onViewPositionChanged(left * zoomFactor, top * zoomFactor);
        mEditView.setContentPosition(left * zoomFactor, top * zoomFactor);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }
        float zoomFactor = mEditStage.getZoomFactor();
        // The scale is turned into a view size; onViewDimensionChanged derives the scale back as
        // width / transform.width / zoom.
        float width = mContentData.transform.width * scaleX * zoomFactor;
        float height = mContentData.transform.height * scaleY * zoomFactor;
        onViewDimensionChanged(width, height);
        mEditView.setContentDimension(width, height);
    }

    @Override
    public void setRotation(float rotation) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }
        onViewRotateChanged(rotation);
        mEditView.setRotation(rotation);
    }

    @Override
    public void onViewTransformStart() {
        // Cloned so that the drag's in-place changes to the transform leave the snapshot
        // untouched.
        mPreTransform = mContentData.transform.clone();
    }

    @Override
    public void onViewTransformEnd() {
        // No record is made when there is no snapshot or when the drag ended where it began; the
        // end transform is cloned so later edits do not alter the record.
        if (mPreTransform != null && !mContentData.transform.equals(mPreTransform) && mEditStage != null) {
            mEditStage.appendEditRecord(new CanvasEditTransformRecord(mContext, this, mPreTransform, mContentData.transform.clone()));
        }
    }

    @Override
    public void onViewPositionChanged(float left, float top) {
        float zoomFactor = mEditStage.getZoomFactor();
        // View pixels back to canvas units; members follow through updateMemberContents.
        mContentData.transform.left = left / zoomFactor;
        mContentData.transform.top = top / zoomFactor;
        updateMemberContents();
    }

    @Override
    public void onViewDimensionChanged(float width, float height) {
        float zoomFactor = mEditStage.getZoomFactor();
        CanvasTransform transform = mContentData.transform;
        // A text's size is in canvas units beside its box, so the members' texts scale with the group.
        float preScaleX = transform.scaleX;
        // E.g. a 100-unit box dragged to 300 px at zoom 1.5 gives scaleX 2.
        transform.scaleX = width / transform.width / zoomFactor;
        transform.scaleY = height / transform.height / zoomFactor;
        float[] padding = mEditView.getContentPadding();
        for (GroupMemberInfo memberInfo : mMemberInfoList) {
            // Text members are scaled by the ratio of new to old scaleX, e.g. going from 1.0 to
            // 1.25 grows their text by 1.25.
            if (memberInfo.memberElem instanceof CanvasEditTextElement) {
                ((CanvasEditTextElement) memberInfo.memberElem).onTextSizeChanged(transform.scaleX / preScaleX);
            }
            View contentView = memberInfo.memberElem.getEditView().getContentView();
            // The member views follow the new size at once; their contents are updated below.
            memberInfo.memberElem.getEditView().setContentDimension(memberInfo.memberWidth * transform.scaleX * zoomFactor,
                    memberInfo.memberHeight * transform.scaleY * zoomFactor);
            if (contentView != null) {
                placeMemberView(memberInfo, contentView, padding);
            }
        }
        updateMemberContents();
    }

    @Override
    public void onViewRotateChanged(float rotate) {
        mContentData.transform.rotate = rotate;
        // Only rotate changes; updateMemberContent swings each member's centre around the group
        // centre.
        updateMemberContents();
    }

    @Override
    public void onViewClicked(float x, float y) {
        // Members can be picked only when memberSelectivity is set; otherwise a click does nothing
        // here.
        if (mContentData == null || !((CanvasGroupContent) mContentData).memberSelectivity) {
            return;
        }
        GroupMemberInfo memberInfo = getMemberByLocalPoint(x, y);
        if (memberInfo != null) {
            setGroupMemberSelected(memberInfo);
        }
    }

    @Override
    public void onViewDoubleClicked(float x, float y) {
        if (mEditListener == null) {
            return;
        }
        GroupMemberInfo memberInfo = getMemberByLocalPoint(x, y);
        // A double click on a pickable member goes to the member callback; a double click
        // elsewhere, or with selectivity off, counts for the whole group.
        if (memberInfo != null && ((CanvasGroupContent) mContentData).memberSelectivity) {
            mEditListener.onEditGroupMemberDoubleClicked(this, memberInfo.memberElem.getElementType(), memberInfo.memberElem);
        } else {
            mEditListener.onEditElementDoubleClicked(TYPE_ELEMENT_GROUP, this);
        }
    }

    @Override
    public void onViewSelected(boolean selected) {
        // Any member outline is cleared on every selection change, whether the group was selected
        // or deselected.
        mEditView.setSelectedChildLocalBound(null);
        if (selected && mEditListener != null) {
            mEditListener.onEditElementSelected(TYPE_ELEMENT_GROUP, this);
        }
    }

    /**
     * The member under a point of the group view (view pixels, padding included), topmost first.
     */
    private GroupMemberInfo getMemberByLocalPoint(float x, float y) {
        float zoomFactor = mEditStage.getZoomFactor();
        float[] padding = mEditView.getContentPadding();
        CanvasTransform transform = mContentData.transform;
        // The inverse of placeMemberView: pixels minus padding, divided by the zoom and the group
        // scale, give group units.
        float localX = (x - padding[0]) / zoomFactor / transform.scaleX;
        float localY = (y - padding[1]) / zoomFactor / transform.scaleY;
        // Walked from the end so that, where boxes overlap, the last-added and topmost member
        // wins.
        for (int i = mMemberInfoList.size() - 1; i >= 0; i--) {
            GroupMemberInfo memberInfo = mMemberInfoList.get(i);
            float[] point = new float[]{localX, localY};
            Matrix matrix = new Matrix();
            // The point is turned back by the member's rotation about its centre, so an unrotated
            // rectangle test also works for rotated members.
            matrix.setRotate(-memberInfo.memberRotate, memberInfo.memberPosX + memberInfo.memberWidth / 2.0f, memberInfo.memberPosY + memberInfo.memberHeight / 2.0f);
            matrix.mapPoints(point);
            if (new RectF(memberInfo.memberPosX, memberInfo.memberPosY, memberInfo.memberPosX + memberInfo.memberWidth,
                    memberInfo.memberPosY + memberInfo.memberHeight).contains(point[0], point[1])) {
                return memberInfo;
            }
        }
        return null;
    }

    /**
     * Sizes and places a member's view in the group frame; effect views are larger than their
     * content by the expand size on each side.
     */
    private void placeMemberView(GroupMemberInfo memberInfo, View contentView, float[] padding) {
        float zoomFactor = mEditStage.getZoomFactor();
        CanvasTransform transform = mContentData.transform;
        // Only effect views report an expand size, and the others use zeros. The order is left,
        // top, right, bottom, as the uses below show.
        float[] expandSize = contentView instanceof CanvasBaseEffectView ? ((CanvasBaseEffectView) contentView).getContentExpandSize() : null;
        if (expandSize == null) {
            expandSize = new float[4];
        }
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // E.g. 50 units times scaleX 2 times zoom 1.5 is 150 px, plus both side expand sizes; the
        // int cast truncates.
        params.width = (int) (memberInfo.memberWidth * transform.scaleX * zoomFactor + expandSize[0] + expandSize[2]);
        params.height = (int) (memberInfo.memberHeight * transform.scaleY * zoomFactor + expandSize[1] + expandSize[3]);
        contentView.setLayoutParams(params);
        // Shifted back by the expand size so that the content itself, not the effect margin, lands
        // on the member's position.
        contentView.setX(padding[0] + memberInfo.memberPosX * transform.scaleX * zoomFactor - expandSize[0]);
        contentView.setY(padding[1] + memberInfo.memberPosY * transform.scaleY * zoomFactor - expandSize[1]);
        contentView.setRotation(memberInfo.memberRotate);
        contentView.setAlpha(memberInfo.memberOpacity * getOpacity());
    }

    private GroupMemberInfo addMemberContent(CanvasContent memberContent, float left, float top, float width, float height, float rotate) {
        if (mContentData == null) {
            return null;
        }
        CanvasEditElement memberElem = CanvasEditElement.constructEditElement(mContext, mEditStage, memberContent);
        if (memberElem == null) {
            return null;
        }
        ((CanvasGroupContent) mContentData).members.add(memberContent);
        GroupMemberInfo memberInfo = addMemberElement(memberElem);
        updateGroupMemberInfo(memberInfo, left, top, width, height, rotate);
        return memberInfo;
    }

    private GroupMemberInfo addMemberElement(CanvasEditElement memberElem) {
        // Links the member to this group and marks its edit view as grouped.
        memberElem.setParentGroup(this);
        memberElem.getEditView().setHasGroup(true);
        GroupMemberInfo memberInfo = new GroupMemberInfo();
        memberInfo.memberElem = memberElem;
        mMemberInfoList.add(memberInfo);
        return memberInfo;
    }

    /**
     * The box around the members' contents in canvas units, unrotated.
     */
    private CanvasTransform getMembersBound() {
        RectF bound = null;
        for (GroupMemberInfo memberInfo : mMemberInfoList) {
            RectF rect = memberInfo.memberElem.getContentData().transform.getBoundRect();
            // The first member's rect is the starting box and is widened in place by the later
            // members.
            if (bound == null) {
                bound = rect;
            } else {
                // RectF.union skips empty boxes; a member may be a line of no height.
                bound.set(Math.min(bound.left, rect.left), Math.min(bound.top, rect.top), Math.max(bound.right, rect.right), Math.max(bound.bottom, rect.bottom));
            }
        }
        // With no members the bound is a 1×1 box at the origin.
        if (bound == null) {
            bound = new RectF(0, 0, 1, 1);
        }
        // Width and height are at least 1, so the later divisions by the box size never divide by
        // zero for a flat group.
        return new CanvasTransform(bound.left, bound.top, Math.max(bound.width(), 1), Math.max(bound.height(), 1));
    }

    /**
     * Works out each member's box in the group from its content and the group transform.
     */
    private void updateMemberInfoFromContents() {
        CanvasTransform transform = mContentData.transform;
        // The group centre in canvas units, the pivot of the group's rotation.
        float centerX = transform.left + transform.width * transform.scaleX / 2.0f;
        float centerY = transform.top + transform.height * transform.scaleY / 2.0f;
        for (GroupMemberInfo memberInfo : mMemberInfoList) {
            CanvasContent memberContent = memberInfo.memberElem.getContentData();
            CanvasTransform memberTransform = memberContent.transform;
            float width = memberTransform.width * memberTransform.scaleX;
            float height = memberTransform.height * memberTransform.scaleY;
            // Undoing the group's rotation about the group centre moves the member centre to where
            // it sits in the unrotated box.
            float[] center = new float[]{memberTransform.left + width / 2.0f, memberTransform.top + height / 2.0f};
            Matrix matrix = new Matrix();
            matrix.setRotate(-transform.rotate, centerX, centerY);
            matrix.mapPoints(center);
            // Dividing by the group scale stores the box at scale 1, e.g. a member 120 units wide
            // in a group with scaleX 2 gets memberWidth 60.
            memberInfo.memberWidth = width / transform.scaleX;
            memberInfo.memberHeight = height / transform.scaleY;
            // Top-left is the unrotated centre minus half the scaled size, taken from the group's
            // left or top and divided by the scale.
            memberInfo.memberPosX = (center[0] - width / 2.0f - transform.left) / transform.scaleX;
            memberInfo.memberPosY = (center[1] - height / 2.0f - transform.top) / transform.scaleY;
            memberInfo.memberRotate = memberTransform.rotate - transform.rotate;
            memberInfo.memberOpacity = memberContent.opacity;
        }
    }

    /**
     * Runs after every change to the group transform; in repeat mode the tiles are redrawn too.
     */
    private void updateMemberContents() {
        for (GroupMemberInfo memberInfo : mMemberInfoList) {
            updateMemberContent(memberInfo);
        }
        if (mRepeatView != null) {
            mRepeatView.invalidate();
        }
    }

    /**
     * Puts the member's box, turned and scaled with the group, into its content in canvas units.
     */
    private void updateMemberContent(GroupMemberInfo memberInfo) {
        CanvasTransform transform = mContentData.transform;
        CanvasTransform memberTransform = memberInfo.memberElem.getContentData().transform;
        float width = memberInfo.memberWidth * transform.scaleX;
        float height = memberInfo.memberHeight * transform.scaleY;
        // The reverse of updateMemberInfoFromContents: the member centre is scaled into the group
        // box, then turned by the group rotation about the group centre.
        float[] center = new float[]{transform.left + memberInfo.memberPosX * transform.scaleX + width / 2.0f,
                transform.top + memberInfo.memberPosY * transform.scaleY + height / 2.0f};
        Matrix matrix = new Matrix();
        matrix.setRotate(transform.rotate, transform.left + transform.width * transform.scaleX / 2.0f, transform.top + transform.height * transform.scaleY / 2.0f);
        matrix.mapPoints(center);
        // A content with a positive size keeps that size and takes the new size as its scale; a
        // content without one gets the size directly, and its scale is left unchanged.
        if (memberTransform.width > 0 && memberTransform.height > 0) {
            memberTransform.scaleX = width / memberTransform.width;
            memberTransform.scaleY = height / memberTransform.height;
        } else {
            memberTransform.width = width;
            memberTransform.height = height;
        }
        // Left and top stay unrotated around the turned centre; the turn is kept in rotate, which
        // adds the group's rotate back.
        memberTransform.left = center[0] - width / 2.0f;
        memberTransform.top = center[1] - height / 2.0f;
        memberTransform.rotate = memberInfo.memberRotate + transform.rotate;
    }

    private RepeatView getRepeatView() {
        // Created once and reused across renders.
        if (mRepeatView == null) {
            mRepeatView = new RepeatView(mContext);
        }
        return mRepeatView;
    }

    /**
     * Draws the members' frame over and over across the page: each tile is the members' box times
     * repeatParam.scale, tiles are spacing times their size apart, every other row is shifted by
     * crisscross times the tile width, and the whole pattern is turned by the group's rotate.
     */
    private class RepeatView extends View {
        RepeatView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Sized to the edit view's content size, which renderEditView sets to the page size in
            // repeat mode.
            setMeasuredDimension((int) mEditView.getContentWidth(), (int) mEditView.getContentHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
            CanvasGroupContent.CanvasRepeatParam param = groupContent.repeatParam;
            // Nothing is drawn before repeat parameters exist or before renderEditView has
            // measured the frame.
            if (param == null || mGroupView.getMeasuredWidth() <= 0) {
                return;
            }
            float zoomFactor = mEditStage.getZoomFactor();
            float[] padding = mEditView.getContentPadding();
            // E.g. a 200×100 box at scale 1, zoom 2 and param.scale 0.5 gives 200×100 px tiles,
            // and spacing 0.5 makes steps of 300 and 150.
            float tileWidth = groupContent.transform.width * groupContent.transform.scaleX * zoomFactor * param.scale;
            float tileHeight = groupContent.transform.height * groupContent.transform.scaleY * zoomFactor * param.scale;
            // Tiles of one pixel or less are not drawn.
            if (tileWidth <= 1 || tileHeight <= 1) {
                return;
            }
            float stepX = tileWidth * (1 + param.spacing);
            float stepY = tileHeight * (1 + param.spacing);
            float width = getWidth();
            float height = getHeight();
            // Both loops run a diagonal's length past the view on each side, so the rotated
            // pattern still covers the corners.
            float diagonal = (float) Math.hypot(width, height);
            canvas.save();
            canvas.rotate(groupContent.rotate, width / 2.0f, height / 2.0f);
            int row = 0;
            for (float y = -diagonal; y < diagonal + height; y += stepY, row++) {
                // Odd rows shift right by crisscross times the tile width, e.g. crisscross 0.5
                // gives a brick layout.
                float offsetX = (row % 2) * tileWidth * param.crisscross;
                for (float x = -diagonal + offsetX; x < diagonal + width; x += stepX) {
                    canvas.save();
                    canvas.translate(x, y);
                    // The frame is drawn at full size and scaled down for each tile; translating
                    // by minus the padding puts the members' box, not the handle padding, at the
                    // tile origin.
                    canvas.scale(param.scale, param.scale);
                    canvas.translate(-padding[0], -padding[1]);
                    mGroupView.draw(canvas);
                    canvas.restore();
                }
            }
            canvas.restore();
        }
    }
}
