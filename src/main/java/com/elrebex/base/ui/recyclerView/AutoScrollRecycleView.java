/*
 * Shows the images handed to setBitmaps in a horizontal list whose adapter reports a huge item
 * count and maps each position onto an image by modulo, so the strip never reaches an end. init
 * must run first to install the layout manager and adapter; before that, setBitmaps and setSubs
 * only store data. Scrolling is driven by mScrollFrame, a runnable that reposts itself each
 * animation frame and moves the strip by the time elapsed since the last frame. startFrames
 * restarts that chain whenever the images, the auto-scroll flag, attachment or the touch state
 * change. The chain stops on its own once isAutoScrolling turns false.
 */
package com.elrebex.base.ui.recyclerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An endless horizontal strip of images (each with an optional subtitle below) that scrolls by
 * itself while auto-scroll is on. A touch pauses it; the finger may drag the strip when touch
 * scrolling is on, and the fling after it is capped by the max fling velocity.
 */
public class AutoScrollRecycleView extends RecyclerView
{
    /**
     * Owned copy of the images; setBitmaps replaces its contents rather than the list, so the
     * adapter always reads this one instance.
     */
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    /**
     * May be shorter than the images or null; images past its end show no subtitle.
     */
    private List<String> mSubs;
    private boolean mAutoScrollable;
    private boolean mTouchScrollable = true;
    /**
     * True from a finger down until up or cancel; it pauses auto-scroll.
     */
    private boolean mTouching;
    /**
     * Clamp for both fling axes; the default leaves flings unchanged.
     */
    private int mMaxFlingVelocity = Integer.MAX_VALUE;
    // Auto-scroll speed: this many milliseconds for each dp of travel; 20 gives 50 dp per second.
    private float mMillsecondsPreInch = 20;
    private ViewPager mViewPager;
    /**
     * 0 means no frame has run yet, so the next frame only records the time and moves nothing,
     * avoiding a jump after a pause.
     */
    private long mLastFrameTime;
    /**
     * Carries the sub-pixel remainder between frames, because scrollBy takes whole pixels.
     */
    private float mPendingDistance;

    private final Runnable mScrollFrame = new Runnable()
    {
        @Override
        public void run()
        {
            if (!isAutoScrolling())
            {
                // Resetting the time means a later restart does not count the paused interval as
                // travel.
                mLastFrameTime = 0;
                return;
            }
            long now = System.currentTimeMillis();
            if (mLastFrameTime != 0)
            {
                // Elapsed ms times density over ms-per-dp gives pixels; example: 16 ms at density
                // 2 with the default 20 gives 1.6 px, so 1 px scrolls and 0.6 carries, and a
                // second 16 ms frame makes 2.2, scrolling 2 and carrying 0.2.
                mPendingDistance += (now - mLastFrameTime) * getResources().getDisplayMetrics().density / mMillsecondsPreInch;
                int distance = (int) mPendingDistance;
                mPendingDistance -= distance;
                scrollBy(distance, 0);
            }
            mLastFrameTime = now;
            postOnAnimation(this);
        }
    };

    public AutoScrollRecycleView(@NonNull Context context)
    {
        this(context, null);
    }

    public AutoScrollRecycleView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void init()
    {
        // The layout manager must be set before the adapter can lay out items.
        setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        setAdapter(new ImageAdapter());
    }

    public void setBitmap(Bitmap bitmap)
    {
        setBitmaps(Collections.singletonList(bitmap));
    }

    public void setBitmaps(List<Bitmap> bitmaps)
    {
        mBitmaps.clear();
        mBitmaps.addAll(bitmaps);
        // Without an adapter, init has not run yet, so there is nothing to notify.
        if (getAdapter() != null)
        {
            getAdapter().notifyDataSetChanged();
        }
        if (getAdapter() != null && !mBitmaps.isEmpty())
        {
            // Starts mid-way, at the first image, so the strip can be dragged both ways.
            scrollToPosition(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % mBitmaps.size());
        }
        startFrames();
    }

    public void setSubs(List<String> subs)
    {
        mSubs = subs;
        if (getAdapter() != null)
        {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setAutoScrollable(boolean autoScrollable)
    {
        mAutoScrollable = autoScrollable;
        // Turning the flag on starts the frame chain; turning it off lets the next frame stop it.
        startFrames();
    }

    public void setTouchScrollable(boolean touchScrollable)
    {
        mTouchScrollable = touchScrollable;
    }

    public void setMaxFlingVelocity(int maxFlingVelocity)
    {
        mMaxFlingVelocity = maxFlingVelocity;
    }

    public void setMillsecondsPreInch(float millsecondsPreInch)
    {
        // Read on each frame, so a new value takes effect at once without a restart.
        mMillsecondsPreInch = millsecondsPreInch;
    }

    /**
     * The pager that holds this strip: it keeps out of a touch that starts on the strip, so a drag
     * moves the strip and not the page.
     */
    public void attachViewPager(ViewPager viewPager)
    {
        mViewPager = viewPager;
    }

    private boolean isAutoScrolling()
    {
        return mAutoScrollable && !mTouching && isAttachedToWindow() && !mBitmaps.isEmpty();
    }

    private void startFrames()
    {
        // Removing any pending frame first keeps at most one chain running, since every caller may
        // run while a chain is already posted.
        removeCallbacks(mScrollFrame);
        mLastFrameTime = 0;
        if (isAutoScrolling())
        {
            postOnAnimation(mScrollFrame);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startFrames();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the chain while detached; onAttachedToWindow starts it again.
        removeCallbacks(mScrollFrame);
    }

    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        // Clamps each axis into -max..max; example: with max 3000, a velocity of -5000 becomes
        // -3000.
        int vx = Math.max(-mMaxFlingVelocity, Math.min(mMaxFlingVelocity, velocityX));
        int vy = Math.max(-mMaxFlingVelocity, Math.min(mMaxFlingVelocity, velocityY));
        return super.fling(vx, vy);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // Down pauses the strip before super handles the event, so no frame moves it under the
        // finger.
        if (MotionEvent.ACTION_DOWN == action)
        {
            mTouching = true;
            if (mViewPager != null)
            {
                mViewPager.requestDisallowInterceptTouchEvent(true);
            }
        }
        else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
        {
            mTouching = false;
            // Resumes from a fresh timestamp once the finger lifts or the gesture is cancelled.
            startFrames();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // With touch scrolling off, the list never steals a gesture from its children.
        return mTouchScrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consuming the event even when touch scrolling is off keeps the gesture here, so the up
        // or cancel that resumes auto-scroll still arrives.
        return mTouchScrollable ? super.onTouchEvent(event) : true;
    }

    private class ImageAdapter extends Adapter<ViewHolder>
    {
        @Override
        public int getItemCount()
        {
            // Endless: positions wrap round the images.
            return mBitmaps.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // The item's children are read back by index in onBindViewHolder: 0 is the image, 1
            // the subtitle, so this order must stay.
            LinearLayout itemView = new LinearLayout(parent.getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            itemView.setPadding(ScreenUtil.dp2px(4), 0, ScreenUtil.dp2px(4), 0);
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            itemView.addView(imageView);
            TextView subView = new TextView(parent.getContext());
            subView.setTextColor(Color.DKGRAY);
            subView.setTextSize(12);
            subView.setGravity(Gravity.CENTER);
            itemView.addView(subView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(24)));
            itemView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // An empty subclass, because ViewHolder is abstract.
            return new ViewHolder(itemView) {};
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            // Wraps the endless position onto an image; example: position 7 with 3 images shows
            // image 1.
            int index = position % mBitmaps.size();
            Bitmap bitmap = mBitmaps.get(index);
            LinearLayout itemView = (LinearLayout) holder.itemView;
            ImageView imageView = (ImageView) itemView.getChildAt(0);
            TextView subView = (TextView) itemView.getChildAt(1);
            boolean hasSub = mSubs != null && index < mSubs.size();
            subView.setVisibility(hasSub ? VISIBLE : GONE);
            subView.setText(hasSub ? mSubs.get(index) : "");

            // The image fills the height left over by the subtitle and keeps its own aspect.
            int height = getHeight() - (hasSub ? ScreenUtil.dp2px(24) : 0);
            // Width follows the image's aspect ratio; example: height 200 and a 300x150 image give
            // width 400. A missing image or zero height falls back to a square.
            int width = bitmap == null || bitmap.getHeight() == 0 ? height : height * bitmap.getWidth() / bitmap.getHeight();
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            imageView.setImageBitmap(bitmap);
        }
    }
}
