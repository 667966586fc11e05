package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.util.StartUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes one photo with the system camera and returns its path as the single entry of
 * EXTRA_PHOTO_PATH_LIST. Cancelling, or a camera that cannot start, returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity
{
    private static final int REQUEST_CODE_CAMERA = 1;

    private String mPhotoPath;

    public static void launchActivityForResult(Activity activity, int requestCode)
    {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After a restart the camera is already open, and only the path it writes to is restored.
        if (savedInstanceState != null)
        {
            mPhotoPath = savedInstanceState.getString("EXTRA_PHOTO_PATH");
            return;
        }

        mPhotoPath = StartUtil.openCamera(this, REQUEST_CODE_CAMERA);
        if (TextUtils.isEmpty(mPhotoPath))
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_PHOTO_PATH", mPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_CAMERA != requestCode)
        {
            return;
        }

        if (RESULT_OK == resultCode && !TextUtils.isEmpty(mPhotoPath) && new File(mPhotoPath).exists())
        {
            ArrayList<String> photoList = new ArrayList<>();
            photoList.add(mPhotoPath);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", photoList));
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
