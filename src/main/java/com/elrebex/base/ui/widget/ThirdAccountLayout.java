/*
 * Draws a row of login icons straight onto the canvas, a "last used" badge above one of them, and
 * turns taps into listener callbacks. The icons are the Google and Facebook pair when
 * isOverseasVersion() is true, and WeChat, QQ and phone otherwise. init decodes the bitmaps and
 * pre-renders the badge. onDraw fills in the icon x offsets and the shared top mY lazily through
 * calculateLocation. onTouchEvent hit-tests against those same offsets, so they stay at zero until
 * the first draw has run.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class ThirdAccountLayout extends LinearLayout {

    private Paint mPaint;

    private Bitmap mQQBitmap;
    private Bitmap mWeChatBitmap;
    private Bitmap mPhoneBitmap;
    private Bitmap mFacebookBitmap;
    private Bitmap mGoogleBitmap;
    /**
     * Badge image with the localized "last used" text already painted into it; it is built once in
     * init by getLastLoginBitmap.
     */
    private Bitmap mLastLoginBitmap;

    private int mIconWidth;
    private int mIconHeight;

    /**
     * Left edges in view pixels of each icon, filled by calculateLocation; mY is the single top
     * coordinate shared by every icon.
     */
    private int mPhoneBitmapX;
    private int mQQBitmapX;
    private int mWeChatBitmapX;
    private int mFacebookBitmapX;
    private int mGoogleBitmapX;
    private int mY;

    /**
     * X of the most recent ACTION_DOWN; the hit test on ACTION_UP uses this point rather than
     * where the finger lifted.
     */
    private float mDownX;

    private OnThirdAccountIconClickListener mListener;

    /**
     * Selects which icon gets the badge: 1, 2 and 8 map to QQ, WeChat and phone, and 10 and 11 map
     * to Facebook and Google; 0 or any unlisted code draws no badge.
     */
    private int mLastLoginType = -1;

    public ThirdAccountLayout(Context context) {
        super(context);
        init();
    }

    public ThirdAccountLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGoogleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_google);
        mFacebookBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_facebook);
        mQQBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_qq);
        mWeChatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_wechat);
        mPhoneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_phone);
        mLastLoginBitmap = getLastLoginBitmap();

        // Every icon is laid out with the QQ icon's size, so the positions assume all icon
        // drawables share these dimensions.
        mIconWidth = mQQBitmap.getWidth();
        mIconHeight = mQQBitmap.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is icon height plus badge height whatever the height spec says, which leaves
        // exactly enough room to stack the badge above the icon row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mQQBitmap.getHeight() + mLastLoginBitmap.getHeight());
    }

    private Bitmap getLastLoginBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_last_login);
        // Painting text needs a mutable bitmap, so the decoded background is copied onto a fresh
        // ARGB_8888 bitmap first.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ScreenUtil.sp2px(10.0F));
        // The text baseline sits 12dp from the left and 12dp from the top of the badge.
        canvas.drawText(getResources().getString(R.string.last_used), ScreenUtil.dp2px(12.0F), ScreenUtil.dp2px(12.0F), textPaint);
        return newBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Positions need getWidth and getHeight, so they are computed at draw time; in overseas
        // mode mQQBitmapX is never set, so this recomputes on every draw.
        if (mQQBitmapX == 0 || mY == 0) {
            calculateLocation();
        }
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            canvas.drawBitmap(mGoogleBitmap, mGoogleBitmapX, mY, mPaint);
            canvas.drawBitmap(mFacebookBitmap, mFacebookBitmapX, mY, mPaint);
        } else {
            canvas.drawBitmap(mWeChatBitmap, mWeChatBitmapX, mY, mPaint);
            canvas.drawBitmap(mQQBitmap, mQQBitmapX, mY, mPaint);
            canvas.drawBitmap(mPhoneBitmap, mPhoneBitmapX, mY, mPaint);
        }

        if (mLastLoginType == 0) {
            return;
        }

        int x = 0;
        // With the measured height of icon plus badge, mY equals the badge height, so y comes out
        // as 0 and the badge sits directly on top of the icons.
        int y = mY - mLastLoginBitmap.getHeight();
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            switch (mLastLoginType) {
                case 11:
                    // The badge's left edge starts at the icon's horizontal centre rather than
                    // being centred over it.
                    x = mGoogleBitmapX + mIconWidth / 2;
                    break;
                case 10:
                    x = mFacebookBitmapX + mIconWidth / 2;
                    break;
            }
        } else {
            switch (mLastLoginType) {
                case 2:
                    x = mWeChatBitmapX + mIconWidth / 2;
                    break;
                case 1:
                    x = mQQBitmapX + mIconWidth / 2;
                    break;
                case 8:
                    x = mPhoneBitmapX + mIconWidth / 2;
                    break;
            }
        }

        // x stays 0 when the type matches no icon shown in this mode, and that skips the badge.
        if (x > 0) {
            canvas.drawBitmap(mLastLoginBitmap, x, y, mPaint);
        }
    }

    private void calculateLocation() {
        // 计算图标的位置
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            // Places the two icons 56dp apart, one on each side of the centre. For example, with
            // width 1080, icon 120 and 28dp = 84px, Google sits at x 336 and Facebook at 624.
            mGoogleBitmapX = getWidth() / 2 - mIconWidth - ScreenUtil.dp2px(28.0F);
            mFacebookBitmapX = getWidth() / 2 + ScreenUtil.dp2px(28.0F);
        } else {
            // WeChat ends 56dp left of centre, QQ is centred and the phone icon starts 56dp right
            // of centre. With width 1080, icon 120 and 56dp = 168px, this gives 252, 480 and 708.
            mWeChatBitmapX = getWidth() / 2 - mIconWidth - ScreenUtil.dp2px(56.0F);
            mQQBitmapX = getWidth() / 2 - mIconWidth / 2;
            mPhoneBitmapX = getWidth() / 2 + ScreenUtil.dp2px(56.0F);
        }

        mY = getHeight() - mIconHeight;
        // Clamped so that a view shorter than an icon still draws the icons from the top instead
        // of above it.
        mY = Math.max(mY, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the view keeps the default LinearLayout touch handling and consumes
        // nothing itself.
        if (mListener == null) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = event.getX();
                break;
            }
            // Only the horizontal position of the down point is tested; Y and the lift position
            // are ignored, so any tap whose down point falls in an icon's column fires that icon.
            case MotionEvent.ACTION_UP: {
                // Only the icons shown in the current version can be hit
                if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
                    if (mDownX >= mFacebookBitmapX && mDownX <= mFacebookBitmapX + mFacebookBitmap.getWidth()) {
                        mListener.onFacebookClick();
                    } else if (mDownX >= mGoogleBitmapX && mDownX <= mGoogleBitmapX + mGoogleBitmap.getWidth()) {
                        mListener.onGoogleClick();
                    }
                } else {
                    if (mDownX >= mWeChatBitmapX && mDownX <= mWeChatBitmapX + mWeChatBitmap.getWidth()) {
                        mListener.onWechatClick();
                    } else if (mDownX >= mQQBitmapX && mDownX <= mQQBitmapX + mQQBitmap.getWidth()) {
                        mListener.onQQClick();
                    } else if (mDownX >= mPhoneBitmapX && mDownX <= mPhoneBitmapX + mPhoneBitmap.getWidth()) {
                        mListener.onPhoneOneKeyClick();
                    }
                }
                break;
            }
        }
        // Returning true for ACTION_DOWN is what makes the later ACTION_UP arrive here.
        return true;
    }

    public void setLastLoginType(int type) {
        this.mLastLoginType = type;
        // Redraws so the badge moves at once; the icon positions are left as they are.
        invalidate();
    }

    public void setOnThirdAccountIconClickListener(OnThirdAccountIconClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 第三方账号图标点击事件
     */
    public interface OnThirdAccountIconClickListener {
        void onWechatClick();

        void onQQClick();

        void onPhoneOneKeyClick();

        void onFacebookClick();

        void onGoogleClick();
    }
}
