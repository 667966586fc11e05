/*
 * An editor's bottom toolbar that inflates its own child views, sends taps to a listener or to a
 * VIP screen, and switches between three layouts. The constructor inflates the layout, looks up
 * every child, makes this view their click handler, hides the remove-watermark icon for VIP users
 * and applies normal mode. onClick sorts taps by view id: the multi-page, remove-watermark, expand
 * and shrink controls each have a handler, and every other id goes to onFunctionClick, which turns
 * it into a FUNC_TYPE constant for the listener. setMode and the expand/collapse code share
 * mCurrentMode and mIsExpand, and the posted runnables and animation callbacks read and write
 * both.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

/**
 * 编辑器底部栏
 */
public class EditBottomBar extends LinearLayout implements View.OnClickListener {

    // 普通状态
    public static final int MODE_NOMAL = 0;
    // 功能状态
    public static final int MODE_FUNCTION = 1;
    // 拼图状态
    public static final int MODE_SPLICE = 2;

    // 模板
    public static final int FUNC_TYPE_TEMPLATE = 0;
    // 背景
    public static final int FUNC_TYPE_BACKGROUND = 1;
    // 图片
    public static final int FUNC_TYPE_PHOTO = 2;
    // 文字
    public static final int FUNC_TYPE_TEXT = 3;
    // 贴纸
    public static final int FUNC_TYPE_STICKY = 4;
    // 底部标识
    public static final int FUNC_TYPE_MARK = 5;
    // 裁剪
    public static final int FUNC_TYPE_CROP = 6;
    // 底边框
    public static final int FUNC_TYPE_BG_FRAME = 7;
    // 水印
    public static final int FUNC_TYPE_WATERMARK = 8;
    // 标签
    public static final int FUNC_TYPE_LABEL = 9;

    /**
     * May stay null. Every listener callback checks for null first, so without a listener those
     * taps do nothing. Only the remove-watermark tap works without it, because it starts the VIP
     * screen directly.
     */
    private OnEditBottomBarListener mListener;

    // 当前模式
    private int mCurrentMode = MODE_NOMAL;
    // 当前是否展开
    private boolean mIsExpand = false;

    // 功能部分
    private HorizontalScrollView mFuncPartScrollView;
    // 介绍部分
    private LinearLayout mIntroPartLayout;
    // 多页按钮
    private TextView mMultiPageTxtView;
    // 去水印按钮
    private ImageView mRemoveWatermarkImgView;
    // 展开容器
    private FrameLayout mExpandLayout;
    // 展开按钮
    private ImageView mExpandImgView;
    // 收起按钮
    private ImageView mFuncShrinkImgView;
    // 裁剪
    private TextView mCropTxtView;
    // 模板
    private TextView mTemplateTxtView;
    // 背景
    private TextView mBackgroundTxtView;
    // 文字
    private TextView mTextTxtView;
    // 图片
    private TextView mPhotoTxtView;
    // 贴纸
    private TextView mStickyTxtView;
    // 底边框
    private TextView mBgFrameTxtView;
    // 水印
    private TextView mWatermarkTxtView;
    // 底部标识
    private TextView mMarkTxtView;
    // 标签
    private TextView mLabelTxtView;

    /**
     * Passes null attributes on to the two-argument constructor, which passes style 0 to the full
     * constructor.
     */
    public EditBottomBar(Context context) {
        this(context, null);
    }

    public EditBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the lookups below search them. Each lookup must find its view, because
        // every result is dereferenced when the click listeners are set.
        LayoutInflater.from(context).inflate(R.layout.view_edit_bottombar, this);

        mFuncPartScrollView = (HorizontalScrollView) findViewById(R.id.scrollv_function_part);
        mIntroPartLayout = (LinearLayout) findViewById(R.id.llayout_introduce_part);
        mMultiPageTxtView = (TextView)findViewById(R.id.txt_multi_page);
        mRemoveWatermarkImgView = (ImageView) findViewById(R.id.imgv_remove_watermark);
        mExpandLayout = (FrameLayout)findViewById(R.id.flayout_expand);
        mExpandImgView = (ImageView)findViewById(R.id.imgv_expand);
        mFuncShrinkImgView = (ImageView)findViewById(R.id.imgv_function_shrink);
        mCropTxtView = (TextView) findViewById(R.id.txt_function_crop);
        mTemplateTxtView = (TextView) findViewById(R.id.txt_function_template);
        mBackgroundTxtView = (TextView) findViewById(R.id.txt_function_background);
        mTextTxtView = (TextView) findViewById(R.id.txt_function_text);
        mPhotoTxtView = (TextView) findViewById(R.id.txt_function_photo);
        mStickyTxtView = (TextView) findViewById(R.id.txt_function_sticky);
        mBgFrameTxtView = (TextView) findViewById(R.id.txt_function_bgframe);
        mWatermarkTxtView = (TextView) findViewById(R.id.txt_function_watermark);
        mMarkTxtView = (TextView) findViewById(R.id.txt_function_mark);
        mLabelTxtView = (TextView) findViewById(R.id.txt_function_label);

        mMultiPageTxtView.setOnClickListener(this);
        mRemoveWatermarkImgView.setOnClickListener(this);
        mExpandImgView.setOnClickListener(this);
        mFuncShrinkImgView.setOnClickListener(this);
        mCropTxtView.setOnClickListener(this);
        mTemplateTxtView.setOnClickListener(this);
        mBackgroundTxtView.setOnClickListener(this);
        mTextTxtView.setOnClickListener(this);
        mPhotoTxtView.setOnClickListener(this);
        mStickyTxtView.setOnClickListener(this);
        mBgFrameTxtView.setOnClickListener(this);
        mWatermarkTxtView.setOnClickListener(this);
        mMarkTxtView.setOnClickListener(this);
        mLabelTxtView.setOnClickListener(this);

        // VIP status is read only once, here. Later changes reach the icon only through
        // setRemoveWatermarkVisibility.
        mRemoveWatermarkImgView.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
        // mIsExpand is still false at this point, so the bar starts with the function part hidden
        // and the intro and expand controls showing.
        setMode(MODE_NOMAL);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.txt_multi_page == id) {
            onMultiPageClick();
        } else if (R.id.imgv_remove_watermark == id) {
            onRemoveWatermarkClick();
        } else if (R.id.imgv_expand == id) {
            onExpandClick();
        } else if (R.id.imgv_function_shrink == id) {
            onFunctionShrinkClick();
        } else {
            // Any other id lands here, including ids from views this class never registered.
            // onFunctionClick ignores ids it does not recognise.
            onFunctionClick(view);
        }
    }

    /**
     * 等同于点击展开按钮
     */
    public void onExpandClick() {
        // The public no-argument form always animates.
        onExpandClick(true);
    }

    /**
     * 按钮点击展开
     */
    public void onExpandClick(boolean isAnim) {
        // Both branches toggle from the current mIsExpand. The flag only changes inside a posted
        // runnable or at the end of an animation, so a second call made before then sees the old
        // value and starts the same direction again.
        if (isAnim) {
            if (!mIsExpand) {
                mIntroPartLayout.setVisibility(View.GONE);
                // The scroll view is hidden now and shown again inside the posted runnable. By the
                // time the runnable runs, layout has passed, so getMeasuredWidth below returns a
                // real size.
                mFuncPartScrollView.setVisibility(View.GONE);
                mFuncPartScrollView.post(() -> {
                    try {
                        mFuncPartScrollView.setVisibility(View.VISIBLE);
                        // 圆形动画
                        int centerX = mFuncPartScrollView.getMeasuredWidth();
                        // The reveal is centred on the right edge at half height, and its radius
                        // grows from 0 to the view's width. For a 1000 by 120 px view, the centre
                        // is (1000, 60) and the radius goes from 0 to 1000 over 500 ms.
                        int centerY = mFuncPartScrollView.getMeasuredHeight() / 2;
                        float startRadius = 0;
                        float endRadius = mFuncPartScrollView.getMeasuredWidth();
                        Animator anim = ViewAnimationUtils.createCircularReveal(mFuncPartScrollView, centerX, centerY, startRadius, endRadius);
                        anim.setDuration(500);
                        anim.start();
                        // 旋转动画
                        Animation animation = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        mExpandImgView.startAnimation(animation);
                        // The flag is set only after both animations have started. If an exception
                        // is thrown before this line, the flag keeps its old value.
                        mIsExpand = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                // Collapsing uses the same centre as expanding, with the radius shrinking from the
                // width to 0. The view stays visible during the animation and is hidden only in
                // onAnimationEnd.
                mFuncPartScrollView.post(() -> {
                    try {
                        int centerX = mFuncPartScrollView.getMeasuredWidth();
                        int centerY = mFuncPartScrollView.getMeasuredHeight() / 2;
                        float startRadius = mFuncPartScrollView.getMeasuredWidth();
                        float endRadius = 0;
                        Animator anim = ViewAnimationUtils.createCircularReveal(mFuncPartScrollView, centerX, centerY, startRadius, endRadius);
                        anim.setDuration(500);
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The intro part comes back only if the mode read at the end of
                                // the animation is normal, so a setMode call made during the 500
                                // ms decides the result.
                                mFuncPartScrollView.setVisibility(View.GONE);
                                mIntroPartLayout.setVisibility(mCurrentMode == MODE_NOMAL ? VISIBLE : GONE);
                                mIsExpand = false;
                            }

                            // Nothing happens on cancel, so the visibility and flag changes in
                            // onAnimationEnd are the only place this path updates them.
                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        anim.start();
                        // 旋转动画
                        Animation animation = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        mExpandImgView.startAnimation(animation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } else {
            // Makes the same state changes as the animated path but skips the reveal and uses
            // zero-duration rotations. The work is still posted, so it runs in order after any
            // animation runnables already queued.
            if (!mIsExpand) {
                mIntroPartLayout.setVisibility(View.GONE);
                mFuncPartScrollView.setVisibility(View.GONE);
                mFuncPartScrollView.post(() -> {
                    try {
                        mFuncPartScrollView.setVisibility(View.VISIBLE);
                        // 旋转动画
                        Animation animation = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(0);
                        animation.setFillAfter(true);
                        mExpandImgView.startAnimation(animation);
                        mIsExpand = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                mFuncPartScrollView.post(() -> {
                    try {
                        // Hides the scroll view at once. The intro part is shown only if the mode
                        // is normal when the runnable runs.
                        mFuncPartScrollView.setVisibility(View.GONE);
                        mIntroPartLayout.setVisibility(mCurrentMode == MODE_NOMAL ? VISIBLE : GONE);
                        mIsExpand = false;
                        // 旋转动画
                        Animation animation = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(0);
                        animation.setFillAfter(true);
                        mExpandImgView.startAnimation(animation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * 功能按钮点击事件
     */
    public void onFunctionClick(View view) {
        int id = view.getId();
        // -1 marks an id that is not one of the ten function buttons.
        int funcType = -1;
        if (R.id.txt_function_crop == id) {
            funcType = FUNC_TYPE_CROP;
        } else if (R.id.txt_function_template == id) {
            funcType = FUNC_TYPE_TEMPLATE;
        } else if (R.id.txt_function_background == id) {
            funcType = FUNC_TYPE_BACKGROUND;
        } else if (R.id.txt_function_text == id) {
            funcType = FUNC_TYPE_TEXT;
        } else if (R.id.txt_function_photo == id) {
            funcType = FUNC_TYPE_PHOTO;
        } else if (R.id.txt_function_sticky == id) {
            funcType = FUNC_TYPE_STICKY;
        } else if (R.id.txt_function_bgframe == id) {
            funcType = FUNC_TYPE_BG_FRAME;
        } else if (R.id.txt_function_watermark == id) {
            funcType = FUNC_TYPE_WATERMARK;
        } else if (R.id.txt_function_mark == id) {
            funcType = FUNC_TYPE_MARK;
        } else if (R.id.txt_function_label == id) {
            funcType = FUNC_TYPE_LABEL;
        }
        // Notifies only for a recognised button and only when a listener is set.
        if (-1 != funcType && null != mListener) {
            mListener.onBottomFunctionSelected(funcType);
        }
    }

    /**
     * 收缩按钮点击事件
     */
    public void onFunctionShrinkClick() {
        if (null != mListener) {
            // setMode shows the shrink button only in splice mode. This class does nothing itself
            // on that tap and leaves the reaction to the listener.
            mListener.onBottomFunctionShrinkClick();
        }

    }

    /**
     * 多页点击
     */
    public void onMultiPageClick() {
        if (null != mListener) {
            mListener.onBottomMultiPageClick();
        }
    }

    /**
     * 去水印点击
     */
    public void onRemoveWatermarkClick() {
        // 跳转到VIP页面
        StartUtil.startVipActivity(getContext(), "vippage_edit_bottom_bar");
    }

    /**
     * 设置展开按钮是否可点击
     */
    public void setExpandViewEnable(boolean enabled) {
        // A disabled view does not perform clicks from touch, so taps stop reaching onClick. Code
        // can still call onExpandClick directly.
        mExpandImgView.setEnabled(enabled);
    }

    /**
     * 功能按钮可点击结果设置
     */
    public void setFunctionViewEnable(int type, boolean enabled) {
        // There is no default branch, so a type outside the ten FUNC_TYPE constants is ignored.
        switch (type) {
            case FUNC_TYPE_CROP : {
                mCropTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_TEMPLATE: {
                mTemplateTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_BACKGROUND : {
                mBackgroundTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_TEXT : {
                mTextTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_PHOTO : {
                mPhotoTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_STICKY : {
                mStickyTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_BG_FRAME : {
                mBgFrameTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_WATERMARK: {
                mWatermarkTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_MARK: {
                mMarkTxtView.setEnabled(enabled);
                break;
            }
            case FUNC_TYPE_LABEL: {
                mLabelTxtView.setEnabled(enabled);
                break;
            }
        }
    }

    /**
     * 功能按钮可显示设置
     */
    public void setFunctionViewVisibility(int type, int visibility) {
        // As in setFunctionViewEnable, an unknown type changes nothing. setMode later overwrites
        // every button's visibility.
        switch (type) {
            case FUNC_TYPE_CROP : {
                mCropTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_TEMPLATE: {
                mTemplateTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_BACKGROUND : {
                mBackgroundTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_TEXT : {
                mTextTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_PHOTO : {
                mPhotoTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_STICKY : {
                mStickyTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_BG_FRAME : {
                mBgFrameTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_WATERMARK: {
                mWatermarkTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_MARK: {
                mMarkTxtView.setVisibility(visibility);
                break;
            }
            case FUNC_TYPE_LABEL: {
                mLabelTxtView.setVisibility(visibility);
                break;
            }
        }
    }

    /**
     * 模式选择
     */
    public void setMode(int mode) {
        // An unknown mode returns before any state or view changes.
        if (MODE_NOMAL != mode && MODE_FUNCTION != mode && MODE_SPLICE != mode) {
            return;
        }
        mCurrentMode = mode;
        // In normal mode the function part is visible only while expanded. Neither the flag nor the
        // icon rotation is reset here.
        mFuncPartScrollView.setVisibility(MODE_NOMAL != mode || mIsExpand ? View.VISIBLE : View.GONE);
        // The shrink button appears only in splice mode, and the expand container only in normal
        // mode.
        mFuncShrinkImgView.setVisibility(MODE_SPLICE == mode ? VISIBLE : GONE);
        // In normal mode the intro part is shown whatever the value of mIsExpand.
        mIntroPartLayout.setVisibility(mode == MODE_NOMAL ? VISIBLE : GONE);
        mExpandLayout.setVisibility(mode == MODE_NOMAL ? VISIBLE : GONE);

        // These casts need the three buttons' parent to be a LinearLayout; any other parent type
        // raises ClassCastException.
        LayoutParams layoutParamsB = (LayoutParams) mBackgroundTxtView.getLayoutParams();
        LayoutParams layoutParamsT = (LayoutParams) mTextTxtView.getLayoutParams();
        LayoutParams layoutParamsS = (LayoutParams) mStickyTxtView.getLayoutParams();
        // The default button width comes from a dimension resource, with the fraction dropped.
        int length = (int)getContext().getResources().getDimension(R.dimen.edit_bottombar_function_width);
        if (MODE_SPLICE == mode) {
            // In splice mode the three visible buttons share the screen width minus 50 dp. For
            // example, on a 1080 px screen where dp2px(50) returns 150, each button is (1080 -
            // 150) / 3 = 310 px wide.
            length = (int)((ScreenUtil.getScreenWidthPx(getContext()) - ScreenUtil.dp2px(50)) / 3f);

            // Splice mode keeps only the background, text and sticker buttons, which are exactly
            // the three whose widths are set below.
            mCropTxtView.setVisibility(GONE);
            mTemplateTxtView.setVisibility(GONE);
            mBackgroundTxtView.setVisibility(VISIBLE);
            mTextTxtView.setVisibility(VISIBLE);
            mPhotoTxtView.setVisibility(GONE);
            mStickyTxtView.setVisibility(VISIBLE);
            mBgFrameTxtView.setVisibility(GONE);
            mWatermarkTxtView.setVisibility(GONE);
            mMarkTxtView.setVisibility(GONE);
            mLabelTxtView.setVisibility(GONE);
        } else {
            // Every button is made visible again, which undoes any earlier
            // setFunctionViewVisibility call. Call that method after setMode if you need a button
            // hidden.
            mCropTxtView.setVisibility(VISIBLE);
            mTemplateTxtView.setVisibility(VISIBLE);
            mBackgroundTxtView.setVisibility(VISIBLE);
            mTextTxtView.setVisibility(VISIBLE);
            mPhotoTxtView.setVisibility(VISIBLE);
            mStickyTxtView.setVisibility(VISIBLE);
            mBgFrameTxtView.setVisibility(VISIBLE);
            mWatermarkTxtView.setVisibility(VISIBLE);
            mMarkTxtView.setVisibility(VISIBLE);
            mLabelTxtView.setVisibility(VISIBLE);
        }

        // The widths are written in every mode, so leaving splice mode puts the resource width
        // back.
        layoutParamsB.width = length;
        mBackgroundTxtView.setLayoutParams(layoutParamsB);

        layoutParamsT.width = length;
        mTextTxtView.setLayoutParams(layoutParamsT);

        layoutParamsS.width = length;
        mStickyTxtView.setLayoutParams(layoutParamsS);
    }

    /**
     * 设置多页数量
     */
    public void setMulitPageNumber(int number) {
        // Shows the count as plain decimal text.
        mMultiPageTxtView.setText(String.valueOf(number));
    }

    /**
     * 多页显示的设置
     */
    public void setMulitPageVisibility(int visibility) {
        // Only the visibility changes. Clicks and the count are set separately.
        mMultiPageTxtView.setVisibility(visibility);
    }


    /**
     * 多页按钮可点击设置
     */
    public void setMultiPageEnable(boolean enabled) {
        // This only stops touch clicks. onMultiPageClick can still be called directly.
        mMultiPageTxtView.setEnabled(enabled);
    }

    public void setOnEditBottomBarListener(OnEditBottomBarListener listener) {
        // Replaces any earlier listener. Passing null turns off the listener callbacks.
        this.mListener = listener;
    }

    /**
     * 去水印布局控制
     */
    public void setRemoveWatermarkVisibility(int visibility) {
        // Overrides the VIP-based choice made in the constructor.
        mRemoveWatermarkImgView.setVisibility(visibility);
    }

    /**
     * 直接设置展开状态
     */
    public void setmIsExpand(boolean mIsExpand) {
        // Changes only the flag, not the views or the icon's rotation, so the caller must keep
        // them in agreement. The next onExpandClick toggles from this value.
        this.mIsExpand = mIsExpand;
    }

    /**
     * Every callback runs from this view's click handling on the thread that delivers the clicks,
     * and only while a listener is set.
     */
    public interface OnEditBottomBarListener {
        /**
         * 底部功能点击回调
         *
         * @param type
         */
        void onBottomFunctionSelected(int type);

        /**
         * 多页点击回调
         */
        void onBottomMultiPageClick();

        /**
         * 拼图收起执行回调
         */
        void onBottomFunctionShrinkClick();
    }
}
