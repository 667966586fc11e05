/*
 * Hosts the image edit fragment for one template slot, whose index arrives in the asset-edit-index
 * extra and defaults to -1. On confirmation it returns that index with the fragment's image path,
 * translate, rotation and scale as RESULT_OK extras. Back closes without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.fragment.VideoImageEditFragment;

public class VideoSinglePhotoEditActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private VideoImageEditFragment mEditFragment = null;

    private int mEditIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_single_photo_edit);
        findViewById(R.id.imgv_single_photo_edit_back).setOnClickListener(this);
        findViewById(R.id.btn_single_photo_edit_ok).setOnClickListener(this);

        // Reset before reading so that a missing bundle or a missing extra leaves -1, which is
        // passed to the fragment unchanged.
        mEditIndex = -1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mEditIndex = bundle.getInt("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", -1);
        }

        mEditFragment = VideoImageEditFragment.createInstance(mEditIndex);
        addAndShowFragment(R.id.flayout_single_photo_edit_container, mEditFragment);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.imgv_single_photo_edit_back)
        {
            finish();
        }
        else if (id == R.id.btn_single_photo_edit_ok)
        {
            // The extra keys match those read in VideoPhotoSelectionActivity.onActivityResult. The
            // edit index is echoed back so the caller knows which slot to update.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", mEditIndex);
            intent.putExtra("EXTRA_TEMPLATE_IMAGE_PATH", mEditFragment.getImagePath());
            intent.putExtra("EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM", mEditFragment.getTranslate());
            intent.putExtra("EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM", mEditFragment.getRotation());
            intent.putExtra("EXTRA_TEMPLATE_IMAGE_SCALE_PARAM", mEditFragment.getScale());

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
