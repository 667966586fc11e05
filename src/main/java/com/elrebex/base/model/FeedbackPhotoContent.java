/*
 * The constructor sets both public fields; nothing checks the path, so an add-photo item may carry
 * null.
 */
package com.elrebex.base.model;

/**
 * 意见反馈中的一张图片，或“添加图片”项
 */
public class FeedbackPhotoContent {
    public String mPhotoPath;
    public boolean mIsAddPhotoItem;

    public FeedbackPhotoContent(String photoPath, boolean isAddPhotoItem) {
        mPhotoPath = photoPath;
        mIsAddPhotoItem = isAddPhotoItem;
    }
}
