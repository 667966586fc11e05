/*
 * A local editing draft stored through LitePal, with its pages in itemList. fromWorksContent loads
 * the draft for a given user and work. toWorksContent turns it into a DesignWorksContent so drafts
 * can appear in works lists. updateTime, updateState, saveToDB and deleteFromDB keep the stored
 * row current.
 */
package com.elrebex.base.model;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地编辑数据（草稿），保存在本地数据库
 * state：1编辑中，2已保存到本地，3上传中，4已上传
 */
public class EditContent extends LitePalSupport {
    public long worksId;
    public long designId;
    public long templateId;
    public long userId;
    public String name;
    public int width;
    public int height;
    // 尺寸单位：1像素，2毫米
    public int sizeUnit;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public int state;
    // 更新时间（秒）
    public long time;
    // 模板资源域名
    public String resDomain;
    public boolean isVipTemplate;
    public boolean isBuyTemplate;
    public List<EditContentItem> itemList = new ArrayList<>();

    /**
     * 查找作品对应的本地编辑数据，没有时返回null
     */
    public static EditContent fromWorksContent(long userId, DesignWorksContent worksContent) {
        if (worksContent == null) {
            return null;
        }
        // IDs are passed as strings to fill the placeholders. The second argument true asks
        // LitePal to load associations eagerly, so itemList is populated.
        List<EditContent> list = LitePal.where("userId=? and worksId=?", String.valueOf(userId), String.valueOf(worksContent.userWorksId)).find(EditContent.class, true);
        // When several drafts match, only the first is returned.
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /**
     * 转换为本地作品，用于在作品/草稿列表中显示
     */
    public DesignWorksContent toWorksContent() {
        DesignWorksContent worksContent = new DesignWorksContent();
        worksContent.userWorksId = worksId;
        worksContent.templateId = templateId;
        worksContent.name = name;
        // Always marked as an image design; the draft stores no type.
        worksContent.designType = 1;
        // sizeUnit uses the same codes as sizeType (1 pixels, 2 millimetres), so it copies across
        // unchanged.
        worksContent.sizeType = sizeUnit;
        worksContent.width = width;
        worksContent.height = height;
        worksContent.mmWidth = mmWidth;
        worksContent.mmHeight = mmHeight;
        worksContent.mmBleed = mmBleed;
        // Booleans become the 1 or 0 ints that DesignContent expects.
        worksContent.isVipTemplate = isVipTemplate ? 1 : 0;
        worksContent.isBuyTemplate = isBuyTemplate ? 1 : 0;
        worksContent.editState = state;
        // time is in seconds, so ×1000 gives milliseconds, e.g. 120 becomes 120000. The draft has
        // no separate creation time, so both timestamps are the same.
        worksContent.createdTimeMillis = time * 1000;
        worksContent.updatedTimeMillis = time * 1000;
        worksContent.itemList = new ArrayList<>();
        if (itemList != null) {
            for (EditContentItem item : itemList) {
                DesignWorksItem worksItem = new DesignWorksItem();
                worksItem.designId = item.designId;
                worksItem.typeTemplateId = item.typeTemplateId;
                worksItem.typeTemplateName = item.typeTemplateName;
                // Every page takes the draft's overall size, not a size of its own.
                worksItem.width = width;
                worksItem.height = height;
                // The local thumbnail path stands in for the page image URL.
                worksItem.imgUrl = item.thumbURI;
                worksContent.itemList.add(worksItem);
            }
            if (!itemList.isEmpty()) {
                // The cover is the first page's thumbnail; with no pages it stays null. isLocal is
                // not set here and stays false.
                worksContent.cover = itemList.get(0).thumbURI;
            }
        }
        return worksContent;
    }

    public void updateTime() {
        // Whole seconds, matching the ×1000 in toWorksContent.
        time = System.currentTimeMillis() / 1000;
    }

    /**
     * 更新状态，saveToDB为true时同时写入数据库
     */
    public void updateState(int state, boolean saveToDB) {
        // The new state is kept in memory even when saveToDB is false, and reaches the database
        // only on a later save.
        this.state = state;
        if (saveToDB) {
            saveToDB();
        }
    }

    /**
     * 保存（各页随本身一起保存）
     */
    public void saveToDB() {
        save();
    }

    public void deleteFromDB() {
        delete();
    }
}
