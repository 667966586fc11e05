package com.elrebex.base.ui;

import android.content.Context;

/**
 * The header of the AI avatar preview, whose pull closes the dialog like the other previews: it
 * shows nothing, as RefreshNullHeader.
 */
public class RefreshHeader extends RefreshNullHeader {
    public RefreshHeader(Context context) {
        super(context);
    }
}
