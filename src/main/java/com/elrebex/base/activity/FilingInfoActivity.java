/*
 * Shows three values (filing number, AI model and algorithm number) in tappable cards. Tapping a
 * card copies its text to the clipboard and shows a short toast. Nothing in this class sets those
 * texts. onCreate only binds the views, sends clicks from the back button and the three cards to
 * onClick, and gives the bar and cards elevation.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.ClipBoardUtils;
import com.elrebex.base.util.ScreenUtil;

public class FilingInfoActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private ConstraintLayout mTopBarLayout;
    private FrameLayout mFilingNoLayout;
    private TextView mFilingNoTxtView;
    private FrameLayout mAIModelLayout;
    private TextView mAIModelTxtView;
    private FrameLayout mAlgorithmNoLayout;
    private TextView mAlgorithmNoTxtView;

    /**
     * Starts the screen with no extras; it needs no input.
     */
    public static void launchActivity(Context context)
    {
        Intent intent = new Intent(context, FilingInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.flayout_filing_no == id)
        {
            // Empty text is not copied and shows no toast, so a card with no value does nothing
            // when tapped.
            String text = mFilingNoTxtView.getText().toString();
            if(!TextUtils.isEmpty(text))
            {
                ClipBoardUtils.setClipBoardDatas(this, text);
                // Confirms the copy with a short toast saying the text was copied to the
                // clipboard.
                Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        }
        else if(R.id.flayout_ai_model == id)
        {
            // Same copy-and-confirm steps as the filing number card, reading the AI model text
            // instead.
            String text = mAIModelTxtView.getText().toString();
            if(!TextUtils.isEmpty(text))
            {
                ClipBoardUtils.setClipBoardDatas(this, text);
                Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        }
        else if(R.id.flayout_algorithm_no == id)
        {
            // Same copy-and-confirm steps again, for the algorithm number text.
            String text = mAlgorithmNoTxtView.getText().toString();
            if(!TextUtils.isEmpty(text))
            {
                ClipBoardUtils.setClipBoardDatas(this, text);
                Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filing_info);
        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mFilingNoLayout = findViewById(R.id.flayout_filing_no);
        mFilingNoTxtView = findViewById(R.id.txt_filing_no);
        mAIModelLayout = findViewById(R.id.flayout_ai_model);
        mAIModelTxtView = findViewById(R.id.txt_ai_model);
        mAlgorithmNoLayout = findViewById(R.id.flayout_algorithm_no);
        mAlgorithmNoTxtView = findViewById(R.id.txt_algorithm_no);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mFilingNoLayout.setOnClickListener(this);
        mAIModelLayout.setOnClickListener(this);
        mAlgorithmNoLayout.setOnClickListener(this);

        // The top bar gets 2 dp of elevation and each card gets 1 dp, so the bar's shadow sits
        // above the cards' shadows.
        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));
        mFilingNoLayout.setElevation(ScreenUtil.dp2px(1));
        mAIModelLayout.setElevation(ScreenUtil.dp2px(1));
        mAlgorithmNoLayout.setElevation(ScreenUtil.dp2px(1));

    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }
}
