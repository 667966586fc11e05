/*
 * Hosts a web editor for one design code inside an ActiveWebView and performs the native steps of
 * replacing an image in it. launchActivity passes the code and URL as extras. parseAndApplyDatas
 * loads the URL through UrlUtil.appendTokenToUrl and shows a loading dialog until the page
 * finishes, reports an SSL error, or the activity pauses. When a photo result arrives,
 * handlePhotoForCrop reads the crop id, type and ratio from JSON, prepares a bitmap and opens
 * PhotoTransformActivity. Its result is transformed off the main thread, saved to the cache,
 * uploaded, and sent back to the page through Biku.updateImage. The crop fields carry state
 * between those two results, so the transform result depends on handlePhotoForCrop having run
 * first.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.helper.CanvasHelper;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.ActiveWebView;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class H5EditActivity extends BaseFragmentActivity implements ActiveWebView.OnActiveWebViewListener {

    private ActiveWebView mActiveWebView;

    /**
     * Set only when both extras are non-empty. It is required for the image upload: with an empty
     * code, the upload step shows an error instead.
     */
    private String mDesignCode;
    private String mDesignUrl;

    /**
     * Read from the photo JSON in handlePhotoForCrop and echoed back to the page unchanged. Each
     * is null when its key is absent.
     */
    private String mCropType;
    private String mCropId;

    /**
     * The prepared bitmap, held until the transform result comes back. The PNG flag decides the
     * file format used when the result is saved.
     */
    private Bitmap mCropBitmap;
    private boolean mCropBitmapIsPng;

    public static void launchActivity(Context context, String code, String url) {
        Intent intent = new Intent(context, H5EditActivity.class);
        intent.putExtra("EXTRA_CODE", code);
        intent.putExtra("EXTRA_WEB_URL", url);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_edit);

        mActiveWebView = (ActiveWebView) findViewById(R.id.customv_active_webview);
        mActiveWebView.setParentActivity(this);
        mActiveWebView.setOnActiveWebViewListener(this);

        parseAndApplyDatas();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that parseAndApplyDatas reads the new extras, not the ones
        // from the first launch.
        setIntent(intent);
        parseAndApplyDatas();
    }

    /**
     * If either extra is missing or empty, the activity finishes. On a new intent, this also
     * closes an editor that is already open.
     */
    private void parseAndApplyDatas() {
        if (getIntent() != null) {
            String designCode = getIntent().getStringExtra("EXTRA_CODE");
            String url = getIntent().getStringExtra("EXTRA_WEB_URL");
            if (TextUtils.isEmpty(designCode) || TextUtils.isEmpty(url)) {
                finish();
                return;
            }

            mDesignCode = designCode;
            mDesignUrl = url;
            mActiveWebView.loadUrl(UrlUtil.appendTokenToUrl(url));
            // Dismissed in onWebPageFinished, onReceivedWebSslError, onPause or onDestroy,
            // whichever comes first.
            ProgressUtils.showLoadingDialog(this, "", LoadingDialog.BG_MODE_WHITE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActiveWebView != null) {
            mActiveWebView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActiveWebView != null) {
            mActiveWebView.pause();
        }

        ProgressUtils.dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActiveWebView != null) {
            mActiveWebView.destroy();
        }

        ProgressUtils.dismissLoadingDialog();
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    public void onReceivedWebTitle(String title) {
    }

    @Override
    public void onWebPageFinished(String url) {
        // Skips the dismiss call when the activity is already finishing, since onPause and
        // onDestroy dismiss the dialog as well.
        if (!isFinishing()) {
            ProgressUtils.dismissLoadingDialog();
        }
    }

    @Override
    public void onReceivedWebSslError(SslError sslError) {
        ProgressUtils.dismissLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        // Back only walks the web history. With no history left, the press is consumed and the
        // activity stays open.
        if (mActiveWebView != null && mActiveWebView.canGoBack()) {
            mActiveWebView.goBack();
        }
    }

    @Override
    public void onActivityEventReceive(int type, Intent msgIntent) {
        // Uses the design code carried by the event, not mDesignCode. An empty code shows a
        // save-failed toast.
        if (ReceiverAction.ACTION_SAVE_WORKS_FINISHED == type) {
            String designCode = msgIntent.getStringExtra("EXTRA_H5_DESIGN_CODE");
            if (!TextUtils.isEmpty(designCode)) {
                // After a 500 ms delay, opens the personal space for the saved design and then
                // closes this editor unless it is already finishing.
                new Handler().postDelayed(() -> {
                    PersonalSpaceActivity.launchActivity(H5EditActivity.this, 0, 0L, designCode);
                    if (!H5EditActivity.this.isFinishing()) {
                        finish();
                    }
                }, 500);
            } else {
                ToastUtil.showShort(R.string.save_failed);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Const.REQUEST_CODE_FILE_CHOOSER == requestCode) {
            Uri uri = null;
            // A cancelled chooser leaves uri null, and the web callback then receives null instead
            // of a one-element array.
            if (resultCode == RESULT_OK) {
                uri = data.getData();
            }

            if (mActiveWebView != null && mActiveWebView.getUploadCallBackAboveL() != null) {
                if (uri == null) {
                    mActiveWebView.getUploadCallBackAboveL().onReceiveValue(null);
                } else {
                    mActiveWebView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{uri});
                }
                // Cleared after each answer, so the next file request from the page installs a
                // fresh callback.
                mActiveWebView.resetUploadCallBackAboveL();
            }
            return;
        } else if (Const.REQUEST_CODE_GET_PHOTO_FOR_H5DESGIN == requestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }

            // Only the first chosen photo is used. The EXTRA_DATAS string is the JSON that
            // handlePhotoForCrop parses.
            ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String photoDatas = data.getStringExtra("EXTRA_DATAS");
            if (photoPathList == null || photoPathList.isEmpty() || TextUtils.isEmpty(photoDatas)) {
                return;
            }

            String photoPath = photoPathList.get(0);
            handlePhotoForCrop(photoPath, photoDatas);
            return;
        } else if (Const.REQUEST_CODE_PHOTO_TRANSFORM == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            // Missing extras fall back to the identity transform: no translation, scale 1,
            // rotation 0, ratio 1.
            float cropRatio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1f);

            float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0f);
            float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0f);
            float scaleX = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1f);
            float scaleY = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_Y", 1f);
            float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0f);

            ProgressUtils.showLoadingDialog(this, getString(R.string.uploading), LoadingDialog.BG_MODE_BLACK);
            Observable
                    .just(mCropBitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Bitmap, String>() {
                        @Override
                        public String call(Bitmap sourceBitmap) {
                            if (sourceBitmap == null) {
                                return null;
                            }

                            // Order matters: scale and rotate about the bitmap centre, then apply
                            // the user's offset, then map the result into the target frame below.
                            Matrix matrix = new Matrix();
                            //以Bitmap中心缩放
                            matrix.postScale(scaleX, scaleY, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                            //以Bitmap中心旋转
                            matrix.postRotate(rotate, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                            matrix.postTranslate(transX, transY);

                            // The target keeps the source height unless the ratio makes it too
                            // wide. Example: a 1000x800 source with ratio 1.5 gives 1200 wide,
                            // which exceeds 1000, so the target becomes 1000x666.67. Then
                            // scaleSrc2Dest = max(1.0, 0.833) = 1, and the shift of (0, -66.67)
                            // centres the image vertically. The int casts give 1000x666.
                            float targetWidth = sourceBitmap.getHeight() * cropRatio;
                            float targetHeight = sourceBitmap.getHeight();
                            if (targetWidth > sourceBitmap.getWidth()) {
                                targetWidth = sourceBitmap.getWidth();
                                targetHeight = targetWidth / cropRatio;
                            }

                            float scaleSrc2Dest = Math.max(targetWidth / sourceBitmap.getWidth(), targetHeight / sourceBitmap.getHeight());
                            matrix.postScale(scaleSrc2Dest, scaleSrc2Dest);
                            matrix.postTranslate((targetWidth - scaleSrc2Dest * sourceBitmap.getWidth()) / 2f, (targetHeight - scaleSrc2Dest * sourceBitmap.getHeight()) / 2f);
                            Bitmap resultBitmap = ImageUtil.setTransform(sourceBitmap, (int) targetWidth, (int) targetHeight, matrix);
                            // A random UUID file name keeps successive crops from overwriting each
                            // other. The quality value 90 is passed to the save call.
                            String path = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), mCropBitmapIsPng);
                            boolean saveResult = ImageUtil.saveBitmapToPath(resultBitmap, path, mCropBitmapIsPng, 90);
                            if (!saveResult) {
                                return null;
                            }
                            return path;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String path) {
                            // The file is checked on the main thread before uploading: a missing
                            // code, a null path or a missing file ends the flow with an error
                            // toast.
                            if (TextUtils.isEmpty(mDesignCode) || TextUtils.isEmpty(path) || !FileUtil.isFileExist(path)) {
                                ToastUtil.showShort(R.string.unknown_error);
                                ProgressUtils.dismissLoadingDialog();
                                return;
                            }

                            Api.getInstance().uploadH5Image(mDesignCode, path)
                                    .subscribe(new ApiListener<BaseResponse<H5UrlInfo>>() {
                                        @Override
                                        public void onCompleted() {
                                            super.onCompleted();
                                            // The dialog is closed on completion or on error. A
                                            // null response therefore just returns, and the dialog
                                            // still closes.
                                            ProgressUtils.dismissLoadingDialog();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            ToastUtil.showShort(R.string.unknown_error);
                                            ProgressUtils.dismissLoadingDialog();
                                        }

                                        @Override
                                        public void onResponse(BaseResponse<H5UrlInfo> response) {
                                            if (response == null) {
                                                return;
                                            }

                                            if (response.isSucceed()) {
                                                if (mActiveWebView != null && !TextUtils.isEmpty(response.getResult().url)) {
                                                    // Each string is escaped before it is placed between
                                                    // single quotes in the script. cropRatio is
                                                    // formatted as a plain float, for example 1.5.
                                                    mActiveWebView.callJsMethod(String.format("Biku.updateImage('%s', '%s', '%s', '%s')", escapeJsString(mCropId), escapeJsString(mCropType), escapeJsString(response.getResult().url), cropRatio));
                                                }
                                            } else {
                                                ToastUtil.showShort(response.getMsg());
                                            }
                                        }
                                    });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(R.string.unknown_error);
                        }
                    });
        }
    }

    private void handlePhotoForCrop(String path, String data) {
        // Cleared before parsing, so values from a previous photo never carry over when the JSON
        // lacks a key.
        mCropId = null;
        mCropType = null;
        float ratio = 1f;
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
            if (jsonObject != null) {
                if (jsonObject.has("cropId")) {
                    mCropId = jsonObject.get("cropId").getAsString();
                }

                if (jsonObject.has("cropType")) {
                    mCropType = jsonObject.get("cropType").getAsString();
                }

                if (jsonObject.has("cropRatio")) {
                    ratio = jsonObject.get("cropRatio").getAsFloat();
                }
            }
        } catch (Exception e) {
            // malformed data keeps the defaults
        }

        // If decoding fails, the method returns without opening the transform screen.
        mCropBitmap = CanvasHelper.downSampleBitmap(path, CanvasHelper.getDownSampleSize(path));
        if (mCropBitmap == null) {
            return;
        }

        // The EXIF rotation and the size cap are folded into one matrix, so at most one extra
        // bitmap is created.
        int exifRotate = ImageUtil.getImageExifOrientation(path);
        Matrix rotateMatrix = null;
        if (exifRotate != 0) {
            rotateMatrix = new Matrix();
            rotateMatrix.postRotate(exifRotate);
        }

        if (mCropBitmap.getWidth() > 2000 || mCropBitmap.getHeight() > 2000) {
            if (rotateMatrix == null) {
                rotateMatrix = new Matrix();
            }

            // Example: 4000x3000 gives min(0.5, 0.667) = 0.5, which yields 2000x1500. The uniform
            // scale keeps both sides within 2000 even after a 90 degree rotation.
            float scale = Math.min(2000f / mCropBitmap.getWidth(),
                    2000f / mCropBitmap.getHeight());
            rotateMatrix.postScale(scale, scale);
        }
        if (rotateMatrix != null) {
            mCropBitmap = Bitmap.createBitmap(mCropBitmap, 0, 0, mCropBitmap.getWidth(), mCropBitmap.getHeight(), rotateMatrix, true);
        }

        // RGBA_F16 exists from API 26 onward. Such bitmaps are replaced by a mutable ARGB_8888
        // copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && mCropBitmap.getConfig().equals(Bitmap.Config.RGBA_F16)) {
            mCropBitmap = mCropBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // The format follows the extension of the source path. Only a lowercase "png" counts.
        mCropBitmapIsPng = TextUtils.equals(StringUtil.getExtensionName(path), "png");

        float aspectRatio;
        int cropType;
        if (0f == ratio) {
            //传入0则使用图片自身比例
            aspectRatio = mCropBitmap.getWidth() / (float) mCropBitmap.getHeight();
            // Example: a 1500x2000 bitmap gives an aspect ratio of 0.75. The crop type values 2
            // and 3 are passed through unchanged.
            cropType = 2;
        } else {
            aspectRatio = ratio;
            cropType = 3;
        }
        PhotoTransformActivity.launchActivityForResult(this, Const.REQUEST_CODE_PHOTO_TRANSFORM, mCropBitmap, aspectRatio, 0, 0, 1f, 0, true, cropType);
    }

    /**
     * Escapes a value for use inside a single-quoted JS literal, one character at a time, so no
     * character is escaped twice. For example, it's becomes it\'s. A null value yields the word
     * null, which shows up as 'null' once quoted.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
