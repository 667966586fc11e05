/*
 * Shows a step-by-step guide over the matting screen: a translucent dark layer with a circular
 * hole around the control being explained, plus a hint image beside it. The current step is
 * applied from onLayout whenever the bounds change. Step 1 circles the keep control; step 2
 * circles the discard control and moves the button. Step 3 drops the hole and shows the combined
 * keep, discard, drag and scale hints, and any step of 4 or more reports finish. The button
 * recycles both hint bitmaps and reports finish but does not advance the step itself.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class MattingGuideView extends ConstraintLayout implements View.OnClickListener {
    protected RectF mRectF;
    private Paint mPaint;
    private PorterDuffXfermode mDuffXfermode;
    private Path mHighlightPath;
    private View mViewKeep;
    private View mViewDiscard;
    /**
     * Window position of the highlighted view. initStep writes it and onDraw reads it to place the
     * hint image.
     */
    private int x, y;

    private OnGuideFinishListener mOnGuideFinishListener;

    private View contentView;
    private Button btnIKnow;

    /**
     * Step number starting at 1, changed only through setIndex.
     */
    private int index = 1;    //指引图步骤

    private Bitmap keepBitmap;  //保留坐标指引提示图片
    private Bitmap discardBitmap;   //去除坐标指引提示图片

    private View txt_matting_keep;
    private View txt_matting_discard;

    private View keepAndDiscard;

    private View scale;

    private View drag;

    private View bgKeep;


    public MattingGuideView(Context context) {
        super(context);
        initView();
    }

    public MattingGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MattingGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    //初始化小指引圆形区域
    private void initStep(int index) {
        // The radius is 1.2 times half the smaller side, centered on the view. For example, a 100
        // by 40 view at window position (30, 500) gets a circle of radius 24 at (80, 520).
        if (index == 1) {
            int[] localtion = new int[2];
            mViewKeep.getLocationInWindow(localtion);
            x = localtion[0];
            y = localtion[1];
            float radius = Math.min(mViewKeep.getWidth(), mViewKeep.getHeight()) / 2.0f * 1.2f;

            // mViewKeep and txt_matting_keep are found by the same id, so the circled view is also
            // the one marked selected.
            txt_matting_keep.setSelected(true);
            txt_matting_discard.setSelected(false);

            mHighlightPath.reset();
            mHighlightPath.addCircle(x + mViewKeep.getWidth() / 2.0f, y + mViewKeep.getHeight() / 2.0f, radius, Path.Direction.CW);
            invalidate();
        }
        if (index==2){
            txt_matting_keep.setSelected(false);
            txt_matting_discard.setSelected(true);

            int[] localtion2 = new int[2];
            mViewDiscard.getLocationInWindow(localtion2);
            x = localtion2[0];
            y = localtion2[1];
            float radius = Math.min(mViewDiscard.getWidth(), mViewDiscard.getHeight()) / 2.0f * 1.2f;
            mHighlightPath.reset();
            mHighlightPath.addCircle(x + mViewDiscard.getWidth() / 2.0f, y + mViewDiscard.getHeight() / 2.0f, radius, Path.Direction.CW);

            // The discard hint is decoded only when step 2 is set up, whereas the keep hint is
            // decoded up front in initView.
            discardBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_matting_guide_discard);

            ViewGroup.MarginLayoutParams params=(ConstraintLayout.LayoutParams)btnIKnow.getLayoutParams();
            // Gives the button a 77 dp top margin and a 48 dp right margin within its existing
            // constraints.
            params.setMargins(0, ScreenUtil.dp2px(77),ScreenUtil.dp2px(48), 0);
            btnIKnow.setLayoutParams(params);

            bgKeep.setBackgroundResource(R.drawable.ic_matting_guide_discard);
            invalidate();
        }
        if(index==3) {
            txt_matting_keep.setSelected(false);
            txt_matting_discard.setSelected(false);

            // An empty path makes onDraw skip the hole, so step 3 shows the dark layer with no
            // cut-out.
            mHighlightPath.reset();

            keepAndDiscard.setVisibility(VISIBLE);

            drag.setVisibility(VISIBLE);
            scale.setVisibility(VISIBLE);

            //更新继续按钮的位置
            LayoutParams oldparam=(ConstraintLayout.LayoutParams)btnIKnow.getLayoutParams();
            // The fresh params keep only the old width and height and drop the earlier constraints
            // and margins. The button is then anchored to the parent's start and placed below
            // keep_discard.
            LayoutParams params=new Constraints.LayoutParams(oldparam.width, oldparam.height);
            params.startToStart=ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom=R.id.keep_discard;
            params.setMargins(ScreenUtil.dp2px(96), ScreenUtil.dp2px(54), 0, 0);
            btnIKnow.setLayoutParams(params);

            bgKeep.setVisibility(GONE);
        }
        // Step 4 or beyond ends the guide through the listener without drawing anything new.
        if (index>=4){
            if(mOnGuideFinishListener!=null){
                mOnGuideFinishListener.onGuideFinish();
            }
        }
    }

    private void initView() {
        // A ViewGroup skips onDraw unless this flag is cleared, and the dark layer and the hole
        // are both drawn there.
        setWillNotDraw(false);
        mRectF = new RectF();

        //添加画笔，背景颜色
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#a8000000"));

        //线下圆形是透明
        mDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        //存储待高亮显示的按钮的路径
        mHighlightPath = new Path();

        //描述指引蒙层的View
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.include_matting_guide, this, true);

        mViewDiscard = contentView.findViewById(R.id.txt_matting_discard);
        mViewKeep = contentView.findViewById(R.id.txt_matting_keep);

        keepAndDiscard=contentView.findViewById(R.id.keep_discard);
        scale=contentView.findViewById(R.id.scale);
        drag=contentView.findViewById(R.id.drag);
        bgKeep =contentView.findViewById(R.id.keep);

        txt_matting_keep = contentView.findViewById(R.id.txt_matting_keep);
        txt_matting_discard = contentView.findViewById(R.id.txt_matting_discard);

        btnIKnow=(Button)contentView.findViewById(R.id.btnIKnow);
        btnIKnow.setOnClickListener(this);

        //引导图片
        keepBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_matting_guide_keep);
        mViewKeep.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Recycles and nulls both bitmaps, so later draws skip the hint images. Finishing leaves
        // index unchanged.
        if (v==btnIKnow){
            if (keepBitmap!=null){
                keepBitmap.recycle();
                keepBitmap=null;
            }
            if(discardBitmap!=null){
                discardBitmap.recycle();
                discardBitmap=null;
            }


            if(mOnGuideFinishListener!=null){
                mOnGuideFinishListener.onGuideFinish();
            }

        }
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mRectF.set(0, 0, getWidth(), getHeight());
        // The whole view is filled first; the path drawn next with the same paint then removes its
        // area.
        canvas.drawRect(mRectF, mPaint);

        //当路径不是空时，在背景上绘制高亮区域
        if (!mHighlightPath.isEmpty()) {
            // With DST_OUT the paint's alpha erases the layer under the circle. The mode is
            // cleared right after so the next fill draws normally.
            mPaint.setXfermode(mDuffXfermode);
            canvas.drawPath(mHighlightPath, mPaint);
            mPaint.setXfermode(null);
        }

        //添加提示图片。
        if(index==1&&keepBitmap!=null){
            // The hint's bottom edge rests on the target's top (y minus the image height), and the
            // hint starts 65 percent across the target's width.
            canvas.drawBitmap(keepBitmap, x+mViewKeep.getWidth()*0.65f,y-keepBitmap.getHeight(), null);
        }
        if (index==2&&discardBitmap!=null){
            // Step 2's hint starts at the target's left edge and likewise sits just above it.
            canvas.drawBitmap(discardBitmap, x,y-discardBitmap.getHeight(), null);
        }


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Step setup needs measured sizes and positions, so it runs once the bounds are laid out;
        // the button it moves asks for another pass, which must not set it up again. setIndex
        // only stores the step, which takes effect at the next layout.
        if (changed) {
            initStep(index);
        }
    }

    public void setIndex(int index){
        this.index=index;
    }

    public interface OnGuideFinishListener {
        void onGuideFinish();
    }

    public void setOnGuideFinishListener(OnGuideFinishListener onGuideFinishListener) {
        mOnGuideFinishListener = onGuideFinishListener;
    }
}
