/*
 * Holds one entry of an AI background generation list in memory. The constructor records the
 * request: name, style, prompt, aspect and pixel size. Status, task ID and queue numbers are then
 * updated as generation proceeds, and the result images, URL and unsafe flag are filled in at the
 * end. clone gives a detached copy, so one entry can be edited without touching another.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * AI背景生成列表中的一项，只在本地使用
 */
public class AIBackgroundMakeDetail {
    // 新建的项处于生成中
    public static final int MAKE_STATUS_PROCESSING = 0;
    /**
     * Statuses 0, 1 and 2 are the only values the shown code defines; status is a plain int, so
     * nothing rejects any other value.
     */
    public static final int MAKE_STATUS_SUCCEED = 1;
    public static final int MAKE_STATUS_FAILED = 2;

    public String name;
    public long styleId;
    public String prompt;
    // 宽高比
    public float aspect;
    public int width;
    public int height;

    /**
     * Every new entry starts as processing, because the constructor never sets status.
     */
    public int status = MAKE_STATUS_PROCESSING;
    public String taskId;
    // 排队位置和排队总数
    public int queuePos;
    public int queueTotal;

    public Bitmap subjectBitmap;
    public Rect subjectRt;
    public float subjectRotate;

    public Bitmap resultDigOutBitmap;
    public Bitmap resultPreviewBitmap;
    public String resultUrl;
    public boolean isUnsafeResult;

    /**
     * Sets only the request fields; taskId, the images and resultUrl stay null, and queuePos and
     * queueTotal stay 0 until they are assigned.
     */
    public AIBackgroundMakeDetail(String name, long styleId, String prompt, float aspect, int width, int height) {
        this.name = name;
        this.styleId = styleId;
        this.prompt = prompt;
        this.aspect = aspect;
        this.width = width;
        this.height = height;
    }

    /**
     * 浅拷贝：图片共用，主体区域复制一份
     */
    @Override
    public AIBackgroundMakeDetail clone() {
        AIBackgroundMakeDetail detail = new AIBackgroundMakeDetail(name, styleId, prompt, aspect, width, height);
        detail.status = status;
        detail.taskId = taskId;
        detail.queuePos = queuePos;
        detail.queueTotal = queueTotal;
        detail.subjectBitmap = subjectBitmap;
        // Copying the Rect means moving the clone's subject region leaves the source's unchanged;
        // a null region stays null instead of throwing.
        detail.subjectRt = subjectRt != null ? new Rect(subjectRt) : null;
        detail.subjectRotate = subjectRotate;
        detail.resultDigOutBitmap = resultDigOutBitmap;
        detail.resultPreviewBitmap = resultPreviewBitmap;
        detail.resultUrl = resultUrl;
        detail.isUnsafeResult = isUnsafeResult;
        return detail;
    }
}
