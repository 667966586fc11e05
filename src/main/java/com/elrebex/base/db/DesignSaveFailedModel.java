/*
 * Stores, through LitePal, the record of a design that either failed to save or was auto-saved
 * (failedType tells which), and presents it through ITemplateModel so it can be listed like a
 * template. Its files live in two slot directories, A and B, under PathUtil paths built from the
 * user and design ids. Readers pick whichever slot was written more recently. Interface members
 * with no backing data are no-ops or return fixed values, and several interface names share one
 * field.
 */
package com.elrebex.base.db;

import com.elrebex.base.response.ICommon.ITemplateModel;
import com.elrebex.base.util.PathUtil;

import java.io.File;

import org.litepal.crud.LitePalSupport;

public class DesignSaveFailedModel extends LitePalSupport implements ITemplateModel {
    /**
     * Values for failedType; a new record starts as SAVE_FAILED_TYPE.
     */
    public static final int SAVE_FAILED_TYPE = 0;
    public static final int AUTO_SAVE_TYPE = 1;

    private long designId;
    private String title;
    private int height;
    private int width;
    private String imaDomain;
    private long templateId;
    private int failedType = SAVE_FAILED_TYPE;
    private boolean needEdit;
    private long time;
    private long userId;

    /**
     * Chooses between two slot files. If only one exists, that one wins; if neither exists, the
     * result is null; otherwise the later lastModified wins, and a tie goes to fileB. For example,
     * A at 5000 and B at 7000 returns B.
     */
    private File getLastUpdateFile(File fileA, File fileB) {
        if (fileA.exists() && !fileB.exists()) {
            return fileA;
        }

        if (!fileA.exists() && fileB.exists()) {
            return fileB;
        }

        if (!fileA.exists() && !fileB.exists()) {
            return null;
        }

        if (fileA.lastModified() > fileB.lastModified()) {
            return fileA;
        }

        return fileB;
    }

    /**
     * Returns the newer of the two slots' data.json, or null if neither exists. It uses the userId
     * argument, not the stored field. The file name is appended with no separator, so each slot
     * path must already end with one.
     */
    public File getAutoSaveLastUpdateFilePath(long userId) {
        String designARootPath = PathUtil.getSaveFailedDesignAPath(userId, designId);
        String designBRootPath = PathUtil.getSaveFailedDesignBPath(userId, designId);
        String sourceFileAPath = designARootPath + "data.json";
        String sourceFileBPath = designBRootPath + "data.json";

        File sourceFileA = new File(sourceFileAPath);
        File sourceFileB = new File(sourceFileBPath);
        return getLastUpdateFile(sourceFileA, sourceFileB);
    }

    @Override
    public long getDesignId() {
        return designId;
    }

    public int getFailedType() {
        return failedType;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public String getImaDomain() {
        return imaDomain;
    }

    /**
     * Backed by the same imaDomain field as getImaDomain and setImgDomain.
     */
    @Override
    public String getImgDomain() {
        return imaDomain;
    }

    @Override
    public String getImgUrl() {
        return null;
    }

    @Override
    public int getIsBuy() {
        return 0;
    }

    @Override
    public int getIsCollect() {
        return 0;
    }

    @Override
    public int getIsVip() {
        return 0;
    }

    /**
     * The item view size is the design's own size. setItemViewHeight and setItemViewWidth write
     * the same fields as setHeight and setWidth.
     */
    @Override
    public int getItemViewHeight() {
        return height;
    }

    @Override
    public int getItemViewWidth() {
        return width;
    }

    @Override
    public int getMediaType() {
        return 1;
    }

    @Override
    public String getPreviewImgUrl() {
        // A thumb.jpg in the design's base directory takes priority over the slot thumbnails.
        String previewImg = PathUtil.getSaveFailedDesignPath(userId, designId) + "thumb.jpg";
        if (new File(previewImg).exists()) {
            return previewImg;
        }

        String designARootPath = PathUtil.getSaveFailedDesignAPath(userId, designId);
        String designBRootPath = PathUtil.getSaveFailedDesignBPath(userId, designId);
        String previewImgAPath = designARootPath + "thumb.jpg";
        String previewImgBPath = designBRootPath + "thumb.jpg";

        // Falls back to the newer slot thumbnail; an empty string, not null, means no preview file
        // exists.
        File lastUpdateFile = getLastUpdateFile(new File(previewImgAPath), new File(previewImgBPath));
        return lastUpdateFile == null ? "" : lastUpdateFile.getPath();
    }

    @Override
    public long getTemplateId() {
        return templateId;
    }

    @Override
    public int getTemplateType() {
        return 0;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public boolean isNeedEdit() {
        return needEdit;
    }

    @Override
    public void setDesignId(long designId) {
        this.designId = designId;
    }

    public void setFailedType(int failedType) {
        this.failedType = failedType;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    public void setImaDomain(String imaDomain) {
        this.imaDomain = imaDomain;
    }

    @Override
    public void setImgDomain(String domain) {
        imaDomain = domain;
    }

    /**
     * The image URL, buy, collect, VIP, JSON URL, media type, preview and template type setters
     * are ignored. Their getters return fixed values or derive the value from files.
     */
    @Override
    public void setImgUrl(String imageUrl) {

    }

    @Override
    public void setIsBuy(int isBuy) {

    }

    @Override
    public void setIsCollect(int isCollect) {

    }

    @Override
    public void setIsVip(int isVip) {

    }

    @Override
    public void setItemViewHeight(int height) {
        this.height = height;
    }

    @Override
    public void setItemViewWidth(int width) {
        this.width = width;
    }

    @Override
    public void setJsonUrl(String jsonUrl) {

    }

    @Override
    public void setMediaType(int mediaType) {

    }

    public void setNeedEdit(boolean needEdit) {
        this.needEdit = needEdit;
    }

    @Override
    public void setPreviewImgUrl(String previewImgUrl) {

    }

    @Override
    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    @Override
    public void setTemplateType(int templateType) {

    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String getJsonUrl() {
        return null;
    }
}
