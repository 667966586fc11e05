package com.elrebex.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

// 空白刷新头
public class RefreshNullHeader extends SimpleComponent implements RefreshHeader {
    /**
     * A header that shows nothing, for layouts where the pull gesture only triggers onRefresh (the
     * preview dialogs close on it). SimpleComponent's defaults do nothing and finish at once.
     */
    public RefreshNullHeader(Context context) {
        this(context, null);
    }

    public RefreshNullHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
