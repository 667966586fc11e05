/*
 * A placeholder page made of an image, a message and an optional action button. Each
 * `setVisibility` call picks one of three states. With no network it shows the offline image.
 * After `setIsError` it shows the error text once. Otherwise it shows the empty-page image with
 * the configured content. XML attributes set the text, the action label and a light or dark theme.
 * `setIsError` only stores its flags, so the error state appears on the next `setVisibility`.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.NetWorkUtils;

public class EmptyPageView extends LinearLayout
{
    private Button btnAction;

    private String action;

    private ImageView ivImage;
    private TextView tvContent;
    private String content;

    private boolean isError;
    private String errorContent;

    private int theme = 0;

    public EmptyPageView(Context context)
    {
        super(context);
        initView(null);
    }

    public EmptyPageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(attrs);
    }

    public EmptyPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public EmptyPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs)
    {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_null_page_layout, this, true);
        tvContent = (TextView) findViewById(R.id.tvContent);
        btnAction = (Button) findViewById(R.id.btnAction);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        // The one-argument constructor passes null, which leaves `content` and `action` null. No
        // state is drawn until `setVisibility` is called.
        if (attrs != null)
        {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyPageView);
            action = typedArray.getString(R.styleable.EmptyPageView_actionText);
            content = typedArray.getString(R.styleable.EmptyPageView_trip_content);
            // Theme 0 selects the light drawables, and any other value selects the `_black`
            // variants.
            theme = typedArray.getInt(R.styleable.EmptyPageView_page_theme, 0);
            typedArray.recycle();

            if (TextUtils.isEmpty(content))
            {
                content = getContext().getString(R.string.nothing);
            }

            if (!TextUtils.isEmpty(action))
            {
                btnAction.setText(action);
                btnAction.setVisibility(VISIBLE);
            }
            else
            {
                btnAction.setVisibility(INVISIBLE);
            }

            setState();
        }
    }

    private void setState()
    {
        // A lost connection takes precedence over the error flag, so the error text is not shown
        // while offline.
        if (!NetWorkUtils.isNetworkConnected(getContext()))
        {
            ivImage.setImageResource(theme == 0 ? R.drawable.bg_network_not_available : R.drawable.bg_network_not_available_black);
            tvContent.setText(R.string.load_failed_check_network);
            btnAction.setText(R.string.pull_down_refresh);
        }
        else if (isError)
        {
            ivImage.setImageResource(theme == 0 ? R.drawable.bg_network_not_available : R.drawable.bg_network_not_available_black);
            tvContent.setText(errorContent);
            btnAction.setText(R.string.pull_down_refresh);
            // The error state is shown once. The next `setVisibility` falls back to the offline or
            // empty state.
            isError = false;
            // The button stays hidden afterwards whenever `action` is empty, because the empty
            // branch only ever makes it visible.
            btnAction.setVisibility(GONE);
        }
        else
        {
            ivImage.setImageResource(theme == 0 ? R.drawable.bg_null_page : R.drawable.bg_null_page_black);
            tvContent.setText(content);
            if (!TextUtils.isEmpty(action))
            {
                btnAction.setText(action);
                btnAction.setVisibility(VISIBLE);
            }
        }
    }

    public void setActionText(String action)
    {
        this.action = action;
        btnAction.setText(action);
        btnAction.setVisibility(VISIBLE);
    }

    public void setContent(String content)
    {
        this.content = content;
        tvContent.setText(content);
    }

    public void setIsError(boolean isError)
    {
        // Uses the `bad_network` string as the default error message.
        setIsError(isError, getContext().getString(R.string.bad_network));
    }

    public void setOnActionButtonClickListener(View.OnClickListener listener)
    {
        btnAction.setOnClickListener(listener);
        // The same listener is attached to the root, image, text and button, so a tap anywhere on
        // the page triggers the action.
        setOnClickListener(listener);
        ivImage.setOnClickListener(listener);
        tvContent.setOnClickListener(listener);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // This runs on every visibility change, including `GONE`, so network status and the error
        // flag are re-checked each time.
        setState();
    }

    public void setIsError(boolean isError, String errorContent)
    {
        this.isError = isError;
        this.errorContent = errorContent;
    }
}
