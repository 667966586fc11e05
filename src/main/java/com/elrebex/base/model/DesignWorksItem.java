/*
 * A work page, with its H5 code, message count, video data and the progress of video generation.
 */
package com.elrebex.base.model;

import com.google.gson.JsonObject;

/**
 * 作品中的一页
 */
public class DesignWorksItem extends DesignContentItem {
    public long designId;
    // H5作品编码
    public String code;
    // 新留言数
    public int hasNewMessage;
    // 视频作品
    public long videoId;
    public JsonObject videoInfo;
    // 1制作中，2成功，3失败，4内容违规
    public int generateStatus;
    // 预计完成时间（毫秒）
    public long finishTimeStamp;
}
