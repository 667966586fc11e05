/*
 * Provides a horizontal bottom bar of editing buttons for an editor screen and reports which
 * button was tapped as an integer menu code. Construction inflates the bar layout, binds each
 * EditBarView and routes all of their clicks to onClick, which maps the tapped view to a MENU_
 * constant for the registered listener. An expand button toggles the scrolling button strip with a
 * circular reveal, and a separate watermark-removal button opens the VIP page. The mode field and
 * the isShowWaterMarker flag are shared state that setMode, setExpand and isShowWaterMarkBtn read
 * and write, so the watermark button's visibility depends on the order these are called.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ViewUtils;

public class EditBottomMenuView extends LinearLayout implements View.OnClickListener
{
    /**
     * Menu codes passed to OnMenuSelectedListener.onMenuSelected and accepted as keys by
     * setChildViewEnable and setChildViewVisibility.
     */
    public final static int MENU_TEMPLATE = 0;
    public final static int MENU_BACKGROUND = 1;
    public final static int MENU_PHOTO = 2;
    public final static int MENU_TEXT = 3;
    public final static int MENU_STICKY = 4;
    public final static int MENU_MARK = 5;
    public final static int MENU_CROP = 6;

    public final static int MENU_BG_FRAME = 7;
    public final static int MENU_WATERMARK = 8;

    public enum BottomMenuMode
    {
        NORMAL("normal"),
        TOOL("tool");

        public String value;

        BottomMenuMode(String value)
        {
            this.value = value;
        }

        /**
         * Matches the given string against each mode's value; an unknown string, or null, since
         * equals(null) is false, falls back to NORMAL instead of failing.
         */
        public static BottomMenuMode getMode(String value)
        {
            for (BottomMenuMode mode : BottomMenuMode.values())
            {
                if (mode.value.equals(value))
                {
                    return mode;
                }
            }

            return BottomMenuMode.NORMAL;
        }
    }

    private ImageView ivExpandMenu;
    private TextView tvEditTrip;
    private HorizontalScrollView scrollMenu;

    private EditBarView ebTemplate;
    private EditBarView ebBackground;
    private EditBarView ebPhoto;
    private EditBarView ebText;
    private EditBarView ebSticky;
    private EditBarView ebMark;
    private EditBarView ebCrop;
    private EditBarView ebBgFrame;
    private EditBarView ebWatermark;

    private FrameLayout frameWaterMarkRemove;
    private ImageView ivWaterMarkRemove;
    /**
     * Remembered so that collapsing the menu can restore the watermark-removal button to the last
     * state set through isShowWaterMarkBtn.
     */
    private boolean isShowWaterMarker = false;

    /**
     * Starts as NORMAL, so initView shows the expand button and its label by default.
     */
    private BottomMenuMode currentMode = BottomMenuMode.NORMAL;

    private OnMenuSelectedListener onMenuSelectedListener;

    public interface OnMenuSelectedListener
    {
        void onMenuSelected(int menu);
    }

    public EditBottomMenuView(Context context)
    {
        super(context);
        initView();
    }

    public EditBottomMenuView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public EditBottomMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public EditBottomMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Records the flag for later use by setExpand and applies it at once; it can only be called
     * after construction, because it touches a view bound in initView.
     */
    public void isShowWaterMarkBtn(boolean isShowWaterMarker){
        this.isShowWaterMarker = isShowWaterMarker;
        frameWaterMarkRemove.setVisibility(isShowWaterMarker?VISIBLE:GONE);
    }

    /**
     * Shared by every constructor: inflates the layout into this view, then looks up the child
     * views, so the fields are non-null only after the inflate.
     */
    private void initView()
    {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.include_edit_bottom_bar, this, true);
        ivExpandMenu = (ImageView) findViewById(R.id.ivExpandMenu);
        tvEditTrip = (TextView)findViewById(R.id.tvEditTrip);
        scrollMenu = (HorizontalScrollView) findViewById(R.id.scrollMenu);
        ebSticky = (EditBarView) findViewById(R.id.ebSticky);
        ebText = (EditBarView) findViewById(R.id.ebText);
        ebMark = (EditBarView) findViewById(R.id.ebMark);
        ebBackground = (EditBarView) findViewById(R.id.ebBackground);
        ebTemplate = (EditBarView) findViewById(R.id.ebTemplate);
        ebPhoto = (EditBarView) findViewById(R.id.ebPhoto);
        ebCrop = (EditBarView) findViewById(R.id.ebCrop);
        // The crop and frame buttons start in the selected state, while the other buttons keep
        // their default state.
        ebCrop.setSelected(true);

        ebBgFrame = (EditBarView)findViewById(R.id.ebBgFrame);
        ebBgFrame.setSelected(true);
        ebWatermark = (EditBarView) findViewById(R.id.ebWaterMark);
        ivWaterMarkRemove = (ImageView)findViewById(R.id.ivWaterMarkRemove);
        frameWaterMarkRemove = (FrameLayout)findViewById(R.id.frameWaterMarkRemove);

        ivExpandMenu.setOnClickListener(this);
        ebMark.setOnClickListener(this);
        ebBackground.setOnClickListener(this);
        ebText.setOnClickListener(this);
        ebPhoto.setOnClickListener(this);
        ebTemplate.setOnClickListener(this);
        ebSticky.setOnClickListener(this);
        ebCrop.setOnClickListener(this);
        ebBgFrame.setOnClickListener(this);
        ebWatermark.setOnClickListener(this);
        ivWaterMarkRemove.setOnClickListener(this);
        // Applied last because setMode changes the visibility of views that only exist once the
        // lookups above have run.
        setMode(currentMode);
    }

    @Override
    public void onClick(View v)
    {
        // Tested before the menu buttons because this image is not an EditBarView and produces no
        // menu code; it opens the VIP page with a source tag instead.
        if(v == ivWaterMarkRemove){
            StartUtil.startVipActivity(getContext(),"vippage_edit_bottom_bar");
        }else if (v == ivExpandMenu)
        {
            // The strip is expanded only when it is fully GONE; any other visibility is treated as
            // expanded and collapses it.
            boolean show = scrollMenu.getVisibility() == GONE;
            setExpand(show);
        } else if (v == ebSticky)
        {
            // Each menu branch checks for a listener, so taps before setOnMenuSelectedListener is
            // called are silently dropped.
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_STICKY);
            }
        } else if (v == ebText)
        {
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_TEXT);
            }
        } else if (v == ebPhoto)
        {
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_PHOTO);
            }
        } else if (v == ebTemplate)
        {
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_TEMPLATE);
            }
        } else if (v == ebMark)
        {
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_MARK);
            }
        } else if (v == ebBackground)
        {
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_BACKGROUND);
            }
        } else if (v == ebCrop)
        {
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_CROP);
            }
        } else if (v == ebBgFrame)
        {
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_BG_FRAME);
            }
        }else if(v == ebWatermark){
            if (onMenuSelectedListener != null)
            {
                onMenuSelectedListener.onMenuSelected(MENU_WATERMARK);
            }
        }
    }

    /**
     * Enables or disables one button chosen by its MENU_ code; a code outside 0 to 8 matches no
     * case and changes nothing.
     */
    public void setChildViewEnable(int menu, boolean isEnable)
    {
        switch (menu)
        {
            case MENU_MARK:
                ebMark.setEnabled(isEnable);
                break;
            case EditBottomMenuView.MENU_STICKY:
                ebSticky.setEnabled(isEnable);
                break;
            case MENU_PHOTO:
                ebPhoto.setEnabled(isEnable);
                break;
            case EditBottomMenuView.MENU_TEMPLATE:
                ebTemplate.setEnabled(isEnable);
                break;
            case EditBottomMenuView.MENU_TEXT:
                ebText.setEnabled(isEnable);
                break;
            case EditBottomMenuView.MENU_BACKGROUND:
                ebBackground.setEnabled(isEnable);
                break;
            case EditBottomMenuView.MENU_CROP:
                ebCrop.setEnabled(isEnable);
                break;
            case EditBottomMenuView.MENU_BG_FRAME:
                ebBgFrame.setEnabled(isEnable);
                break;
            case EditBottomMenuView.MENU_WATERMARK:
                ebWatermark.setEnabled(isEnable);
                break;
        }
    }

    /**
     * The visibility value goes straight to View.setVisibility, so callers pass VISIBLE, INVISIBLE
     * or GONE; unknown menu codes are ignored as in setChildViewEnable.
     */
    public void setChildViewVisibility(int menu, int visibility)
    {
        switch (menu)
        {
            case MENU_MARK:
                ebMark.setVisibility(visibility);
                break;
            case EditBottomMenuView.MENU_STICKY:
                ebSticky.setVisibility(visibility);
                break;
            case MENU_PHOTO:
                ebPhoto.setVisibility(visibility);
                break;
            case EditBottomMenuView.MENU_TEMPLATE:
                ebTemplate.setVisibility(visibility);
                break;
            case EditBottomMenuView.MENU_TEXT:
                ebText.setVisibility(visibility);
                break;
            case EditBottomMenuView.MENU_BACKGROUND:
                ebBackground.setVisibility(visibility);
                break;
            case EditBottomMenuView.MENU_CROP:
                ebCrop.setVisibility(visibility);
                break;
            case EditBottomMenuView.MENU_BG_FRAME:
                ebBgFrame.setVisibility(visibility);
                break;
            case EditBottomMenuView.MENU_WATERMARK:
                ebWatermark.setVisibility(visibility);
                break;
        }
    }

    /**
     * Animates the button strip open or closed over 500 ms and keeps the watermark button in step
     * with it.
     */
    public void setExpand(boolean expand){
        if (expand)
        {
            // The watermark button is hidden while the strip is open, both at once and again by
            // the delayed runnable that fires after the 500 ms reveal.
            frameWaterMarkRemove.setVisibility(GONE);
            // Expanding forces NORMAL mode, so the expand button and its label are visible again
            // even if TOOL mode had hidden them.
            setMode(BottomMenuMode.NORMAL);
            ViewUtils.showCircularRevealAnimation(scrollMenu, ivExpandMenu , tvEditTrip, 500);
            BaseApplication.getDefaultApplication().executeRunnableOnUiThreadDelayed(() -> frameWaterMarkRemove.setVisibility(GONE), 500);
        } else
        {
            ViewUtils.dismissCircularRevealAnimation(scrollMenu, ivExpandMenu, tvEditTrip,500);
            // When collapsing, the watermark button comes back only once the 500 ms dismissal has
            // run, and only if isShowWaterMarker is still true at that moment.
            BaseApplication.getDefaultApplication().executeRunnableOnUiThreadDelayed(() -> frameWaterMarkRemove.setVisibility(isShowWaterMarker?VISIBLE:GONE), 500);

        }
    }

    /**
     * NORMAL shows the expand button and its label, TOOL hides both; the chosen mode is stored
     * even though nothing else in this class reads it.
     */
    public void setMode(BottomMenuMode mode)
    {
        currentMode = mode;
        if (mode == BottomMenuMode.NORMAL)
        {
            ivExpandMenu.setVisibility(VISIBLE);
            tvEditTrip.setVisibility(VISIBLE);
        } else if (mode == BottomMenuMode.TOOL)
        {
            ivExpandMenu.setVisibility(GONE);
            tvEditTrip.setVisibility(GONE);
        }
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener)
    {
        onMenuSelectedListener = listener;
    }
}
