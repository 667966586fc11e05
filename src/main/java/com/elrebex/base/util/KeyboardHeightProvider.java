package com.elrebex.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard while the activity's own window doesn't resize for it: an invisible,
 * zero-width popup that does resize sits over the screen, and the part of the screen it loses at
 * the bottom is the keyboard.
 */
public class KeyboardHeightProvider extends PopupWindow {
    private final Activity mActivity;
    private final View mPopupView;
    private final View mParentView;
    private KeyboardHeightObserver mObserver;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        mActivity = activity;
        mPopupView = new View(activity);
        setContentView(mPopupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        mParentView = activity.findViewById(android.R.id.content);
        mPopupView.getViewTreeObserver().addOnGlobalLayoutListener(this::handleOnGlobalLayout);
    }

    /**
     * Shows the measuring popup once the activity's window can hold it.
     */
    public void start() {
        if (!isShowing() && mParentView.getWindowToken() != null) {
            showAtLocation(mParentView, Gravity.NO_GRAVITY, 0, 0);
        } else if (!isShowing()) {
            mParentView.post(this::start);
        }
    }

    public void close() {
        mObserver = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        mObserver = observer;
    }

    private void handleOnGlobalLayout() {
        Rect visible = new Rect();
        mPopupView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        if (mObserver != null) {
            mObserver.onKeyboardHeightChanged(screenHeight - visible.bottom, mActivity.getResources().getConfiguration().orientation);
        }
    }
}
