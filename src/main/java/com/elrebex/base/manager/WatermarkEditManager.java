/*
 * Keeps one editing session over a watermark group element, sorting its members by name into
 * numbered content rows (a text member plus an optional icon), decorative images and everything
 * else. setCurrentWatermarkElement must be called first: it builds the row list in mark order and
 * renames members so each row's mark equals its list index. Until then, the other methods return
 * early or give empty or zero results. Adding or removing a row measures the first two rows to get
 * a row pitch of 1.5 times the reference row height. It then moves and renames every later row,
 * stretches nine-patch images by one pitch, and refits and re-renders the group. The other setters
 * pass font, colour, opacity and tiling settings to the group or its members, and text and colour
 * edits re-render only in repeat mode.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Between setCurrentWatermarkElement and later calls, both lists hold the GroupMemberInfo objects
 * returned by the group's member list, so edits made through them act on the group's own members.
 */
public class WatermarkEditManager
{
    /**
     * Row member names are rebuilt from these formats with the row's mark in place of %d, so the
     * text of row 2 becomes wmk.text_2; addGroupMemberInfo later reads that number back from after
     * the underscore.
     */
    public final String WATERMARK_ICON_NAME_FORMAT = "wmk.icon_%d";
    public final String WATERMARK_TEXT_NAME_FORMAT = "wmk.text_%d";

    /**
     * Names are sorted by prefix alone: wmk.text and wmk.icon members form content rows, wmk.image
     * members go to the image list, and any other or empty name goes into neither list.
     */
    public static final String WATERMARK_TEXT_NAME_PREFIX = "wmk.text";
    public static final String WATERMARK_ICON_NAME_PREFIX = "wmk.icon";
    public static final String WATERMARK_IMAGE_NAME_PREFIX = "wmk.image";

    /**
     * Created lazily by getInstance; because the constructor is public, other instances with
     * separate state can also exist.
     */
    private static WatermarkEditManager mInstance = null;

    /**
     * The group being edited. It stays null until setCurrentWatermarkElement gets a non-null
     * element, and every setter returns early while it is null.
     */
    private CanvasEditElementGroup mCurrentWatermarkElem;
    //水印Text和贴图信息存放列表
    private List<WatermarkContentEntry> mContentEntryList;

    //水印图片信息列表
    private List<CanvasEditElementGroup.GroupMemberInfo> mImageEntryList;

    //水印可修改内容的数量范围
    private int mContentMinNum;
    /**
     * For both bounds, 0 means not yet loaded: getContentMinMaxNum rereads the group's customData
     * whenever either bound is 0, and setCurrentWatermarkElement resets both so a new element is
     * read afresh.
     */
    private int mContentMaxNum;

    /**
     * Both lists start empty rather than null, so the list methods work before any element is set.
     */
    public WatermarkEditManager()
    {
        mCurrentWatermarkElem = null;
        mContentEntryList = null;
        mImageEntryList = null;
        mContentMinNum = 0;
        mContentMaxNum = 0;

        mContentEntryList = new ArrayList<>();
        mImageEntryList = new ArrayList<>();
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops a second instance when two threads both pass the outer test.
     */
    public static WatermarkEditManager getInstance()
    {
        if(null == mInstance)
        {
            synchronized (WatermarkEditManager.class)
            {
                if(null == mInstance)
                {
                    mInstance = new WatermarkEditManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A null element is ignored and the previous session stays. Otherwise all parsed state is
     * cleared before the new group's members are read.
     */
    public void setCurrentWatermarkElement(CanvasEditElementGroup element)
    {
        if(null == element)
        {
            return;
        }

        mCurrentWatermarkElem = element;
        mContentEntryList.clear();
        mImageEntryList.clear();
        mContentMinNum = 0;
        mContentMaxNum = 0;
        //分析水印结构解析出文字贴图列表
        List<CanvasEditElementGroup.GroupMemberInfo> memberInfoList = mCurrentWatermarkElem.getGroupMemberList();
        // Members are visited in group order, so rows can turn up out of mark order, and a row's
        // icon can come before or after its text; addGroupMemberInfo pairs them by mark.
        for(CanvasEditElementGroup.GroupMemberInfo memberInfo : memberInfoList)
        {
            String name = memberInfo.memberElem.getContentData().name;
            if(TextUtils.isEmpty(name))
            {
                continue;
            }

            if(name.startsWith(WATERMARK_TEXT_NAME_PREFIX) || name.startsWith(WATERMARK_ICON_NAME_PREFIX))
            {
                addGroupMemberInfo(memberInfo);
            }
            else if(name.startsWith(WATERMARK_IMAGE_NAME_PREFIX))
            {
                mImageEntryList.add(memberInfo);
            }
        }

        //根据PIN排序, 顺序为升序
        Collections.sort(mContentEntryList, new Comparator<WatermarkContentEntry>()
        {
            // Ascending by the parsed mark. Marks may have gaps: rows named _1, _4 and _7 simply
            // sort in that order.
            @Override
            public int compare(WatermarkContentEntry o1, WatermarkContentEntry o2)
            {
                return o1.mark - o2.mark;
            }
        });

        //根据排序重新设置每个元素的Pin值和命名
        for(int i = 0; i < mContentEntryList.size(); i++)
        {
            // Marks are compacted to the list index and the members are renamed to match, so _1,
            // _4, _7 become _0, _1, _2. The add and remove paths depend on index and mark being
            // equal.
            WatermarkContentEntry entry = mContentEntryList.get(i);
            entry.mark = i;
            if(null != entry.textInfo && null != entry.textInfo.memberElem)
            {
                entry.textInfo.memberElem.setName(String.format(WATERMARK_TEXT_NAME_FORMAT, i));
            }
            if(null != entry.photoInfo && null != entry.photoInfo.memberElem)
            {
                entry.photoInfo.memberElem.setName(String.format(WATERMARK_ICON_NAME_FORMAT, i));
            }
        }
    }

    public CanvasEditElementGroup getEditElement()
    {
        return mCurrentWatermarkElem;
    }

    /**
     * Returns a new {min, max} array on each call. If either cached value is 0, customData is
     * parsed as JSON; a missing key leaves that bound at 0. Malformed JSON is printed and leaves
     * both at 0, because the parse fails before either is set. Since 0 also means not loaded, a
     * stored 0 makes every call parse again.
     */
    public int[] getContentMinMaxNum()
    {
        if(mContentMinNum == 0 || mContentMaxNum == 0)
        {
            mContentMinNum = 0;
            mContentMaxNum = 0;
            if(null != mCurrentWatermarkElem && !TextUtils.isEmpty(mCurrentWatermarkElem.getContentData().customData))
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(mCurrentWatermarkElem.getContentData().customData);
                    if(jsonObject.has("wmk_min_content_num"))
                    {
                        mContentMinNum = jsonObject.optInt("wmk_min_content_num", 0);
                    }

                    if(jsonObject.has("wmk_max_content_num"))
                    {
                        mContentMaxNum = jsonObject.optInt("wmk_max_content_num", 0);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return new int[]{mContentMinNum, mContentMaxNum};
    }

    /**
     * True when at least one bound is positive and min does not exceed max: {0,3} and {2,2} pass,
     * while {0,0} and {3,1} fail.
     */
    public boolean supportEditContent()
    {
        int[] minMax = getContentMinMaxNum();
        if((minMax[0] > 0 || minMax[1] > 0) && minMax[0] <= minMax[1])
        {
            return true;
        }
        return false;
    }

    //获取水印元素内容列表
    public List<WatermarkContentEntry> getContentEntryList()
    {
        return mContentEntryList;
    }

    //添加水印内容
    public void addContentEntry(int mark, String content, Bitmap bmp)
    {
        // Inserts a row at index mark, which may run from 0 up to the current size, where size
        // appends. A missing group, an empty list or empty content does nothing. Row 0 gives the
        // geometry for mark 0, and row 1 (or row 0 moved down) gives it for the others, so if the
        // first row has no text member, no row can be added.
        if(null == mCurrentWatermarkElem || null == mContentEntryList || mContentEntryList.isEmpty() || mark > mContentEntryList.size() || TextUtils.isEmpty(content))
        {
            return;
        }

        WatermarkMeasureInfo measureInfo = getMeasureInfo(mContentEntryList.get(0));
        if(null == measureInfo)
        {
            return;
        }

        //解析前两个贴图确定现有水印实体的结构信息
        WatermarkMeasureInfo refMeasureInfo = measureInfo;
        // Row k, for k of 1 or more, sits at ref.top + (k - 1) × 1.5 × ref height. With a
        // reference top of 100 and a height of 40, row 3 lands at 100 + 2 × 60 = 220.
        if (mContentEntryList.size() >= 2)
        {
            WatermarkMeasureInfo secondMeasureInfo = getMeasureInfo(mContentEntryList.get(1));
            if (null != secondMeasureInfo)
            {
                refMeasureInfo = secondMeasureInfo;
            }
        }
        else
        {
            // A single row serves as its own reference, moved down one row pitch.
            refMeasureInfo = getMeasureInfo(mContentEntryList.get(0));
            // getMeasureInfo builds a new object on each call, so moving this one leaves
            // measureInfo for row 0 as it was.
            refMeasureInfo.bound.offset(0, refMeasureInfo.bound.height() * 1.5f);
        }

        WatermarkContentEntry entry = new WatermarkContentEntry();
        entry.mark = mark;
        // Mark 0 takes row 0's exact slot. Without a bitmap the text fills the whole measured
        // bound. With one, the icon and text sit at their child offsets inside it, which for a
        // text-only row 0 are the synthetic layout from getMeasureInfo.
        if(0 == mark)
        {
            if(null == bmp)
            {
                entry.textInfo = mCurrentWatermarkElem.buildAndAddTextMemberInfo(content, measureInfo.textSize, measureInfo.textFontName, measureInfo.textTypeface,
                        measureInfo.bound.left, measureInfo.bound.top, measureInfo.bound.width(), measureInfo.bound.height(), measureInfo.rotate);
            }
            else
            {
                entry.photoInfo = mCurrentWatermarkElem.buildAndAddPhotoMemberInfo(bmp, true, measureInfo.bound.left + measureInfo.photoChildBound.left, measureInfo.bound.top + measureInfo.photoChildBound.top,
                        measureInfo.photoChildBound.width(), measureInfo.photoChildBound.height(), measureInfo.rotate);

                entry.textInfo = mCurrentWatermarkElem.buildAndAddTextMemberInfo(content, measureInfo.textSize, measureInfo.textFontName, measureInfo.textTypeface,
                        measureInfo.bound.left + measureInfo.textChildBound.left, measureInfo.bound.top + measureInfo.textChildBound.top, measureInfo.textChildBound.width(), measureInfo.textChildBound.height(), measureInfo.rotate);
            }

            // The new row copies the reference row's text colour onto both its text and its icon,
            // so it matches the existing rows until setContentColor recolours them.
            if (measureInfo.colour != null)
            {
                if (entry.textInfo != null)
                {
                    CanvasEditTextElement textElem = (CanvasEditTextElement)(entry.textInfo.memberElem);
                    textElem.setTextColour(measureInfo.colour.type, measureInfo.colour.colors, measureInfo.colour.positions, measureInfo.colour.direction, false);
                }

                if (entry.photoInfo != null)
                {
                    CanvasEditPhotoElement photoElem = (CanvasEditPhotoElement)(entry.photoInfo.memberElem);
                    photoElem.setPhotoColour(measureInfo.colour.type, measureInfo.colour.colors, measureInfo.colour.positions, measureInfo.colour.direction, false);
                }
            }
        }
        else
        {
            // A text-only row spans the full reference width and is centred vertically: (ref
            // height - text height) / 2 is 0 when the reference is also text-only, because its
            // text child then has the full height.
            if(null == bmp)
            {
                entry.textInfo = mCurrentWatermarkElem.buildAndAddTextMemberInfo(content, refMeasureInfo.textSize, refMeasureInfo.textFontName, refMeasureInfo.textTypeface,
                        refMeasureInfo.bound.left, refMeasureInfo.bound.top + (mark - 1) * refMeasureInfo.bound.height() * 1.5f + (refMeasureInfo.bound.height() - refMeasureInfo.textChildBound.height()) / 2.0f,
                        refMeasureInfo.bound.width(), refMeasureInfo.textChildBound.height(), refMeasureInfo.rotate);
            }
            else
            {
                // With a bitmap, the icon and text keep the reference row's child offsets, moved
                // down by (mark - 1) pitches.
                entry.photoInfo = mCurrentWatermarkElem.buildAndAddPhotoMemberInfo(bmp, true, refMeasureInfo.bound.left + refMeasureInfo.photoChildBound.left, refMeasureInfo.bound.top + (mark - 1) * refMeasureInfo.bound.height() * 1.5f + refMeasureInfo.photoChildBound.top,
                        refMeasureInfo.photoChildBound.width(), refMeasureInfo.photoChildBound.height(), refMeasureInfo.rotate);

                entry.textInfo = mCurrentWatermarkElem.buildAndAddTextMemberInfo(content, refMeasureInfo.textSize, refMeasureInfo.textFontName, refMeasureInfo.textTypeface,
                        refMeasureInfo.bound.left + refMeasureInfo.textChildBound.left, refMeasureInfo.bound.top + (mark - 1) * refMeasureInfo.bound.height() * 1.5f + refMeasureInfo.textChildBound.top, refMeasureInfo.textChildBound.width(), refMeasureInfo.textChildBound.height(), refMeasureInfo.rotate);
            }

            if (refMeasureInfo.colour != null)
            {
                if (entry.textInfo != null)
                {
                    CanvasEditTextElement textElem = (CanvasEditTextElement)(entry.textInfo.memberElem);
                    textElem.setTextColour(refMeasureInfo.colour.type, refMeasureInfo.colour.colors, refMeasureInfo.colour.positions, refMeasureInfo.colour.direction, false);
                }

                if (entry.photoInfo != null)
                {
                    CanvasEditPhotoElement photoElem = (CanvasEditPhotoElement)(entry.photoInfo.memberElem);
                    photoElem.setPhotoColour(refMeasureInfo.colour.type, refMeasureInfo.colour.colors, refMeasureInfo.colour.positions, refMeasureInfo.colour.direction, false);
                }
            }
        }

        // Every branch above builds a text member, so textInfo is set here. The names carry the
        // inserted mark so that addGroupMemberInfo can read it back later.
        entry.textInfo.memberElem.setName(String.format(WATERMARK_TEXT_NAME_FORMAT, entry.mark));

        if(null != entry.photoInfo)
        {
            entry.photoInfo.memberElem.setName(String.format(WATERMARK_ICON_NAME_FORMAT, entry.mark));
        }

        // Inserting raises the index of every later row by one. The loop below moves each of them
        // down one pitch and renames it to its new index, so inserting at 1 into rows 0 to 2 turns
        // the old rows 1 and 2 into rows 2 and 3.
        mContentEntryList.add(mark, entry);

        //更新之后所有元素的位置
        for(int i = mark + 1; i < mContentEntryList.size(); i++)
        {
            // i starts at mark + 1, which is at least 1, so each shifted row is placed by the
            // reference formula and never in row 0's slot.
            WatermarkContentEntry aae = mContentEntryList.get(i);
            aae.mark = i;
            if (aae.photoInfo == null)
            {
                mCurrentWatermarkElem.updateGroupMemberInfo(aae.textInfo, refMeasureInfo.bound.left, refMeasureInfo.bound.top + ((i - 1) * refMeasureInfo.bound.height() * 1.5f) + (refMeasureInfo.bound.height() - refMeasureInfo.textChildBound.height()) / 2.0f,
                        refMeasureInfo.bound.width(), refMeasureInfo.textChildBound.height(), refMeasureInfo.rotate);
            }
            else
            {
                mCurrentWatermarkElem.updateGroupMemberInfo(aae.photoInfo, refMeasureInfo.bound.left + refMeasureInfo.photoChildBound.left, refMeasureInfo.bound.top + ((i - 1) * refMeasureInfo.bound.height() * 1.5f) + refMeasureInfo.photoChildBound.top,
                        refMeasureInfo.photoChildBound.width(), refMeasureInfo.photoChildBound.height(), refMeasureInfo.rotate);

                mCurrentWatermarkElem.updateGroupMemberInfo(aae.textInfo, refMeasureInfo.bound.left + refMeasureInfo.textChildBound.left, refMeasureInfo.bound.top + ((i - 1) * refMeasureInfo.bound.height() * 1.5f) + refMeasureInfo.textChildBound.top,
                        refMeasureInfo.textChildBound.width(), refMeasureInfo.textChildBound.height(), refMeasureInfo.rotate);
            }

            if (aae.textInfo != null)
            {
                aae.textInfo.memberElem.setName(String.format(WATERMARK_TEXT_NAME_FORMAT, aae.mark));
            }

            if(aae.photoInfo != null)
            {
                aae.photoInfo.memberElem.setName(String.format(WATERMARK_ICON_NAME_FORMAT, aae.mark));
            }
        }

        //如果该结构支持拉伸，则需要整体拉伸
        for (int i = 0; i < mImageEntryList.size(); i++)
        {
            // Only images with a nine-patch stretch area grow. They keep their width and gain one
            // pitch of height, 1.5 × 40 = 60 for a reference row 40 high; other images keep their
            // size.
            CanvasEditElementGroup.GroupMemberInfo memInfo = mImageEntryList.get(i);
            CanvasPhotoContent photoContent = (CanvasPhotoContent)(memInfo.memberElem.getContentData());
            if (photoContent.imageNinePatch != null && photoContent.imageNinePatch.stretchArea != null)
            {
                mCurrentWatermarkElem.setGroupMemberDimension(memInfo, memInfo.memberWidth, memInfo.memberHeight + (refMeasureInfo.bound.height() * 1.5f));
            }
        }
        // The refit comes after every move and resize so that the group bounds include the new
        // row; the view is then rebuilt once.
        mCurrentWatermarkElem.fitGroupToMembers();
        mCurrentWatermarkElem.resetAndRenderGroupView();
    }

    public void removeContentEntry(int mark)
    {
        // Removes the row at index mark. An index at or past the size, an empty list or a missing
        // group does nothing. Later rows are moved up before this row's members leave the group,
        // so index i still points at the original position while the targets are worked out.
        if(null == mCurrentWatermarkElem || null == mContentEntryList || mContentEntryList.isEmpty() || mark >= mContentEntryList.size())
        {
            return;
        }

        // Both measures are taken before anything moves. When mark is 0, measureInfo describes the
        // row being removed, and that is the slot its successor moves into.
        WatermarkMeasureInfo measureInfo = getMeasureInfo(mContentEntryList.get(0));
        if(null == measureInfo)
        {
            return;
        }

        //解析前两个贴图确定现有水印实体的结构信息
        WatermarkMeasureInfo refMeasureInfo = measureInfo;
        // With a single row, the loop below does not run and only the reference height is used,
        // for the image shrink.
        if (mContentEntryList.size() >= 2)
        {
            WatermarkMeasureInfo secondMeasureInfo = getMeasureInfo(mContentEntryList.get(1));
            if (null != secondMeasureInfo)
            {
                refMeasureInfo = secondMeasureInfo;
            }
        }

        //先对mark值大于自身的贴图进行变换，再删除mark值自身的
        for (int i = mark + 1; i < mContentEntryList.size(); i++)
        {
            // Old index i becomes row i - 1. Rows landing at index 1 or later sit at ref.top + (i
            // - 2) pitches, so removing row 1 of rows 0 to 3 puts the old row 2 at ref.top, where
            // the old row 1 was.
            WatermarkContentEntry aae = mContentEntryList.get(i);
            aae.mark = i - 1;

            // i is 1 only when row 0 is removed. Its successor then takes row 0's exact bound or
            // child offsets, and if it has an icon it also takes row 0's text size, since row 0's
            // layout can differ from the rows below it.
            if (1 == i)
            {
                if(null == aae.photoInfo)
                {
                    mCurrentWatermarkElem.updateGroupMemberInfo(aae.textInfo, measureInfo.bound.left, measureInfo.bound.top,
                            measureInfo.bound.width(), measureInfo.bound.height(), measureInfo.rotate);

                }
                else
                {
                    mCurrentWatermarkElem.updateGroupMemberInfo(aae.photoInfo, measureInfo.bound.left + measureInfo.photoChildBound.left, measureInfo.bound.top + measureInfo.photoChildBound.top,
                            measureInfo.photoChildBound.width(), measureInfo.photoChildBound.height(), measureInfo.rotate);

                    mCurrentWatermarkElem.updateGroupMemberInfo(aae.textInfo, measureInfo.bound.left + measureInfo.textChildBound.left, measureInfo.bound.top + measureInfo.textChildBound.top,
                            measureInfo.textChildBound.width(), measureInfo.textChildBound.height(), measureInfo.rotate);

                    if (null != aae.textInfo && ((CanvasTextContent)(aae.textInfo.memberElem.getContentData())).textSize != measureInfo.textSize)
                    {
                        CanvasEditTextElement textElem =(CanvasEditTextElement) aae.textInfo.memberElem;
                        textElem.setTextSize(measureInfo.textSize, true,false);
                    }
                }
            }
            else
            {
                if(null == aae.photoInfo)
                {
                    mCurrentWatermarkElem.updateGroupMemberInfo(aae.textInfo, refMeasureInfo.bound.left, refMeasureInfo.bound.top + (i - 2) * refMeasureInfo.bound.height() * 1.5f + (refMeasureInfo.bound.height() - refMeasureInfo.textChildBound.height()) / 2.0f,
                            refMeasureInfo.bound.width(), refMeasureInfo.textChildBound.height(), refMeasureInfo.rotate);
                }
                else
                {
                    mCurrentWatermarkElem.updateGroupMemberInfo(aae.photoInfo, refMeasureInfo.bound.left + refMeasureInfo.photoChildBound.left, refMeasureInfo.bound.top + (i - 2) * refMeasureInfo.bound.height() * 1.5f + refMeasureInfo.photoChildBound.top,
                            refMeasureInfo.photoChildBound.width(), refMeasureInfo.photoChildBound.height(), refMeasureInfo.rotate);

                    mCurrentWatermarkElem.updateGroupMemberInfo(aae.textInfo, refMeasureInfo.bound.left + refMeasureInfo.textChildBound.left, refMeasureInfo.bound.top + (i - 2) * refMeasureInfo.bound.height() * 1.5f + refMeasureInfo.textChildBound.top,
                            refMeasureInfo.textChildBound.width(), refMeasureInfo.textChildBound.height(), refMeasureInfo.rotate);

                    // The text size is matched to the reference only when the row has an icon.
                    // Text-only rows keep their size and get the reference text-child height as
                    // their box.
                    if( null != aae.textInfo && ((CanvasTextContent)(aae.textInfo.memberElem.getContentData())).textSize != refMeasureInfo.textSize)
                    {
                        CanvasEditTextElement textElem = (CanvasEditTextElement)(aae.textInfo.memberElem);
                        textElem.setTextSize(refMeasureInfo.textSize, true,false);
                    }
                }
            }

            if (aae.textInfo != null)
            {
                aae.textInfo.memberElem.setName(String.format(WATERMARK_TEXT_NAME_FORMAT, aae.mark));
            }

            if(aae.photoInfo != null)
            {
                aae.photoInfo.memberElem.setName(String.format(WATERMARK_ICON_NAME_FORMAT, aae.mark));
            }
        }

        // The removed row's text and icon are removed from the group one at a time, because a
        // parsed row may lack either one.
        WatermarkContentEntry entry = mContentEntryList.get(mark);
        if (entry.textInfo != null)
        {
            mCurrentWatermarkElem.removeGroupMember(entry.textInfo.memberElem);
        }
        if (entry.photoInfo != null)
        {
            mCurrentWatermarkElem.removeGroupMember(entry.photoInfo.memberElem);
        }
        mContentEntryList.remove(mark);

        //如果该结构支持拉伸，则需要整体拉伸
        for (int i = 0; i < mImageEntryList.size(); i++)
        {
            CanvasEditElementGroup.GroupMemberInfo memInfo = mImageEntryList.get(i);
            CanvasPhotoContent photoContent = (CanvasPhotoContent)(memInfo.memberElem.getContentData());
            if (photoContent.imageNinePatch != null && photoContent.imageNinePatch.stretchArea != null)
            {
                // The reverse of the growth in addContentEntry: each stretchable image loses one
                // pitch of height.
                mCurrentWatermarkElem.setGroupMemberDimension(memInfo, memInfo.memberWidth, memInfo.memberHeight - (refMeasureInfo.bound.height() * 1.5f));
            }
        }
        mCurrentWatermarkElem.fitGroupToMembers();
        mCurrentWatermarkElem.resetAndRenderGroupView();
    }

    public void modifyContentEntry(int mark, String content)
    {
        // Replaces the text of row mark, and a row without a text member is left as it is. This
        // guard does not require a non-empty list, though an empty list still returns for any mark
        // of 0 or more. Only in repeat mode is the group refitted and re-rendered here.
        if (null == mCurrentWatermarkElem || null == mContentEntryList || mark >= mContentEntryList.size())
        {
            return;
        }

        WatermarkContentEntry aae = mContentEntryList.get(mark);
        if (null != aae.textInfo && null != aae.textInfo.memberElem)
        {
            CanvasEditTextElement textElem = (CanvasEditTextElement)(aae.textInfo.memberElem);
            textElem.setTextContent(content, true, false);
        }

        String mode = ((CanvasGroupContent)mCurrentWatermarkElem.getContentData()).mode;
        if(TextUtils.equals("repeat", mode))
        {
            mCurrentWatermarkElem.fitGroupToMembers();
            mCurrentWatermarkElem.resetAndRenderGroupView();
        }
    }

    public void setContentTypeface(String fontName, String fontPath)
    {
        if(null == mCurrentWatermarkElem)
        {
            return;
        }

        if(null == mContentEntryList)
        {
            return;
        }

        // The font is applied to every row's text member. A null fontName does nothing, and
        // fontPath is passed on as given. Icons and images are left alone, and no re-render is
        // requested.
        if (null != mContentEntryList && !mContentEntryList.isEmpty())
        {
            if (fontName != null)
            {
                for (WatermarkContentEntry aaEntry : mContentEntryList)
                {
                    if (aaEntry.textInfo != null && aaEntry.textInfo.memberElem != null)
                    {
                        CanvasEditTextElement textElem = (CanvasEditTextElement)aaEntry.textInfo.memberElem;
                        textElem.setTextTypeface(fontName, fontPath, true, false);
                    }
                }
            }
        }
    }

    public void setContentColor(String colorStr)
    {
        if(null == mCurrentWatermarkElem || TextUtils.isEmpty(colorStr))
        {
            return;
        }

        // The single colour string becomes a one-element list for the solid colour calls below,
        // which pass no positions and direction 0.
        List<String> colorList = Arrays.asList(colorStr);

        if(null != mContentEntryList && !mContentEntryList.isEmpty())
        {
            for(WatermarkContentEntry aaEntry : mContentEntryList)
            {
                if (aaEntry.textInfo != null && aaEntry.textInfo.memberElem != null)
                {
                    CanvasEditTextElement textElem = (CanvasEditTextElement)aaEntry.textInfo.memberElem;
                    textElem.setTextColour("solid", colorList, null, 0, false);
                }

                if (aaEntry.photoInfo != null && aaEntry.photoInfo.memberElem != null)
                {
                    CanvasEditPhotoElement photoElem = (CanvasEditPhotoElement)aaEntry.photoInfo.memberElem;
                    photoElem.setPhotoColour("solid", colorList, null, 0, false);
                }
            }
        }

        // Decorative images are recoloured as well, so text, icons and images all end up the same
        // solid colour.
        if (null != mImageEntryList && !mImageEntryList.isEmpty())
        {
            for (int i = 0; i < mImageEntryList.size(); i++)
            {
                CanvasEditElementGroup.GroupMemberInfo memInfo = mImageEntryList.get(i);
                if (memInfo != null && memInfo.memberElem != null)
                {
                    CanvasEditPhotoElement photoElem = (CanvasEditPhotoElement)memInfo.memberElem;
                    photoElem.setPhotoColour("solid", colorList, null, 0, false);
                }
            }
        }

        String mode = ((CanvasGroupContent)mCurrentWatermarkElem.getContentData()).mode;
        if(TextUtils.equals("repeat", mode))
        {
            mCurrentWatermarkElem.resetAndRenderGroupView();
        }
    }

    //获取第一个贴图的颜色
    public String getContentColor()
    {
        // Returns the first colour of row 0's text, upper-cased. Any missing link on the way, from
        // an empty list to an empty colour list, gives an empty string.
        if(null != mContentEntryList && !mContentEntryList.isEmpty())
        {
            WatermarkContentEntry entry = mContentEntryList.get(0);
            if(null != entry && null != entry.textInfo && null != entry.textInfo.memberElem)
            {
                CanvasTextContent textContent = (CanvasTextContent)entry.textInfo.memberElem.getContentData();
                if(null != textContent && null != textContent.textColour && null != textContent.textColour.colors && !textContent.textColour.colors.isEmpty())
                {
                    return textContent.textColour.colors.get(0).toUpperCase();
                }
            }
        }
        return "";
    }

    public void setContentOpacity(float alpha)
    {
        if(null == mCurrentWatermarkElem)
        {
            return;
        }

        // Alpha outside 0 to 1 is dropped without any error, while 0 and 1 themselves are
        // accepted.
        if(alpha < 0f || alpha > 1.0f)
        {
            return;
        }

        mCurrentWatermarkElem.setOpacity(alpha);
    }

    public void setTileEnable(boolean isRepeat)
    {
        if(null == mCurrentWatermarkElem)
        {
            return;
        }

        // modifyContentEntry and setContentColor compare against these same mode strings to decide
        // whether to re-render.
        mCurrentWatermarkElem.setGroupMode(isRepeat ? "repeat" : "normal");
    }

    public void setTileSizeScale(float scale)
    {
        if(null == mCurrentWatermarkElem)
        {
            return;
        }

        // Each tile setter reads back the other two repeat parameters, so setGroupRepeatParam
        // changes only one of them. If there is no repeatParam yet, the others default to scale 1,
        // spacing 0 and crisscross 0.
        CanvasGroupContent groupContent = (CanvasGroupContent)mCurrentWatermarkElem.getContentData();

        float spacing = 0f;
        float crisscross = 0f;
        if(null != groupContent.repeatParam)
        {
            spacing = groupContent.repeatParam.spacing;
            crisscross = groupContent.repeatParam.crisscross;
        }
        mCurrentWatermarkElem.setGroupRepeatParam(scale, spacing, crisscross);
    }

    public void setTileCrisscross(float crisscross)
    {
        if(null == mCurrentWatermarkElem)
        {
            return;
        }

        // Same read-back as setTileSizeScale, here keeping scale and spacing.
        CanvasGroupContent groupContent = (CanvasGroupContent)mCurrentWatermarkElem.getContentData();

        float scale = 1.0f;
        float spacing = 0f;
        if(null != groupContent.repeatParam)
        {
            scale = groupContent.repeatParam.scale;
            spacing = groupContent.repeatParam.spacing;
        }
        mCurrentWatermarkElem.setGroupRepeatParam(scale, spacing, crisscross);
    }

    public void setTileSpacing(float spacing)
    {
        if(null == mCurrentWatermarkElem)
        {
            return;
        }

        // Same read-back as setTileSizeScale, here keeping scale and crisscross.
        CanvasGroupContent groupContent = (CanvasGroupContent)mCurrentWatermarkElem.getContentData();

        float scale = 1.0f;
        float crisscross = 0f;
        if(null != groupContent.repeatParam)
        {
            scale = groupContent.repeatParam.scale;
            crisscross = groupContent.repeatParam.crisscross;
        }
        mCurrentWatermarkElem.setGroupRepeatParam(scale, spacing, crisscross);
    }

    public void setTileRotate(float rotate)
    {
        if(null == mCurrentWatermarkElem)
        {
            return;
        }

        // Rotates the whole group element; the per-member rotations read by getMeasureInfo are not
        // changed here.
        mCurrentWatermarkElem.setRotation(rotate);
    }

    /**
     * Measures one row for layout, returning null when the row has no text, since the text
     * supplies size, font, typeface, rotation and colour. bound is the union of the text and icon
     * rectangles in group coordinates, and both child bounds are measured from its top-left
     * corner.
     */
    private WatermarkMeasureInfo getMeasureInfo(WatermarkContentEntry entry)
    {
        if(null == entry)
        {
            return null;
        }

        if(null == entry.textInfo)
        {
            return null;
        }

        WatermarkMeasureInfo measureInfo = new WatermarkMeasureInfo();
        measureInfo.bound = new RectF(entry.textInfo.memberPosX, entry.textInfo.memberPosY, entry.textInfo.memberPosX + entry.textInfo.memberWidth, entry.textInfo.memberPosY + entry.textInfo.memberHeight);

        if(null != entry.photoInfo)
        {
            measureInfo.bound.union(new RectF(entry.photoInfo.memberPosX, entry.photoInfo.memberPosY, entry.photoInfo.memberPosX + entry.photoInfo.memberWidth, entry.photoInfo.memberPosY + entry.photoInfo.memberHeight));
        }

        measureInfo.photoChildBound = new RectF();
        measureInfo.textChildBound = new RectF();

        // Text at (50,10) sized 100×30 with an icon at (10,5) sized 35×35 gives a bound of
        // (10,5)-(150,40), an icon child of (0,0)-(35,35) and a text child of (40,5)-(140,35).
        if(null != entry.photoInfo)
        {
            measureInfo.photoChildBound.left = entry.photoInfo.memberPosX - measureInfo.bound.left;
            measureInfo.photoChildBound.top = entry.photoInfo.memberPosY - measureInfo.bound.top;
            measureInfo.photoChildBound.right = measureInfo.photoChildBound.left + entry.photoInfo.memberWidth;
            measureInfo.photoChildBound.bottom = measureInfo.photoChildBound.top + entry.photoInfo.memberHeight;

            measureInfo.textChildBound.left = entry.textInfo.memberPosX - measureInfo.bound.left;
            measureInfo.textChildBound.top = entry.textInfo.memberPosY - measureInfo.bound.top;
            measureInfo.textChildBound.right = measureInfo.textChildBound.left + entry.textInfo.memberWidth;
            measureInfo.textChildBound.bottom = measureInfo.textChildBound.top + entry.textInfo.memberHeight;
        }
        else
        {
            // A text-only row gets a synthetic icon layout, used when a bitmap is added at mark 0:
            // a square of the row height on the left, with text from 1.3 heights to the right
            // edge. A 200×40 row gives an icon spanning 0 to 40 and text spanning 52 to 200.
            measureInfo.photoChildBound.left = 0;
            measureInfo.photoChildBound.top = 0;
            measureInfo.photoChildBound.right = measureInfo.bound.height();
            measureInfo.photoChildBound.bottom = measureInfo.bound.height();

            measureInfo.textChildBound.left = measureInfo.bound.height() * 1.3f;
            measureInfo.textChildBound.top = 0;
            measureInfo.textChildBound.right = measureInfo.bound.width();
            measureInfo.textChildBound.bottom = measureInfo.bound.height();
        }

        measureInfo.textSize = ((CanvasTextContent)(entry.textInfo.memberElem.getContentData())).textSize;
        measureInfo.textFontName = ((CanvasTextContent)(entry.textInfo.memberElem.getContentData())).textFontName;
        measureInfo.textTypeface = ((CanvasTextContent)(entry.textInfo.memberElem.getContentData())).textTypeface;
        // Only the text member's rotation is kept, and new text and icon members both get it.
        measureInfo.rotate = entry.textInfo.memberRotate;
        measureInfo.colour = ((CanvasTextContent)(entry.textInfo.memberElem.getContentData())).textColour;
        return measureInfo;
    }

    private void addGroupMemberInfo(CanvasEditElementGroup.GroupMemberInfo memberInfo)
    {
        // Drops the four-character wmk. prefix and splits on underscores, so wmk.icon_3 gives
        // [icon, 3] and mark 3. A name with no underscore is skipped. A non-numeric part after the
        // first underscore makes parseInt throw NumberFormatException, which propagates out of
        // setCurrentWatermarkElement.
        String name = memberInfo.memberElem.getContentData().name.substring(4).trim();
        String[] components = name.split("_");
        if (null == components || components.length < 2)
        {
            return;
        }

        int mark = Integer.parseInt(components[1]);
        WatermarkContentEntry foundEntry = null;
        for(int i = 0; i < mContentEntryList.size(); i++)
        {
            WatermarkContentEntry entry = mContentEntryList.get(i);
            if(entry.mark == mark)
            {
                foundEntry = entry;
                break;
            }
        }

        // An icon and text with the same mark share one entry, whichever comes first. A member of
        // any other type still creates an entry, and a second member of the same type and mark
        // replaces the first.
        if(null == foundEntry)
        {
            foundEntry = new WatermarkContentEntry();
            foundEntry.mark = mark;
            mContentEntryList.add(foundEntry);
        }

        //元素类型: 3为文字, 1为图片
        if(3 == memberInfo.memberElem.getElementType())
        {
            foundEntry.textInfo = memberInfo;
        }
        else if(1 == memberInfo.memberElem.getElementType())
        {
            foundEntry.photoInfo = memberInfo;
        }
    }

    /**
     * One content row. After setCurrentWatermarkElement, mark equals the row's index in the list.
     * Either member can be null in parsed rows, while rows made by addContentEntry always have
     * text.
     */
    public class WatermarkContentEntry
    {
        public int mark;
        public CanvasEditElementGroup.GroupMemberInfo photoInfo;
        public CanvasEditElementGroup.GroupMemberInfo textInfo;
    }

    /**
     * The geometry and text style of one row as measured by getMeasureInfo: bound is in group
     * coordinates, and the two child bounds are offsets inside it.
     */
    public class WatermarkMeasureInfo
    {
        public RectF bound;
        public RectF photoChildBound;
        public RectF textChildBound;
        public float textSize;
        public float rotate;
        public String textFontName;
        public String textTypeface;
        public CanvasColour colour;
    }
}
