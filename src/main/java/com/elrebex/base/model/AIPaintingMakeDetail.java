/*
 * Tracks one AI painting result slot in memory. Only the aspect ratio is set on construction.
 * Status starts at processing; the task ID, queue numbers, result image, URL and flags are
 * assigned later.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * AI绘画生成列表中的一项，只在本地使用
 */
public class AIPaintingMakeDetail {
    // 新建的项处于生成中
    public static final int MAKE_STATUS_PROCESSING = 0;
    public static final int MAKE_STATUS_SUCCEED = 1;
    public static final int MAKE_STATUS_FAILED = 2;

    // 宽高比
    public float aspect;
    public int status = MAKE_STATUS_PROCESSING;
    public String taskId;
    // 排队位置和排队总数
    public int queuePos;
    public int queueTotal;

    public Bitmap resultBitmap;
    public String resultUrl;
    public boolean isUnsafeResult;
    /**
     * A plain flag with no link to status; it can be true whatever stage the slot is in.
     */
    public boolean isSelected;

    public AIPaintingMakeDetail(float aspect) {
        this.aspect = aspect;
    }
}
