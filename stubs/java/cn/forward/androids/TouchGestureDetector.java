// Stand-in for cn.forward.androids (the forward gesture library), which no registry serves: one-finger drags (begin, move, end) and two-finger pinches, over Android's GestureDetector and ScaleGestureDetector.
package cn.forward.androids;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class TouchGestureDetector {
    /** What a view does with the gestures; each method has a default that does nothing. */
    public static class OnTouchGestureListener {
        public void onScrollBegin(MotionEvent event) {
        }

        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            return false;
        }

        public void onScrollEnd(MotionEvent event) {
        }

        public boolean onScaleBegin(ScaleGestureDetectorApi27 detector) {
            return false;
        }

        public boolean onScale(ScaleGestureDetectorApi27 detector) {
            return false;
        }

        public void onScaleEnd(ScaleGestureDetectorApi27 detector) {
        }
    }

    private final Context mContext;
    private final OnTouchGestureListener mListener;
    private final GestureDetector mGestureDetector;
    /** Made at the first touch after the span settings change. */
    private ScaleGestureDetectorApi27 mScaleDetector;
    private int mScaleSpanSlop = -1;
    private int mScaleMinSpan = -1;
    private boolean mScrollAfterScaled = true;
    /** A drag is under way (onScrollBegin was called and onScrollEnd not yet). */
    private boolean mScrolling;
    /** The fingers have pinched since the first one went down. */
    private boolean mScaledInGesture;
    private MotionEvent mDownEvent;

    private final ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScaledInGesture = true;
            return mListener.onScaleBegin(mScaleDetector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return mListener.onScale(mScaleDetector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mListener.onScaleEnd(mScaleDetector);
        }
    };

    public TouchGestureDetector(Context context, OnTouchGestureListener listener) {
        mContext = context;
        mListener = listener;
        // Only onDown and onScroll are overridden here, so taps, long presses, double taps and
        // flings never reach the listener in this stub, unlike cn.forward.androids, whose
        // OnTouchGestureListener also receives callbacks such as onSingleTapUp, onLongPress and
        // onFling.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e2.getPointerCount() > 1 || mScaleDetector.isInProgress() || (mScaledInGesture && !mScrollAfterScaled)) {
                    return false;
                }
                if (!mScrolling) {
                    mScrolling = true;
                    mListener.onScrollBegin(mDownEvent);
                }
                return mListener.onScroll(mDownEvent, e2, distanceX, distanceY);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mScaleDetector == null) {
            mScaleDetector = new ScaleGestureDetectorApi27(mContext, mScaleSpanSlop, mScaleMinSpan, mScaleListener);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mScaledInGesture = false;
            if (mDownEvent != null) {
                mDownEvent.recycle();
            }
            mDownEvent = MotionEvent.obtain(event);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            endScroll(event);
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endScroll(event);
        }
        return handled;
    }

    private void endScroll(MotionEvent event) {
        if (mScrolling) {
            mScrolling = false;
            mListener.onScrollEnd(event);
        }
    }

    public void setScaleSpanSlop(int spanSlop) {
        mScaleSpanSlop = spanSlop;
        mScaleDetector = null;
    }

    public void setScaleMinSpan(int minSpan) {
        mScaleMinSpan = minSpan;
        mScaleDetector = null;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        mGestureDetector.setIsLongpressEnabled(enabled);
    }

    public void setIsScrollAfterScaled(boolean scrollAfterScaled) {
        mScrollAfterScaled = scrollAfterScaled;
    }
}
