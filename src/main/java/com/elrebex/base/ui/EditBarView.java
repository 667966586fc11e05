/*
 * Builds a bar button from an image stacked above a single line of text, both centred in a
 * vertical LinearLayout. initView creates the two children and applies XML attributes for text,
 * colour, size, image and image dimensions. Clicks are captured by the view itself and forwarded
 * to the listener kept by the overridden setOnClickListener. Enabled and selected states are
 * pushed down to both children so their state selectors follow the bar.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.elrebex.base.R;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

public class EditBarView extends LinearLayout implements View.OnClickListener
{
    private ImageView ivImage;
    private TextView tvText;

    /**
     * The image defaults to a 30dp square, converted to pixels once per instance.
     */
    private int defaultImageWidth = ScreenUtil.dp2px(30.0F);
    private int defaultImageHeight = ScreenUtil.dp2px(30.0F);
    /**
     * Default text size in sp, used only when the XML gives no textSize.
     */
    private float textSize = 11;

    /**
     * External listener, kept apart from the View's own click slot, which always holds this view.
     */
    private OnClickListener onClickListener;

    public EditBarView(Context context)
    {
        super(context);
        initView(null);
    }

    public EditBarView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(attrs);
    }

    public EditBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public EditBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs)
    {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        ivImage = new ImageView(getContext());
        tvText = new TextView(getContext());
        tvText.setMaxLines(1);

        // Children are added image first, so the vertical orientation puts the image above the
        // text.
        LayoutParams imageLayoutParam = new LayoutParams(defaultImageWidth, defaultImageHeight);
        addView(ivImage, imageLayoutParam);
        LayoutParams textLayoutParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(tvText, textLayoutParam);


        // Without attributes, as from the one-argument constructor, the text stays empty with
        // TextView defaults and the image stays 30dp with no content.
        if (attrs != null)
        {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditBarView);
            String text = typedArray.getString(R.styleable.EditBarView_text);
            ColorStateList textColor = typedArray.getColorStateList(R.styleable.EditBarView_textColor);
            if (textColor == null)
            {
                // Missing textColor falls back to a selector so the text still reacts to the
                // selected and enabled states.
                textColor = getResources().getColorStateList(R.color.edit_bar_text_color_selector);
            }
            // The default is turned into pixels so both paths can be applied in PX below; at 2 px
            // per sp, 11sp becomes 22px.
            float textDimension = typedArray.getDimension(R.styleable.EditBarView_textSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));

            int drawableResId = typedArray.getResourceId(R.styleable.EditBarView_imageRes, 0);
            int imageWidth = typedArray.getDimensionPixelSize(R.styleable.EditBarView_imageWidth, defaultImageWidth);
            int imageHeight = typedArray.getDimensionPixelSize(R.styleable.EditBarView_imageHeight, defaultImageHeight);
            typedArray.recycle();

            tvText.setText(text);
            tvText.setTextColor(textColor);
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimension);
            tvText.setIncludeFontPadding(false);

            // Without an image resource the image area is filled white instead of being left
            // empty.
            if(drawableResId != 0)
            {
                ivImage.setImageResource(drawableResId);
            }
            else
            {
                ivImage.setBackgroundColor(ConvertUtil.convertColorToInt("#ffffff"));
            }

            // The cast holds because the image was added with LinearLayout.LayoutParams.
            LayoutParams imageViewParams = (LayoutParams) ivImage.getLayoutParams();
            imageViewParams.width = imageWidth;
            imageViewParams.height = imageHeight;
            ivImage.setLayoutParams(imageViewParams);
        }

        // super is required because this class's setOnClickListener only stores the external
        // listener; this registration routes every tap through onClick.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only taps on the bar itself are forwarded, and with no listener set the tap is ignored.
        if (v == this)
        {
            if (onClickListener != null)
            {
                onClickListener.onClick(v);
            }
        }
    }

    public void select()
    {
        // Toggles selection; going through setSelected also updates both children.
        setSelected(!isSelected());
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Children are updated too so their colour and image selectors show the disabled state.
        super.setEnabled(enabled);
        ivImage.setEnabled(enabled);
        tvText.setEnabled(enabled);
    }

    public void setImageRes(@DrawableRes int drawableResId)
    {
        ivImage.setImageResource(drawableResId);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l)
    {
        onClickListener = l;
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        ivImage.setSelected(selected);
        tvText.setSelected(selected);
    }

    public void setText(@StringRes int textId)
    {
        tvText.setText(getResources().getString(textId));
    }
}
