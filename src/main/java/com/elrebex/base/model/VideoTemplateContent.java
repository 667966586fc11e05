package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 类描述:视频模版
 */
public class VideoTemplateContent implements Serializable
{
    // 静音视频资源地址
    public String videoUrl;
    // 封面图片
    public String previewImg;
    // 创建时间
    public String createDatetime;
    // 用户ID
    public long userId;
    // 模版
    public long templateId;
    // 任务ID
    public long videoId;
    // 是否已提交
    public int generateStatus;
    // json
    public String jsonUrl;
    // 视频
    public String videoName;
    // 模版介绍
    public String introduce;
    // 生成视频完成时间
    public String finishDatetime;
    // 生成视频完成时间戳, 毫秒
    public long finishTimeStamp;
}
