/*
 * Shows a read-only detail page for one design: its kind and name, the creation time and file size
 * for saved works, and its dimensions. The design is handed over through DesignsManager rather
 * than intent extras. For that reason, launchActivity must be used to open this screen, and
 * onCreate reads whichever design was stored last.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.FileUtil;

public class DesignDetailActivity extends BaseFragmentActivity
{
    private DesignContent mDesignContent;

    private TextView mTitleTxtView;
    private TextView mNameTxtView;
    private TextView mCreateTimeTxtView;
    private TextView mFileSizeTxtView;
    private TextView mDimensionTxtView;

    /**
     * A null context or design does nothing. The design is stored in the DesignsManager singleton,
     * so only the most recent launch's design is kept.
     */
    public static void launchActivity(Context context, DesignContent designContent) {
        if (context == null || designContent == null) {
            return;
        }
        DesignsManager.getInstance().setDesignContentForShowDetail(designContent);
        Intent intent = new Intent(context, DesignDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Together with the white color below, this makes handleStateBar turn on a translucent,
     * light-mode status bar.
     */
    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return ConvertUtil.convertColorToInt("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_detail);

        mTitleTxtView = (TextView) findViewById(R.id.txt_title);
        mNameTxtView = (TextView) findViewById(R.id.txt_name);
        mCreateTimeTxtView = (TextView) findViewById(R.id.txt_create_time);
        mFileSizeTxtView = (TextView) findViewById(R.id.txt_file_size);
        mDimensionTxtView = (TextView) findViewById(R.id.txt_dimension);

        findViewById(R.id.imgv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mDesignContent = DesignsManager.getInstance().getDesignContentForShowDetail();
        // With no stored design, every text keeps its layout default.
        if(mDesignContent != null)
        {
            // Templates get only a title and a name. Anything else is labelled as a work, and only
            // DesignWorksContent also fills in the create-time and file-size rows, which are made
            // visible here.
            if(mDesignContent instanceof DesignTemplateContent)
            {
                mTitleTxtView.setText(R.string.template_detail);
                mNameTxtView.setText(String.format(getString(R.string.template_name_format), mDesignContent.getName()));
            }
            else
            {
                mTitleTxtView.setText(R.string.works_detail);
                mNameTxtView.setText(String.format(getString(R.string.works_name_format), mDesignContent.getName()));

                if(mDesignContent instanceof DesignWorksContent)
                {
                    mCreateTimeTxtView.setVisibility(View.VISIBLE);
                    mCreateTimeTxtView.setText(String.format(getString(R.string.create_time_format),
                            ConvertUtil.convertTimestampToDate(((DesignWorksContent)mDesignContent).createdTimeMillis)));

                    mFileSizeTxtView.setVisibility(View.VISIBLE);
                    mFileSizeTxtView.setText(String.format(getString(R.string.file_size_format), FileUtil.formatFileSize(((DesignWorksContent)mDesignContent).size)));
                }
            }

            String sizeStr = null;
            // Size type 1 shows width x height followed by the pixel unit. Type 2 shows
            // millimetres plus a derived density. Any other type leaves the dimension text
            // unchanged.
            if(1 == mDesignContent.getSizeType())
            {
                sizeStr = mDesignContent.getWidth() + "x" + mDesignContent.getHeight() + getString(R.string.pixel);
            }
            else if(2 == mDesignContent.getSizeType())
            {
                // Density comes from the pixel width over the millimetre width: 1181 px across 100
                // mm gives 25.4 × 1181 / 100 = 299.97, which rounds to 300.
                int dpi = Math.round(25.4f * mDesignContent.getWidth() / mDesignContent.getWidthMM());
                sizeStr = mDesignContent.getWidthMM() + "x" + mDesignContent.getHeightMM() + getString(R.string.millimetre) + " " + dpi + "dpi";
            }

            if(!TextUtils.isEmpty(sizeStr))
            {
                mDimensionTxtView.setText(String.format(getString(R.string.dimension_size_format), sizeStr));
            }
        }
    }
}
