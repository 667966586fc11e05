/*
 * Shows the media pool so the user can pick one photo to replace a template image. On creation,
 * every file already placed in the current template config's image list is marked as imported.
 * When a photo is picked, its path is returned to the caller in the image-path extra with
 * RESULT_OK, and the screen closes.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.MediaSelectionView;
import com.elrebex.base.util.AppUtil;

public class VideoPhotoReplaceActivity extends BaseFragmentActivity implements MediaSelectionView.OnMediaSelectListener
{
    private MediaSelectionView mMediaSelectionCtrl = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarTransparent(getWindow());

        setContentView(R.layout.activity_video_photo_replace);

        mMediaSelectionCtrl = (MediaSelectionView) findViewById(R.id.ctrl_photo_replace_media_pool);
        findViewById(R.id.imgv_photo_replace_back).setOnClickListener((view) ->
        {
            finish();
        });

        mMediaSelectionCtrl.setListener(this);

        VideoTemplateConfig config = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        // With no template config or image list, nothing is marked as imported. The listener and
        // back button are already wired, so picking a photo still works.
        if (config == null || config.imageParam == null)
        {
            return;
        }

        for (int i = 0; i < config.imageParam.size(); i++)
        {
            VideoTemplateConfig.ImageBean imageAsset = config.imageParam.get(i);
            if (imageAsset == null)
            {
                continue;
            }

            mMediaSelectionCtrl.setMediaImportState(config.imageParam.get(i).fileName, true);
        }
    }

    @Override
    public void onMediaSelected(Photo photo)
    {
        // A null photo or an empty path finishes without calling setResult, so the caller receives
        // the default RESULT_CANCELED and no data.
        if (photo != null && !TextUtils.isEmpty(photo.getPath()))
        {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_TEMPLATE_IMAGE_PATH", photo.getPath());
            setResult(Activity.RESULT_OK, intent);
        }

        //退出页面
        finish();
    }
}
