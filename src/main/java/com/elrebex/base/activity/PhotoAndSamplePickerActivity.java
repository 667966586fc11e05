/*
 * Lets the user pick an image for the tool type given in the launch intent, from device albums,
 * the camera, or sample images supplied by the server. onCreate builds a four-column grid for
 * photos and samples and a vertical album list, which take turns being visible. It then requests
 * samples for the tool and loads albums once media-read permission is present. MediaStoreHelper's
 * callback fills mAlbumList and selects the "ALL" album. A tap on a grid item goes through
 * handlePhoto, which sends http URLs to a sample screen for the tool and local files to
 * FunctionManager.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.AlbumListAdapter2;
import com.elrebex.base.adapter.PhotoAndSampleListAdapter;
import com.elrebex.base.albumloader.MediaStoreHelper;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.albumloader.PhotoDirectory;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 照片或样片选择页面
 */
public class PhotoAndSamplePickerActivity extends BaseFragmentActivity implements View.OnClickListener, MediaStoreHelper.PhotosResultCallback, AlbumListAdapter2.OnAlbumClickListener, PhotoAndSampleListAdapter.OnPhotoOrSampleClickListener {
    private PhotoAndSampleListAdapter mPhotoAndSampleListAdapter;
    private AlbumListAdapter2 mAlbumListAdapter;

    private RecyclerView mPhotoAndSampleListRecyView;
    private RecyclerView mAlbumListRecyView;

    /**
     * Album directories from MediaStoreHelper; null until the callback arrives, and while null the
     * album lookup and the album list return early.
     */
    private List<PhotoDirectory> mAlbumList = null;
    // 当前选择的相册id
    private String mCurrentAlbumID;
    // 功能类型
    private String mToolType;

    /**
     * Full sample records from the last successful response, kept so that a tapped sample URL can
     * be matched back to its record in getSampleImageContentByUrl.
     */
    private List<SampleImageContent> mSampleImageList;

    /**
     * File path returned by StartUtil.openCamera for the pending capture; it is saved in
     * onSaveInstanceState and restored in onCreate so the result can still be found if the
     * activity is recreated while the camera is in front.
     */
    private String mPhotoPathForSystemCamera;

    /**
     * The tool type goes in the "EXTRA_DATAS" extra and should be one of the TOOL_TYPE_ strings
     * checked in requestAndSetSampleList and handlePhoto; any other value requests no samples, and
     * tapped samples then open nothing.
     */
    public static void launchActivity(Context context, String toolType) {
        Intent intent = new Intent(context, PhotoAndSamplePickerActivity.class);
        intent.putExtra("EXTRA_DATAS", toolType);
        context.startActivity(intent);
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the camera path first lets a capture result delivered after recreation still
        // find its file.
        if (savedInstanceState != null) {
            mPhotoPathForSystemCamera = savedInstanceState.getString("photo_path_for_system_camera");
        }

        setContentView(R.layout.activity_photo_and_sample_picker);

        mPhotoAndSampleListRecyView = findViewById(R.id.recyv_photo_and_sample_list);
        mAlbumListRecyView = findViewById(R.id.recyv_album_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_photo_list).setOnClickListener(this);

        if (getIntent() != null) {
            mToolType = getIntent().getStringExtra("EXTRA_DATAS");
        }

        // 图片&&样片列表初始化
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // Position 0 spans all four columns, so the first adapter item fills a whole row while
        // every later item takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 4;
                }
                return 1;
            }
        });
        mPhotoAndSampleListRecyView.setLayoutManager(layoutManager);
        mPhotoAndSampleListAdapter = new PhotoAndSampleListAdapter();
        mPhotoAndSampleListAdapter.setOnPhotoOrSampleClickListener(this);
        mPhotoAndSampleListRecyView.setAdapter(mPhotoAndSampleListAdapter);
        mPhotoAndSampleListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Position 0 gets no margins so the full-width item stays flush; every other cell
                // gets 4dp on each side and 8dp below, so 8dp of horizontal space per cell in
                // total.
                int adapterPosition = parent.getChildAdapterPosition(view);
                if (adapterPosition != 0) {
                    outRect.set(ScreenUtil.dp2px(4), ScreenUtil.dp2px(0), ScreenUtil.dp2px(4), ScreenUtil.dp2px(8));
                }
            }
        });
        mPhotoAndSampleListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Cell width is recomputed only when the list's width changes, such as on first
                // layout or rotation. Each cell is a quarter of the width minus the 8dp of side
                // offsets from the decoration: at 1080px wide with 8dp equal to 24px, that gives
                // 270 - 24 = 246px.
                int width = right - left;
                int originalWidth = oldRight - oldLeft;
                if (width != originalWidth) {
                    int itemSize = width / 4 - ScreenUtil.dp2px(8);
                    mPhotoAndSampleListAdapter.setItemViewWidth(itemSize);
                }

            }
        });

        // 相册列表初始化
        mAlbumListRecyView.setLayoutManager(new LinearLayoutManager(this));
        mAlbumListAdapter = new AlbumListAdapter2();
        mAlbumListAdapter.setOnAlbumClickListener(this);
        mAlbumListRecyView.setAdapter(mAlbumListAdapter);

        // 请求网络并设置样片列表
        requestAndSetSampleList();

        // 检测权限
        if (PermissionUtil.lackMediaReadPermission()) {
            PermissionUtil.requestMediaReadPermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_PICKER);
        } else {
            // 获取本地图片列表
            MediaStoreHelper.getPhotoDirs(this, null, this);
        }
    }

    /**
     * On login, a photo handling that was put off behind the login flag is resumed. A failed or
     * cancelled login drops that pending state, and the finish event closes the picker.
     */
    @Override
    public void onEventReceive(int eventCode, Intent intent) {
        super.onEventReceive(eventCode, intent);
        switch (eventCode) {
            case ReceiverAction.ACTION_USER_LOGIN: {
                // 登陆成功，进行相应处理
                int resultFlag = LoginManager.getInstance().getLoginResultFlag();
                if (LoginManager.RESULT_FLAG_HANDLE_PHOTO == resultFlag) {
                    // The stored parameters must come in this order: tool type, Bitmap, boolean. A
                    // list of any other size is ignored, but the flag is still cleared below.
                    List<Object> paramList = LoginManager.getInstance().getLoginResultFlagParamList();
                    if (paramList != null && 3 == paramList.size()) {
                        String toolType = (String) paramList.get(0);
                        Bitmap bitmap = (Bitmap) paramList.get(1);
                        boolean direct = (boolean) paramList.get(2);
                        FunctionManager.getInstance().handlePhoto(this, toolType, bitmap, direct);
                    }

                    // Clearing the flag and its parameters keeps a later login broadcast from
                    // running the same photo handling a second time.
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                    LoginManager.getInstance().setLoginResultFlagParamList(null);
                }
                break;
            }
            case ReceiverAction.ACTION_USER_LOGIN_FAILED:
            case ReceiverAction.ACTION_USER_LOGIN_CANCEL: {
                int resultFlag = LoginManager.getInstance().getLoginResultFlag();
                // Both the photo flag and the AI background sample flag are reset here, so a
                // pending request of either kind is dropped when login does not succeed.
                if (LoginManager.RESULT_FLAG_HANDLE_PHOTO == resultFlag || LoginManager.RESULT_FLAG_HANDLE_SAMPLE_FOR_AI_BACKGROUND == resultFlag) {
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                    LoginManager.getInstance().setLoginResultFlagParamList(null);
                }
                break;
            }
            case ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY: {
                finish();
                break;
            }
        }
    }

    /**
     * Shows placeholders, maps mToolType to the server's tool key and, if a key matched, replaces
     * the placeholders with the sample URLs from the response.
     */
    private void requestAndSetSampleList() {
        if (mPhotoAndSampleListAdapter != null) {
            // Four blank entries fill the sample area while the request runs. They stay in place
            // if the tool type has no mapping or the response fails or comes back empty.
            mPhotoAndSampleListAdapter.setSampleList(Arrays.asList("", "", "", ""));
        }

        // Each TOOL_TYPE_ value maps to the key sent to getSampleImages. An unknown or null
        // mToolType leaves the key empty, and the request is skipped.
        String toolType = "";
        if (TextUtils.equals(mToolType, "TOOL_TYPE_AIMATTING")) {
            // 抠图
            toolType = "matting";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_ELIMINATE")) {
            // 消除
            toolType = "segment";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_HD")) {
            // 高清无损
            toolType = "superResolution";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_AI_BACKGROUND")) {
            // AI背景
            toolType = "aiBG";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_AI_FILTER")) {
            // AI滤镜
            toolType = "imgFilter";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_AI_EXPAND")) {
            // AI扩展
            toolType = "imgExtend";
        } else if (TextUtils.equals(mToolType, "TOOL_TYPE_REMOVE_WATERMARK")) {
            // 去水印
            toolType = "removeWatermark";
        }

        // 业务类型为空，直接返回
        if (TextUtils.isEmpty(toolType)) {
            return;
        }

        // 请求数据
        Api.getInstance().getSampleImages(toolType).subscribe(new ApiListener<BaseListResponse<SampleImageContent>>() {
            @Override
            public void onResponse(BaseListResponse<SampleImageContent> response) {
                // A null or failed response leaves the placeholders showing.
                if (response == null || !response.isSucceed()) {
                    return;
                }

                // The whole list is stored, including items with no original URL, but only items
                // with a non-empty oriImgUrl become grid entries; a tapped entry is later matched
                // back through that URL.
                mSampleImageList = response.getResultList().getList();
                if (mSampleImageList == null || mSampleImageList.isEmpty()) {
                    return;
                }

                List<String> sampleImageUrlList = new ArrayList<>();
                for (SampleImageContent item : mSampleImageList) {
                    if (!TextUtils.isEmpty(item.oriImgUrl)) {
                        sampleImageUrlList.add(item.oriImgUrl);
                    }
                }

                if (mPhotoAndSampleListAdapter != null) {
                    mPhotoAndSampleListAdapter.setSampleList(sampleImageUrlList);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * Shows the photos of the album with the given id, with a camera entry at the front. Calling
     * again with the current id does nothing. The id becomes current before the lookup, so an id
     * not found in mAlbumList is still recorded.
     */
    private void setCurrentAlbumID(String albumID) {
        if (TextUtils.equals(mCurrentAlbumID, albumID)) {
            return;
        }

        mCurrentAlbumID = albumID;

        PhotoDirectory photoDirectory = getAlbumContent(albumID);
        if (photoDirectory == null) {
            return;
        }

        List<Photo> photoList = photoDirectory.getPhotos();
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        // A Photo with id -1 is the camera tile handled in onPhotoOrSampleItemClick. It is
        // inserted into the directory's own list, and the id check stops a second selection of the
        // same album from adding it again.
        if (photoList.isEmpty() || (!photoList.isEmpty() && photoList.get(0).getId() != -1)) {
            photoList.add(0, new Photo(-1, ""));
        }

        if (mPhotoAndSampleListAdapter != null) {
            mPhotoAndSampleListAdapter.setPhotoList(photoList);
        }
    }

    /**
     * Linear search by id. Returns null when albums are not loaded yet or when no directory has
     * that id.
     */
    private PhotoDirectory getAlbumContent(String albumID) {
        if (mAlbumList == null) {
            return null;
        }

        PhotoDirectory albumPhotos = null;
        for (PhotoDirectory item : mAlbumList) {
            if (TextUtils.equals(item.getId(), albumID)) {
                albumPhotos = item;
                break;
            }
        }
        return albumPhotos;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgv_back) {
            finish();
        } else if (id == R.id.txt_photo_list) {
            onPhotoListClick();
        }
    }

    /**
     * Shows the album list in place of the grid. If albums are not loaded yet, the adapter keeps
     * whatever it last showed.
     */
    public void onPhotoListClick() {
        mPhotoAndSampleListRecyView.setVisibility(View.GONE);
        mAlbumListRecyView.setVisibility(View.VISIBLE);

        if (mAlbumListAdapter == null || mAlbumList == null) {
            return;
        }

        mAlbumListAdapter.setAlbumList(mAlbumList);
    }

    /**
     * Hides the album list, shows the grid again and loads the chosen album into it.
     */
    @Override
    public void onAlbumItemClick(PhotoDirectory directory) {
        if (directory == null) {
            return;
        }

        mAlbumListRecyView.setVisibility(View.GONE);
        mPhotoAndSampleListRecyView.setVisibility(View.VISIBLE);

        setCurrentAlbumID(directory.getId());
    }

    /**
     * Id -1 is the camera tile: it opens the camera, or first asks for camera permission, in which
     * case onRequestPermissionsResult opens the camera after a grant. Every other entry goes to
     * handlePhoto by its path, which for a sample is its URL.
     */
    @Override
    public void onPhotoOrSampleItemClick(Photo photo) {
        if (photo == null) {
            return;
        }

        if (-1 == photo.getId()) {
            // 拍照
            if (PermissionUtil.lackCameraPermission()) {
                // 检测权限
                PermissionUtil.requestCameraPermission(this, Const.PERMISSION_ASK_CODE_FOR_CAMERA);
            } else {
                // 打开系统相机
                mPhotoPathForSystemCamera = StartUtil.openCamera(this, Const.REQUEST_CODE_TO_TAKE_PHOTO);
            }
        } else {
            if (!TextUtils.isEmpty(photo.getPath())) {
                handlePhoto(photo.getPath());
            }
        }
    }

    /**
     * Returns the first sample whose oriImgUrl equals the tapped URL, or null when no samples are
     * loaded or none matches.
     */
    private SampleImageContent getSampleImageContentByUrl(String imageUrl) {
        if (mSampleImageList == null || mSampleImageList.isEmpty()) {
            return null;
        }

        SampleImageContent sampleImageContent = null;
        for (SampleImageContent item : mSampleImageList) {
            if (TextUtils.equals(item.oriImgUrl, imageUrl)) {
                sampleImageContent = item;
                break;
            }
        }
        return sampleImageContent;
    }

    /**
     * Paths starting with "http" are treated as samples, which also covers https; anything else is
     * treated as a local file.
     */
    private void handlePhoto(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (filePath.startsWith("http")) {
            SampleImageContent sampleImageContent = getSampleImageContentByUrl(filePath);
            // A URL with no matching record, or a tool type with no branch, opens nothing. Each
            // branch passes the original URL plus the record fields its target screen takes.
            if (sampleImageContent != null) {
                if (TextUtils.equals(mToolType, "TOOL_TYPE_AIMATTING")) {
                    // 智能抠图
                    PhotoMattingActivity.launchActivityWithSample(this, sampleImageContent.oriImgUrl, sampleImageContent.result, PhotoMattingActivity.MODE_COMMON, PhotoMattingActivity.USAGE_TYPE_SAVE_ALBUM);
                } else if (TextUtils.equals(mToolType, "TOOL_TYPE_ELIMINATE")) {
                    // 消除
                    PhotoInpaintActivity.launchActivityWithSample(this, sampleImageContent.oriImgUrl, sampleImageContent.oriImgUrlMd5, sampleImageContent.result, PhotoInpaintActivity.MODE_COMMON);
                } else if (TextUtils.equals(mToolType, "TOOL_TYPE_REMOVE_WATERMARK")) {
                    // 去水印
                    PhotoInpaintActivity.launchActivityWithSample(this, sampleImageContent.oriImgUrl, sampleImageContent.oriImgUrlMd5, sampleImageContent.result, PhotoInpaintActivity.MODE_REMOVE_WATERMARK);
                } else if (TextUtils.equals(mToolType, "TOOL_TYPE_HD")) {
                    // 高清无损
                    PhotoMakeHDActivity.launchActivityWithSample(this, sampleImageContent.oriImgUrl, sampleImageContent.result);
                } else if (TextUtils.equals(mToolType, "TOOL_TYPE_AI_BACKGROUND")) {
                    // AI背景
                    PhotoMattingActivity.launchActivityWithSample(this, sampleImageContent.oriImgUrl, sampleImageContent.result, PhotoMattingActivity.MODE_CLIP_ALPHA, PhotoMattingActivity.USAGE_TYPE_AI_BACKGROUND);
                } else if (TextUtils.equals(mToolType, "TOOL_TYPE_AI_FILTER")) {
                    // AI滤镜
                    AIFilterActivity.launchActivityWithSample(this, sampleImageContent.oriImgUrl);
                } else if (TextUtils.equals(mToolType, "TOOL_TYPE_AI_EXPAND")) {
                    // AI扩展
                    AIExpandActivity.launchActivityWithSample(this, sampleImageContent.oriImgUrl);
                }
            }
            // This return keeps a sample URL from reaching the local-file check below.
            return;
        }

        // A local file must exist before FunctionManager gets it; a missing file is dropped
        // without a message.
        if (!FileUtil.isFileExist(filePath)) {
            return;
        }

        // 开始处理图片
        FunctionManager.getInstance().handlePhoto(this, mToolType, filePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 检测权限回调结果
        boolean isPermissionGranted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        // A refused media-read grant closes the picker, since it cannot list albums. A refused
        // camera grant only shows a toast and leaves the picker open.
        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_PICKER == requestCode) {
            if (isPermissionGranted) {
                // 获取本地图片列表
                MediaStoreHelper.getPhotoDirs(this, null, this);
            } else {
                finish();
            }
        } else if (Const.PERMISSION_ASK_CODE_FOR_CAMERA == requestCode) {
            if (isPermissionGranted) {
                // 打开系统相机
                mPhotoPathForSystemCamera = StartUtil.openCamera(this, Const.REQUEST_CODE_TO_TAKE_PHOTO);
            } else {
                ToastUtil.showShort("no camera permisssion");
            }
        }
    }

    /**
     * MediaStoreHelper passes the album directories here; a null result leaves the albums
     * unloaded.
     */
    @Override
    public void onResultCallback(List<PhotoDirectory> directories) {
        if (directories == null) {
            return;
        }

        mAlbumList = directories;
        // The directory whose id is "ALL" becomes the first grid content.
        setCurrentAlbumID("ALL");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path_for_system_camera", mPhotoPathForSystemCamera);
    }

    /**
     * After a successful capture, the pending path is used once and then cleared, so a later
     * result cannot reuse the same file. If the file is missing, an error toast is shown instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Const.REQUEST_CODE_TO_TAKE_PHOTO == requestCode && resultCode == Activity.RESULT_OK) {
            String photoPath = "";
            if (FileUtil.isFileExist(mPhotoPathForSystemCamera)) {
                photoPath = mPhotoPathForSystemCamera;
                mPhotoPathForSystemCamera = "";
            }

            if (FileUtil.isFileExist(photoPath)) {
                handlePhoto(photoPath);
            } else {
                ToastUtil.showShort("camera take photo error.");
            }
        }
    }

}
