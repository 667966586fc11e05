/*
 * Bottom menu bar for the editing screen. It inflates six menu bars, a VIP button, an expand
 * toggle with a label, and a tool container, then routes their clicks. A tap on a menu bar becomes
 * a position code from 0 to 5 and goes to a single listener, while the VIP button opens
 * VipActivity directly. The toggle expands or collapses the scrollable menu with a 500 ms
 * animation; the tool container is hidden while the menu is expanded and is restored from the
 * toolVisible flag after it collapses. setMode switches between NORMAL, which shows the toggle,
 * and TOOL, which hides the toggle and the tool container and stretches the tool layout.
 */
package com.elrebex.design.ui;

import android.content.Context;
import android.content.Intent;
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

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.activity.VipActivity;
import com.elrebex.design.util.ExpandAnimUtils;

/**
 * 编辑页面主菜单栏
 */
public class EditBottomMenuView extends LinearLayout implements View.OnClickListener
{
    /**
     * This is the requested visibility of the tool container. setExpand hides the container
     * without changing this flag, so a later collapse can restore it.
     */
    private boolean toolVisible = false;

    /**
     * Starts as NORMAL; initViews applies it once the child views exist.
     */
    private EditBottomMenuMode mode = EditBottomMenuMode.NORMAL;
    private ImageView expandToggleView;
    private TextView expandLabelView;

    private HorizontalScrollView menuScrollView;
    private EditBarView moreBar;
    private EditBarView backgroundBar;
    private EditBarView styleBar;
    private EditBarView textBar;
    private EditBarView photoBar;
    private EditBarView elementBar;
    private ImageView vipButton;
    private FrameLayout toolContainer;

    private LinearLayout toolLayout;

    private OnMenuSelectedListener menuListener;

    /**
     * Only this two-argument constructor is provided, and all child views are bound here.
     */
    public EditBottomMenuView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    private void initViews()
    {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // Inflates straight into this LinearLayout (attachToRoot is true), so the findViewById
        // calls below search its own children and must come after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_bottom_menu, this, true);
        expandToggleView = (ImageView) findViewById(R.id.iv_expand_toggle);
        expandLabelView = (TextView) findViewById(R.id.tv_expand_label);
        menuScrollView = (HorizontalScrollView) findViewById(R.id.menu_scroll_view);
        moreBar = (EditBarView) findViewById(R.id.more_bar);
        backgroundBar = (EditBarView) findViewById(R.id.background_bar);
        styleBar = (EditBarView) findViewById(R.id.style_bar);
        textBar = (EditBarView) findViewById(R.id.text_bar);
        photoBar = (EditBarView) findViewById(R.id.photo_bar);
        elementBar = (EditBarView) findViewById(R.id.element_bar);
        vipButton = (ImageView) findViewById(R.id.iv_show_vip);
        toolContainer = (FrameLayout) findViewById(R.id.tool_container);
        toolLayout = (LinearLayout) findViewById(R.id.tool_layout);

        expandToggleView.setOnClickListener(this);
        styleBar.setOnClickListener(this);
        textBar.setOnClickListener(this);
        backgroundBar.setOnClickListener(this);
        elementBar.setOnClickListener(this);
        photoBar.setOnClickListener(this);
        moreBar.setOnClickListener(this);
        vipButton.setOnClickListener(this);

        // Runs only after every view field is assigned, because setMode touches the toggle, the
        // label, the tool container and the tool layout.
        setMode(mode);
    }

    /**
     * Re-applies the stored flag. After a collapse this brings back the container that setExpand
     * hid.
     */
    private void updateToolVisibility()
    {
        toolContainer.setVisibility(toolVisible ? VISIBLE : GONE);
    }

    /**
     * Stores the flag and applies it at once, so a later collapse restores the same state.
     */
    public void setToolVisible(boolean visible)
    {
        toolVisible = visible;
        toolContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Positions match the listener codes: 0 photo, 1 text, 2 element, 3 background, 4 more, 5
     * style. Any other value does nothing.
     */
    public void setItemEnabled(int position, boolean enabled)
    {
        switch (position)
        {
            case 0:
                photoBar.setEnabled(enabled);
                break;
            case 1:
                textBar.setEnabled(enabled);
                break;
            case 2:
                elementBar.setEnabled(enabled);
                break;
            case 3:
                backgroundBar.setEnabled(enabled);
                break;
            case 4:
                moreBar.setEnabled(enabled);
                break;
            case 5:
                styleBar.setEnabled(enabled);
                break;
        }
    }

    /**
     * Uses the same position mapping as setItemEnabled. visibility takes a View constant such as
     * VISIBLE or GONE, and unknown positions are ignored.
     */
    public void setItemVisibility(int position, int visibility)
    {
        switch (position)
        {
            case 0:
                photoBar.setVisibility(visibility);
                break;
            case 1:
                textBar.setVisibility(visibility);
                break;
            case 2:
                elementBar.setVisibility(visibility);
                break;
            case 3:
                backgroundBar.setVisibility(visibility);
                break;
            case 4:
                moreBar.setVisibility(visibility);
                break;
            case 5:
                styleBar.setVisibility(visibility);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // These are separate if-checks, but each compares against a different view, so at most one
        // branch runs per click.
        if (v == vipButton)
        {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        }

        if (v == expandToggleView)
        {
            // The scroll view's current visibility picks the direction: GONE means it is
            // collapsed, so the tap expands it; any other state makes the tap collapse it.
            setExpand(menuScrollView.getVisibility() == GONE);
        }

        if (v == moreBar)
        {
            // Menu bar clicks are dropped without notice while no listener is set.
            if (menuListener != null)
            {
                menuListener.onMenuItemSelected(4);
            }
        }
        if (v == backgroundBar)
        {
            if (menuListener != null)
            {
                menuListener.onMenuItemSelected(3);
            }
        }
        if (v == elementBar)
        {
            if (menuListener != null)
            {
                menuListener.onMenuItemSelected(2);
            }
        }
        if (v == photoBar)
        {
            if (menuListener != null)
            {
                menuListener.onMenuItemSelected(0);
            }
        }
        if (v == styleBar)
        {
            if (menuListener != null)
            {
                menuListener.onMenuItemSelected(5);
            }
        }
        if (v == textBar)
        {
            if (menuListener != null)
            {
                menuListener.onMenuItemSelected(1);
            }
        }
    }

    public void setExpand(boolean isNeedExpand)
    {
        if (isNeedExpand)
        {
            // Hides the container directly and leaves toolVisible as it is, then returns to NORMAL
            // mode before the menu animates open.
            toolContainer.setVisibility(GONE);
            setMode(EditBottomMenuMode.NORMAL);
            ExpandAnimUtils.expand(menuScrollView, expandToggleView, expandLabelView, 500);
        } else
        {
            // The collapse and the delayed restore below both use 500 ms. Changing one without the
            // other makes the container reappear too early or too late.
            ExpandAnimUtils.collapse(menuScrollView, expandToggleView, expandLabelView, 500);
            // 收起动画结束后再恢复工具栏
            DesignApplication.getInstance().postDelayed(() ->
            {
                updateToolVisibility();
            }, 500);
        }
    }

    public void setMode(EditBottomMenuMode mode)
    {
        this.mode = mode;
        if(this.mode == EditBottomMenuMode.NORMAL)
        {
            expandToggleView.setVisibility(VISIBLE);
            expandLabelView.setVisibility(VISIBLE);
        }else if(this.mode == EditBottomMenuMode.TOOL)
        {
            expandToggleView.setVisibility(GONE);
            expandLabelView.setVisibility(GONE);
            // TOOL mode also sets toolVisible to false, so a later collapse will not bring the
            // container back.
            setToolVisible(false);

            // The cast needs toolLayout's parent to be a FrameLayout, or it throws
            // ClassCastException. The layout is then centred and made to fill the parent's width.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolLayout.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            toolLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds a single listener: a new call replaces the earlier one, and null stops click delivery.
     */
    public void setOnMenuSelectedListener(OnMenuSelectedListener listener)
    {
        this.menuListener = listener;
    }

    public interface OnMenuSelectedListener
    {
        /**
         * 菜单项被选中，
         * 0：photo_bar 照片按钮
         * 1：text_bar 文字按钮
         * 2：element_bar 元素按钮
         * 3：background_bar 背景按钮
         * 4：more_bar 更多按钮
         * 5：style_bar 样式按钮
         *
         * @param position 被选中的位置
         */
        void onMenuItemSelected(int position);
    }

    /**
     * The constructor ignores its string, so the two values differ only by identity.
     */
    public enum EditBottomMenuMode
    {
        NORMAL("normal"),
        TOOL("tool");

        private EditBottomMenuMode(String mode)
        {

        }
    }
}
