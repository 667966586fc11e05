// Stand-in for cn.forward.androids (the forward gesture library), which no registry serves: a pinch detector over Android's ScaleGestureDetector whose span slop and minimum span can be set (from Android 12 on).
package cn.forward.androids;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ScaleGestureDetectorApi27 {
    private final ScaleGestureDetector mDetector;

    ScaleGestureDetectorApi27(Context context, int spanSlop, int minSpan, ScaleGestureDetector.OnScaleGestureListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && spanSlop >= 0 && minSpan >= 0) {
            mDetector = new ScaleGestureDetector(context, spanSlop, minSpan, null, listener);
        } else {
            mDetector = new ScaleGestureDetector(context, listener);
        }
    }

    boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    boolean isInProgress() {
        return mDetector.isInProgress();
    }

    public float getFocusX() {
        return mDetector.getFocusX();
    }

    public float getFocusY() {
        return mDetector.getFocusY();
    }

    public float getScaleFactor() {
        return mDetector.getScaleFactor();
    }
}
