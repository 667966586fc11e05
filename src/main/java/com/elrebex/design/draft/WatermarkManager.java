/*
 * Keeps a watermark made of text and icon rows inside one CanvasEditElementGroup and edits those
 * rows in place. bindGroup must run first: it reads the group's members, pairs text and icon
 * members into ordered Slot rows by the number in their names, and collects the image members.
 * insertItem and removeItem lay rows out from the geometry of the first two rows, rename members
 * to match their new positions and resize stretchable backgrounds. The colour, font, opacity,
 * rotation and repeat setters pass their values on to the group, and every public editor returns
 * quietly while no group is bound.
 */
package com.elrebex.design.draft;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.elrebex.design.edit.CanvasEditElementGroup;
import com.elrebex.design.edit.CanvasEditElementText;
import com.elrebex.design.edit.PhotoEditElement;
import com.elrebex.design.edit.model.CanvasColour;
import com.elrebex.design.edit.model.CanvasGroupContent;
import com.elrebex.design.edit.model.CanvasNinePatch;
import com.elrebex.design.edit.model.CanvasPhotoContent;
import com.elrebex.design.edit.model.CanvasTextContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state belongs to one instance and is replaced as a whole by bindGroup; getInstance hands out
 * a shared instance.
 */
public class WatermarkManager {
    /**
     * Created lazily by getInstance on its first call.
     */
    private static WatermarkManager instance;

    /**
     * Null until bindGroup receives a non-null group; every public editor checks it before acting.
     */
    private CanvasEditElementGroup group = null;

    /**
     * Rows in display order. After bindGroup, insertItem or removeItem, each slot's index equals
     * its list position and its members are named wmk.text_<index> and wmk.icon_<index>.
     */
    private List<Slot> slots = null;

    /**
     * Members whose names start with wmk.image. Those with a nine-patch stretch area grow or
     * shrink by one row pitch on each insert or remove, and all of them take the colour from
     * setSolidColour.
     */
    private List<CanvasEditElementGroup.GroupMember> photoMembers = null;
    /**
     * Cached row-count limits. A value of 0 means the limits have not been read, so
     * getMinMaxContentNum loads them, and bindGroup zeroes both for each new group.
     */
    private int minContentNum = 0;
    private int maxContentNum = 0;

    /**
     * Geometry and text attributes of one existing row, built by buildTextStyle and used as the
     * template for placing new or moved rows.
     */
    public class TextStyle {
        /**
         * Union of the row's text box and, if the row has one, its icon box, so width and height
         * cover the whole row.
         */
        public RectF bounds;
        public float rotation;
        public float textSize;
        public String textFontName;
        public String textTypeface;
        public CanvasColour textColour;
    }

    /**
     * One watermark row with an optional text member and an optional icon member that share a
     * number in their names. While binding, index holds that number; afterwards it holds the list
     * position.
     */
    public class Slot {
        public int index;
        public CanvasEditElementGroup.GroupMember textMember;
        public CanvasEditElementGroup.GroupMember iconMember;
    }

    public WatermarkManager() {
        slots = new ArrayList<>();
        photoMembers = new ArrayList<>();
    }

    /**
     * Reads the row number from the member's name and files the member under that row, creating
     * the row if none has the number yet. A later member of the same kind and number replaces the
     * earlier one.
     */
    private void addMemberToSlot(CanvasEditElementGroup.GroupMember member) {
        // Drops the first four characters (the "wmk." prefix that bindGroup checks) and splits the
        // rest on underscores, so "wmk.text_3" gives ["text", "3"] and "wmk.icon_12_a" gives
        // ["icon", "12", "a"]. A name without an underscore yields one part and is skipped.
        String[] values = member.element.getContentData().name.substring(4).trim().split("_");
        if (null == values || values.length < 2) {
            return;
        }
        // The second part must be a decimal integer; anything else makes Integer.parseInt throw a
        // NumberFormatException, which passes out of bindGroup.
        int slotIndex = Integer.parseInt(values[1]);
        Slot slot;

        // A row found with the same number pairs this member with its text or icon partner.
        int n = slots.size();
        for (int i = 0; i < n; i++) {
            slot = slots.get(i);
            if (slot.index == slotIndex) {
                // Element type 3 is stored as the row's text member and type 1 as its icon; any
                // other type leaves the matched row unchanged.
                if (3 == member.element.getElementType()) {
                    slot.textMember = member;
                } else if (1 == member.element.getElementType()) {
                    slot.iconMember = member;
                }
                return;
            }
        }
        // The new row can end up without a text member if only an icon, or an element of another
        // type, carries this number.
        slot = new Slot();
        slot.index = slotIndex;
        if (3 == member.element.getElementType()) {
            slot.textMember = member;
        } else if (1 == member.element.getElementType()) {
            slot.iconMember = member;
        }
        slots.add(slot);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static WatermarkManager getInstance() {
        if (null == instance) {
            synchronized (WatermarkManager.class) {
                if (null == instance) {
                    instance = new WatermarkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the row has no text member, and insertItem and removeItem then give up if
     * row 0 lacks text. Rotation and the text attributes come from the text member alone; the icon
     * only widens the bounds. Example: text at (40,10) sized 100x20 plus icon at (20,10) sized
     * 20x20 gives bounds (20,10)-(140,30), width 120, height 20.
     */
    private TextStyle buildTextStyle(Slot slot) {
        if (null == slot || null == slot.textMember) {
            return null;
        }
        TextStyle style = new TextStyle();
        style.bounds = new RectF(slot.textMember.left, slot.textMember.top, slot.textMember.left + slot.textMember.width, slot.textMember.top + slot.textMember.height);
        if (null != slot.iconMember) {
            style.bounds.union(new RectF(slot.iconMember.left, slot.iconMember.top, slot.iconMember.left + slot.iconMember.width, slot.iconMember.top + slot.iconMember.height));
        }
        style.rotation = slot.textMember.rotation;
        style.textColour = ((CanvasTextContent) slot.textMember.element.getContentData()).textColour;
        style.textSize = ((CanvasTextContent) slot.textMember.element.getContentData()).textSize;
        style.textFontName = ((CanvasTextContent) slot.textMember.element.getContentData()).textFontName;
        style.textTypeface = ((CanvasTextContent) slot.textMember.element.getContentData()).textTypeface;
        return style;
    }

    /**
     * 添加行
     */
    public void insertItem(int index, String text, Bitmap icon) {
        // index may equal slots.size(), which appends after the last row. Larger indexes, empty
        // text, and calls made while no rows exist are ignored.
        if (null == group || null == slots  || slots.isEmpty() || index > slots.size() || TextUtils.isEmpty(text)) {
            return;
        }

        // Both templates are read before any member is added or moved, so they describe rows 0 and
        // 1 as they were before this insert.
        TextStyle insertStyle = buildTextStyle(slots.get(0));
        if (null == insertStyle) {
            return;
        }
        // fall back to the first row's style when the second row has none
        TextStyle otherStyle = insertStyle;
        if (slots.size() >= 2) {
            TextStyle secondStyle = buildTextStyle(slots.get(1));
            if (null != secondStyle) {
                otherStyle = secondStyle;
            }
        }

        // In every row layout the icon is a square whose side is the row height, placed at the
        // row's left edge. The text box starts one height further right and is one height
        // narrower. With left 20, width 120 and height 20, the icon sits at x 20 sized 20x20 and
        // the text at x 40 with width 100.
        Slot slot = new Slot();
        slot.index = index;
        // Row 0 reuses the first row's template at its exact position. Any other row uses the
        // second row's template, shifted down by (index - 1) pitches of 1.5 times the row height.
        if (0 == index) {
            if (null == icon) {
                slot.textMember = group.buildAndAddTextMemberInfo(text,
                        insertStyle.textSize,
                        insertStyle.textFontName,
                        insertStyle.textTypeface,
                        insertStyle.bounds.left,
                        insertStyle.bounds.top,
                        insertStyle.bounds.width(),
                        insertStyle.bounds.height(),
                        insertStyle.rotation);
            } else {
                slot.textMember = group.buildAndAddTextMemberInfo(text,
                        insertStyle.textSize,
                        insertStyle.textFontName,
                        insertStyle.textTypeface,
                        insertStyle.bounds.left + insertStyle.bounds.height(),
                        insertStyle.bounds.top,
                        insertStyle.bounds.width() - insertStyle.bounds.height(),
                        insertStyle.bounds.height(),
                        insertStyle.rotation);
                slot.iconMember = group.buildAndAddPhotoMemberInfo(icon,
                        insertStyle.bounds.left,
                        insertStyle.bounds.top,
                        insertStyle.bounds.height(),
                        insertStyle.bounds.height(),
                        insertStyle.rotation);
            }
            // The template's text colour goes to the new text and also becomes the icon's fill, so
            // icon and text match; this step is skipped when the template has no colour.
            if (null != insertStyle.textColour) {
                if (null != slot.textMember) {
                    ((CanvasEditElementText) slot.textMember.element).setTextColour(
                            insertStyle.textColour.type,
                            insertStyle.textColour.colors,
                            insertStyle.textColour.positions,
                            insertStyle.textColour.direction,
                            false);
                }
                if (null != slot.iconMember) {
                    ((PhotoEditElement) slot.iconMember.element).setFillColour(
                            insertStyle.textColour.type,
                            insertStyle.textColour.colors,
                            insertStyle.textColour.positions,
                            insertStyle.textColour.direction,
                            false);
                }
            }
        } else {
            if (null == icon) {
                // Example: with a second-row template at top 50, height 20, and index 3, top = 50
                // + 2 * 20 * 1.5 = 110.
                slot.textMember = group.buildAndAddTextMemberInfo(text,
                        otherStyle.textSize,
                        otherStyle.textFontName,
                        otherStyle.textTypeface,
                        otherStyle.bounds.left,
                        otherStyle.bounds.top + ((index - 1) * otherStyle.bounds.height() * 1.5f),
                        otherStyle.bounds.width(),
                        otherStyle.bounds.height(),
                        otherStyle.rotation);
            } else {
                slot.textMember = group.buildAndAddTextMemberInfo(text,
                        otherStyle.textSize,
                        otherStyle.textFontName,
                        otherStyle.textTypeface,
                        otherStyle.bounds.left + otherStyle.bounds.height(),
                        otherStyle.bounds.top + ((index - 1) * otherStyle.bounds.height() * 1.5f),
                        otherStyle.bounds.width() - otherStyle.bounds.height(),
                        otherStyle.bounds.height(),
                        otherStyle.rotation);
                slot.iconMember = group.buildAndAddPhotoMemberInfo(icon,
                        otherStyle.bounds.left,
                        otherStyle.bounds.top + ((index - 1) * otherStyle.bounds.height() * 1.5f),
                        otherStyle.bounds.height(),
                        otherStyle.bounds.height(),
                        otherStyle.rotation);
            }
            if (null != otherStyle.textColour) {
                if (null != slot.textMember) {
                    ((CanvasEditElementText) slot.textMember.element).setTextColour(
                            otherStyle.textColour.type,
                            otherStyle.textColour.colors,
                            otherStyle.textColour.positions,
                            otherStyle.textColour.direction,
                            false);
                }
                if (null != slot.iconMember) {
                    ((PhotoEditElement) slot.iconMember.element).setFillColour(
                            otherStyle.textColour.type,
                            otherStyle.textColour.colors,
                            otherStyle.textColour.positions,
                            otherStyle.textColour.direction,
                            false);
                }
            }
        }
        // The names carry the row index so that a later bindGroup rebuilds the same rows in the
        // same order.
        slot.textMember.element.setName(String.format("wmk.text_%d", slot.index));
        if (null != slot.iconMember) {
            slot.iconMember.element.setName(String.format("wmk.icon_%d", slot.index));
        }
        // Inserting pushes every later row back one position, so those rows are renumbered and
        // moved below.
        slots.add(index, slot);

        // Each shifted row is placed from the second-row template at its new index i and renamed.
        // Example: inserting at 0 before rows A and B puts A at i = 1, at the template top, and B
        // at i = 2, 1.5 heights lower.
        for (int i = index + 1; i < slots.size(); i++) {
            slot = slots.get(i);
            slot.index = i;
            if (null == slot.iconMember) {
                group.updateGroupMemberInfo(slot.textMember,
                        otherStyle.bounds.left,
                        otherStyle.bounds.top + ((i - 1) * otherStyle.bounds.height() * 1.5f),
                        otherStyle.bounds.width(),
                        otherStyle.bounds.height(),
                        otherStyle.rotation);
            } else {
                group.updateGroupMemberInfo(slot.textMember,
                        otherStyle.bounds.left + otherStyle.bounds.height(),
                        otherStyle.bounds.top + ((i - 1) * otherStyle.bounds.height() * 1.5f),
                        otherStyle.bounds.width() - otherStyle.bounds.height(),
                        otherStyle.bounds.height(),
                        otherStyle.rotation);
                group.updateGroupMemberInfo(slot.iconMember,
                        otherStyle.bounds.left,
                        otherStyle.bounds.top + ((i - 1) * otherStyle.bounds.height() * 1.5f),
                        otherStyle.bounds.height(),
                        otherStyle.bounds.height(),
                        otherStyle.rotation);
            }
            if (null != slot.textMember) {
                slot.textMember.element.setName(String.format("wmk.text_%d", slot.index));
            }
            if (null != slot.iconMember) {
                slot.iconMember.element.setName(String.format("wmk.icon_%d", slot.index));
            }
        }

        // Backgrounds without a nine-patch stretch area keep their size. Stretchable ones grow by
        // one row pitch, for example by 30 when the row height is 20.
        int n = photoMembers.size();
        for (int i = 0; i < n; i++) {
            CanvasEditElementGroup.GroupMember photoMember = photoMembers.get(i);
            CanvasNinePatch nineSlice = ((CanvasPhotoContent) photoMember.element.getContentData()).imageNinePatch;
            if (null == nineSlice || null == nineSlice.stretchArea) {
                continue;
            }

            group.setGroupMemberDimension(photoMember, photoMember.width, photoMember.height + otherStyle.bounds.height() * 1.5f);
        }

        // The group view is rebuilt once, after all members have been added, moved and resized.
        group.resetAndRenderGroupView();
    }

    /**
     * 返回第一行文字内容的文字颜色，否则返回""
     */
    public String getFirstTextColour() {
        // Each missing link, from an empty row list to a colour list with no entries, returns the
        // empty string instead of throwing.
        if (null == slots || slots.isEmpty()) {
            return "";
        }

        Slot slot = slots.get(0);
        if (null == slot) {
            return "";
        }
        if (null == slot.textMember) {
            return "";
        }
        if (null == slot.textMember.element) {
            return "";
        }

        CanvasTextContent textContent = (CanvasTextContent) slot.textMember.element.getContentData();
        if (null == textContent) {
            return "";
        }

        if (null == textContent.textColour || null == textContent.textColour.colors || textContent.textColour.colors.isEmpty()) {
            return "";
        }

        // Reports only the first colour entry of the first row's text, upper-cased, so a fill with
        // several colours reports just its first.
        return textContent.textColour.colors.get(0).toUpperCase();
    }

    /**
     * Returns the live list itself, so callers see later inserts and removes, and any change they
     * make to it also changes this manager.
     */
    public List<Slot> getSlots() {
        return slots;
    }

    /**
     * Returns a new array {min, max} on each call. The defaults 2 and 6 apply when no group is
     * bound, when the group has no custom data or lacks the keys, or when the data is not valid
     * JSON.
     */
    public int[] getMinMaxContentNum() {
        // If either cached limit is 0, both are loaded again, so a limit stored as 0 makes every
        // call re-read the JSON.
        if (minContentNum == 0 || maxContentNum == 0) {
            minContentNum = 2;
            maxContentNum = 6;
            if (null != group) {
                if (!TextUtils.isEmpty(group.getContentData().customData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(group.getContentData().customData);
                        if (jsonObject.has("wmk_min_content_num")) {
                            // optInt falls back to the given default when the key holds a value
                            // that is not a number.
                            minContentNum = jsonObject.optInt("wmk_min_content_num",
                                    2);
                        }
                        if (jsonObject.has("wmk_max_content_num")) {
                            maxContentNum = jsonObject.optInt("wmk_max_content_num",
                                    6);
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged. The limits keep their defaults, because
                        // the JSONObject constructor is the only call here that can throw.
                        e.printStackTrace();
                    }
                }
            }
        }
        return new int[]{minContentNum, maxContentNum};
    }

    public CanvasEditElementGroup getGroup() {
        return group;
    }

    /**
     * Replaces the text of one row; a row past the end is ignored. Outside repeat mode the view is
     * not rebuilt here.
     */
    public void setItemText(int row, String content) {
        if (null == group) {
            return;
        }
        if (null == slots || row >= slots.size()) {
            return;
        }
        Slot slot = slots.get(row);
        if (null != slot.textMember && null != slot.textMember.element) {
            ((CanvasEditElementText) slot.textMember.element).setTextContentWithNotify(content, true, false);
        }

        // In repeat mode the whole group view is rebuilt so the new text shows.
        if (TextUtils.equals("repeat", ((CanvasGroupContent) group.getContentData()).mode)) {
            group.resetAndRenderGroupView();
        }
    }

    /**
     * 删除行
     */
    public void removeItem(int index) {
        if (null == group) {
            return;
        }
        // An index past the end, or an empty row list, leaves the group unchanged. Removal also
        // needs row 0 to have text, because its geometry places the row that moves into position
        // 0.
        if (null == slots || slots.isEmpty() || index >= slots.size()) {
            return;
        }
        // Both templates are read before anything moves or is deleted, so they still describe the
        // original rows 0 and 1.
        TextStyle mainStyle = buildTextStyle(slots.get(0));
        if (null == mainStyle) {
            return;
        }
        // fall back to the first row's style when the second row has none
        TextStyle otherStyle = mainStyle;
        if (slots.size() >= 2) {
            TextStyle secondStyle = buildTextStyle(slots.get(1));
            if (null != secondStyle) {
                otherStyle = secondStyle;
            }
        }

        // Each row after the removed one moves up one place to index i - 1, and its members are
        // renamed to match.
        for (int i = index + 1; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            slot.index = i - 1;
            // i is 1 only when row 0 is removed, and the old row 1 then takes row 0's exact
            // geometry. Other rows use the second-row template offset by (i - 2) pitches, which is
            // the spot for their new index i - 1. Example: removing row 0 of three, with template
            // top 50, sends old row 2 to top 50.
            if (1 == i) {
                if (null == slot.iconMember) {
                    group.updateGroupMemberInfo(slot.textMember,
                            mainStyle.bounds.left,
                            mainStyle.bounds.top,
                            mainStyle.bounds.width(),
                            mainStyle.bounds.height(),
                            mainStyle.rotation);
                } else {
                    group.updateGroupMemberInfo(slot.textMember,
                            mainStyle.bounds.left + mainStyle.bounds.height(),
                            mainStyle.bounds.top,
                            mainStyle.bounds.width() - mainStyle.bounds.height(),
                            mainStyle.bounds.height(),
                            mainStyle.rotation);
                    group.updateGroupMemberInfo(slot.iconMember,
                            mainStyle.bounds.left,
                            mainStyle.bounds.top,
                            mainStyle.bounds.height(),
                            mainStyle.bounds.height(),
                            mainStyle.rotation);
                    // A moved row that has an icon also gets the template's text size when its own
                    // size differs, so it matches the row whose place it takes.
                    if (null != slot.textMember) {
                        if (((CanvasTextContent) slot.textMember.element.getContentData()).textSize != mainStyle.textSize) {
                            ((CanvasEditElementText) slot.textMember.element).setTextSizeWithNotify(mainStyle.textSize, true, false);
                        }
                    }
                }
            } else {
                // Same placement as the icon branch but without the icon square, so the text spans
                // the full template width.
                if (null == slot.iconMember) {
                    group.updateGroupMemberInfo(slot.textMember,
                            otherStyle.bounds.left,
                            otherStyle.bounds.top + ((i - 2) * otherStyle.bounds.height() * 1.5f),
                            otherStyle.bounds.width(),
                            otherStyle.bounds.height(),
                            otherStyle.rotation);
                } else {
                    group.updateGroupMemberInfo(slot.textMember,
                            otherStyle.bounds.left + otherStyle.bounds.height(),
                            otherStyle.bounds.top + ((i - 2) * otherStyle.bounds.height() * 1.5f),
                            otherStyle.bounds.width() - otherStyle.bounds.height(),
                            otherStyle.bounds.height(),
                            otherStyle.rotation);
                    group.updateGroupMemberInfo(slot.iconMember,
                            otherStyle.bounds.left,
                            otherStyle.bounds.top + ((i - 2) * otherStyle.bounds.height() * 1.5f),
                            otherStyle.bounds.height(),
                            otherStyle.bounds.height(),
                            otherStyle.rotation);
                    if (null != slot.textMember) {
                        if (((CanvasTextContent) slot.textMember.element.getContentData()).textSize != otherStyle.textSize) {
                            ((CanvasEditElementText) slot.textMember.element).setTextSizeWithNotify(otherStyle.textSize, true, false);
                        }
                    }
                }
            }
            if (null != slot.textMember) {
                slot.textMember.element.setName(String.format("wmk.text_%d", slot.index));
            }
            if (null != slot.iconMember) {
                slot.iconMember.element.setName(String.format("wmk.icon_%d", slot.index));
            }
        }

        // The removed row's members are deleted only after the later rows have moved. The slot
        // leaves the list last, so slots.get(index) still finds it here.
        CanvasEditElementGroup.GroupMember textMemberToDelete = slots.get(index).textMember;
        if (null != textMemberToDelete) {
            group.removeGroupMember(textMemberToDelete.element);
        }
        CanvasEditElementGroup.GroupMember iconMemberToDelete = slots.get(index).iconMember;
        if (null != iconMemberToDelete) {
            group.removeGroupMember(iconMemberToDelete.element);
        }
        slots.remove(index);

        // Each stretchable background shrinks by the same 1.5-height pitch that insertItem adds.
        // If only one row existed, the pitch comes from that row's own height.
        int n = photoMembers.size();
        for (int i = 0; i < n; i++) {
            CanvasEditElementGroup.GroupMember photoMember = photoMembers.get(i);
            CanvasNinePatch nineSlice = ((CanvasPhotoContent) photoMember.element.getContentData()).imageNinePatch;
            if (null == nineSlice || null == nineSlice.stretchArea) {
                continue;
            }

            group.setGroupMemberDimension(photoMember, photoMember.width, photoMember.height - otherStyle.bounds.height() * 1.5f);
        }

        // The group view is rebuilt once, after the moves, deletions and resizes.
        group.resetAndRenderGroupView();
    }

    /**
     * Sets one solid colour on every row's text, every icon fill and every wmk.image member,
     * nine-patch or not. An empty colour is ignored, and the view is rebuilt only in repeat mode.
     */
    public void setSolidColour(final String colour) {
        if (null == group) {
            return;
        }
        if (TextUtils.isEmpty(colour)) {
            return;
        }
        // The colour setters take a list, so the single colour becomes a one-element fixed-size
        // list; a solid fill passes null positions and direction 0.
        List<String> colours = Arrays.asList(colour);

        if (null != slots && !slots.isEmpty()) {
            for (Slot slot : slots) {
                if (null != slot.textMember) {
                    if (null != slot.textMember.element) {
                        ((CanvasEditElementText) slot.textMember.element).setTextColour(
                                "solid",
                                colours,
                                null,
                                0,
                                false
                        );
                    }
                }
                if (null != slot.iconMember) {
                    if (null != slot.iconMember.element) {
                        ((PhotoEditElement) slot.iconMember.element).setFillColour(
                                "solid",
                                colours,
                                null,
                                0,
                                false
                        );
                    }
                }
            }
        }
        if (null != photoMembers && !photoMembers.isEmpty()) {
            for (int i = 0; i < photoMembers.size(); i++) {
                CanvasEditElementGroup.GroupMember photoMember = photoMembers.get(i);
                if (null != photoMember) {
                    if (null != photoMember.element) {
                        ((PhotoEditElement) photoMember.element).setFillColour(
                                "solid",
                                colours,
                                null,
                                0,
                                false
                        );
                    }
                }
            }
        }

        if (TextUtils.equals("repeat", ((CanvasGroupContent) group.getContentData()).mode)) {
            group.resetAndRenderGroupView();
        }
    }

    public void setGroupOpacity(float opacity) {
        if (null == group) {
            return;
        }
        // Values outside the closed range 0 to 1 are ignored, and both ends are accepted.
        if (opacity < 0 || opacity > 1) {
            return;
        }
        group.setOpacity(opacity);
    }

    /**
     * Applies the font to every row's text. Only null is rejected, so any other string, including
     * an empty one, is passed on.
     */
    public void setTextFont(String fontName) {
        if (null == group) {
            return;
        }
        if (null == slots || slots.isEmpty()) {
            return;
        }

        if (null == fontName) {
            return;
        }

        for (Slot slot : slots) {
            if (null != slot.textMember) {
                if (null != slot.textMember.element) {
                    ((CanvasEditElementText) slot.textMember.element).setTextTypefaceWithNotify(fontName, true, false);
                }
            }
        }
    }

    /**
     * 更新group的配置并榜定
     */
    public void bindGroup(CanvasEditElementGroup group) {
        // Binding replaces all earlier state; a null group is ignored and keeps the current
        // binding.
        if (null == group) {
            return;
        }
        this.group = group;

        // Rows, image members and cached limits are cleared so nothing from the earlier group
        // remains. The zeroed limits make getMinMaxContentNum read the new group's custom data.
        this.slots.clear();
        this.photoMembers.clear();
        this.minContentNum = 0;
        this.maxContentNum = 0;

        // Members are sorted by name prefix; members with an empty name or any other prefix are
        // not managed.
        for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
            String content = member.element.getContentData().name;
            if (TextUtils.isEmpty(content))
                continue;

            if (content.startsWith("wmk.text") || content.startsWith("wmk.icon")) {
                addMemberToSlot(member);
            } else if (content.startsWith("wmk.image")) {
                this.photoMembers.add(member);
            }
        }

        // Rows are ordered by the number in their names, ascending.
        Collections.sort(slots, new Comparator<Slot>() {
            @Override
            public int compare(Slot s1, Slot s2) {
                return s1.index - s2.index;
            }
        });

        // Gaps in the numbering are closed: the rows become 0 to n-1 in order and their members
        // are renamed, so rows numbered 2, 5 and 9 become 0, 1 and 2.
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            slot.index = i;
            if (null != slot.textMember && null != slot.textMember.element) {
                slot.textMember.element.setName(String.format("wmk.text_%d", i));
            }
            if (null != slot.iconMember && null != slot.iconMember.element) {
                slot.iconMember.element.setName(String.format("wmk.icon_%d", i));
            }
        }
    }

    /**
     * Changes only the crisscross value. Scale and spacing carry over from the current repeat
     * parameters, or are 1 and 0 when none exist yet.
     */
    public void setRepeatCrisscross(float crisscross) {
        if (null == group) {
            return;
        }
        float scale = 1;
        float spacing = 0;
        CanvasGroupContent.CanvasRepeatParam param = ((CanvasGroupContent) group.getContentData()).repeatParam;
        if (null != param) {
            scale = param.scale;
            spacing = param.spacing;
        }
        group.setGroupRepeatParam(scale, spacing, crisscross);
    }

    /**
     * Switches the group between "repeat" and "normal", the same mode string that setItemText and
     * setSolidColour check.
     */
    public void setRepeatMode(boolean repeat) {
        if (null == group) {
            return;
        }
        group.setGroupMode(repeat ? "repeat" : "normal");
    }

    /**
     * Rotates the group as a whole; single rows are not rotated here.
     */
    public void setRotation(float rotation) {
        if (null == group) {
            return;
        }
        group.setRotation(rotation);
    }

    /**
     * Changes only the scale. Spacing and crisscross carry over from the current repeat
     * parameters, or are both 0 when none exist.
     */
    public void setRepeatScale(float scale) {
        if (null == group) {
            return;
        }
        float spacing = 0;
        float crisscross = 0;
        CanvasGroupContent.CanvasRepeatParam param = ((CanvasGroupContent) group.getContentData()).repeatParam;
        if (null != param) {
            spacing = param.spacing;
            crisscross = param.crisscross;
        }
        group.setGroupRepeatParam(scale, spacing, crisscross);
    }

    /**
     * Changes only the spacing. Scale and crisscross carry over, or are 1 and 0 when no repeat
     * parameters exist.
     */
    public void setRepeatSpacing(float spacing) {
        if (null == group) {
            return;
        }
        float scale = 1;
        float crisscross = 0;
        CanvasGroupContent.CanvasRepeatParam param = ((CanvasGroupContent) group.getContentData()).repeatParam;
        if (null != param) {
            scale = param.scale;
            crisscross = param.crisscross;
        }
        group.setGroupRepeatParam(scale, spacing, crisscross);
    }
}
