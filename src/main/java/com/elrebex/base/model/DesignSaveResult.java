package com.elrebex.base.model;

/**
 * 上传保存设计的结果
 */
public class DesignSaveResult {
    // 是否更新已有作品（否则为首次保存）
    public boolean isUpdate;
    // 作品使用的模板ID
    public long templateId;
}
