/*
 * Lets the user pick device images from a chosen album, or take a new photo, and either returns
 * the chosen file paths to the calling activity (common mode) or passes a single path to
 * FunctionManager (tool mode). The static launch methods pack the mode, camera type, multi-select
 * flag, limit and pass-through data into the Intent, and onCreate reads them back. onCreate then
 * builds a four-column photo grid and an album list, and loads albums from MediaStoreHelper either
 * at once or after the media-read permission is granted. Clicks on photos or the camera entry end
 * in handlePhoto, directly or through onActivityResult after the camera returns. Sign-in events
 * finish or drop a photo task that LoginManager keeps pending.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.AlbumListAdapter2;
import com.elrebex.base.adapter.PhotoListAdapter;
import com.elrebex.base.albumloader.MediaStoreHelper;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.albumloader.PhotoDirectory;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, album-load, album-click and photo-click listener, so all UI callbacks
 * arrive on this one instance and share its fields.
 */
public class PhotoPickerActivity extends BaseFragmentActivity implements View.OnClickListener,
        MediaStoreHelper.PhotosResultCallback, AlbumListAdapter2.OnAlbumClickListener,
        PhotoListAdapter.OnPhotoClickListener
{
    public static final int MODE_COMMON = 0;  // 普通的选图模式, 可以选择单张也可以多张, 通过EXTRA_SUPPORT_MULTIPLE_SELECT配置
    public static final int MODE_TOOL_PROCESS = 1;  // 工具模式, 选中的图片交给FunctionManager处理, 该模式只能选择单张图片

    // 使用系统相机
    public static final int CAMERA_TYPE_SYSTEM = 0;
    // 使用APP自定义相机
    public static final int CAMERA_TYPE_CUSTOM = 1;

    private static final String EXTRA_USE_MODE = "EXTRA_USE_MODE"; // 使用模式
    private static final String EXTRA_CAMERA_TYPE = "EXTRA_CAMERA_TYPE"; // 拍照方式
    private static final String EXTRA_SUPPORT_MULTIPLE_SELECT = "EXTRA_SUPPORT_MULTIPLE_SELECT"; // 支持多选
    private static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT"; // 最多选择的文件个数
    private static final String EXTRA_DATAS = "EXTRA_DATAS"; // 额外的数据, 返回结果时原样返回
    /**
     * Bundle key that keeps the system-camera output path across activity recreation.
     */
    private static final String STATE_PHOTO_PATH_FOR_SYSTEM_CAMERA = "STATE_PHOTO_PATH_FOR_SYSTEM_CAMERA";

    private TextView mConfirmTxtView;
    private RecyclerView mPhotoListRecyView;
    private RecyclerView mAlbumListRecyView;

    private AlbumListAdapter2 mAlbumListAdapter;
    private PhotoListAdapter mPhotoListAdapter;

    /**
     * Albums from the last MediaStoreHelper callback; null until that arrives, and both album
     * lookup and the album panel do nothing while it is null.
     */
    private List<PhotoDirectory> mAlbumList = null;
    /**
     * Paths toggled in multi-select mode, in tap order; created on first use and copied into the
     * result by onConfirmClick.
     */
    private List<String> mSelectedPhotoList = null;
    private String mCurrentAlbumID;

    /**
     * Output file path returned by StartUtil.openCamera, read and cleared in onActivityResult.
     */
    private String mPhotoPathForSystemCamera;

    private int mUseMode = MODE_COMMON;  // 选取图片的用途, 目前有两种用途, 普通的选图用途和工具处理
    private int mCameraType = CAMERA_TYPE_SYSTEM;
    private boolean mSupportMultiSelect = false;
    /**
     * Upper bound on mSelectedPhotoList size; onCreate caps it at 9, but a smaller value,
     * including zero, is kept as given.
     */
    private int mMaxSelectCount = 9;
    private String mExtraData;// 额外的数据

    /**
     * 普通的启动选择图片的界面
     * @param activity 请求选择图片的activity
     * @param requestCode 请求码
     * @param supportMultiSelect 是否支持多选
     * @param maxSelectCount 最大选择数量
     * @param extraData 额外的数据
     */
    public static void launchActivityForResult(Activity activity, int requestCode, boolean supportMultiSelect, int maxSelectCount, String extraData)
    {
        // Defaults to the system camera.
        launchActivityForResult(activity, requestCode, CAMERA_TYPE_SYSTEM, supportMultiSelect, maxSelectCount, extraData);
    }

    /**
     * 普通的启动选择图片的界面
     * @param activity 请求选择图片的activity
     * @param requestCode 请求码
     * @param cameraType 相机类型, 系统相机或者是自定义相机
     * @param supportMultiSelect 是否支持多选
     * @param maxSelectCount 最大选择数量
     * @param extraData 额外的数据
     */
    public static void launchActivityForResult(Activity activity, int requestCode, int cameraType, boolean supportMultiSelect, int maxSelectCount, String extraData)
    {
        // Common mode returns through onActivityResult of the caller, which is why this variant
        // needs an Activity and a request code.
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_USE_MODE, MODE_COMMON);
        intent.putExtra(EXTRA_CAMERA_TYPE, cameraType);
        intent.putExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, supportMultiSelect);
        intent.putExtra(EXTRA_MAX_COUNT, maxSelectCount);
        intent.putExtra(EXTRA_DATAS, extraData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动工具的图片选择界面
     * @param context 上下文
     * @param extraData 额外的数据
     */
    public static void launchActivityForTool(Context context, String extraData)
    {
        // Defaults to the system camera.
        launchActivityForTool(context, CAMERA_TYPE_SYSTEM, extraData);
    }

    /**
     * 启动工具的图片选择界面
     * @param context 上下文
     * @param cameraType 相机类型, 系统相机或者是自定义相机
     * @param extraData 额外的数据
     */
    public static void launchActivityForTool(Context context, int cameraType, String extraData)
    {
        // Tool mode is started without a result, forces single select and sets no max count, since
        // handlePhoto passes the one path straight to FunctionManager.
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_USE_MODE, MODE_TOOL_PROCESS);
        intent.putExtra(EXTRA_CAMERA_TYPE, cameraType);
        intent.putExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, false);
        intent.putExtra(EXTRA_DATAS, extraData);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        // Only the camera path is restored here; albums are loaded again on every create.
        if(savedInstanceState != null)
        {
            mPhotoPathForSystemCamera = savedInstanceState.getString(STATE_PHOTO_PATH_FOR_SYSTEM_CAMERA);
        }

        mConfirmTxtView = findViewById(R.id.txt_confirm);
        mPhotoListRecyView = findViewById(R.id.recyv_photo_list);
        mAlbumListRecyView = findViewById(R.id.recyv_album_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_photo_list).setOnClickListener(this);
        mConfirmTxtView.setOnClickListener(this);

        // Defaults are set again before reading the Intent so that a missing Intent still leaves a
        // consistent single-select common mode.
        mUseMode = MODE_COMMON;
        mCameraType = CAMERA_TYPE_SYSTEM;
        mSupportMultiSelect = false;
        mMaxSelectCount = 9;

        if(getIntent() != null)
        {
            mUseMode = getIntent().getIntExtra(EXTRA_USE_MODE, MODE_COMMON);
            mCameraType = getIntent().getIntExtra(EXTRA_CAMERA_TYPE, CAMERA_TYPE_SYSTEM);
            mSupportMultiSelect = getIntent().getBooleanExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, false);
            mMaxSelectCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
            // Example: a request for 20 becomes 9, while a request for 3 stays 3.
            if(mMaxSelectCount > 9)
            {
                mMaxSelectCount = 9;
            }
            mExtraData = getIntent().getStringExtra(EXTRA_DATAS);
        }

        // The confirm button is shown only for multi-select, because single select returns as soon
        // as a photo is tapped.
        mConfirmTxtView.setVisibility(mSupportMultiSelect ? View.VISIBLE : View.GONE);

        // 初始化图片列表
        mPhotoListRecyView.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoListAdapter = new PhotoListAdapter();
        // Shows selection markers on items only when several photos can be chosen.
        mPhotoListAdapter.setHasSelectView(mSupportMultiSelect);
        mPhotoListAdapter.setOnPhotoClickListener(this);
        mPhotoListRecyView.setAdapter(mPhotoListAdapter);
        mPhotoListRecyView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Left and right offsets of 4dp each add up to the 8dp subtracted from the item
                // width below, so four items and their gaps fill the grid row.
                outRect.set(ScreenUtil.dp2px(4),ScreenUtil.dp2px(0),ScreenUtil.dp2px(4),ScreenUtil.dp2px(8));
            }
        });
        mPhotoListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Recomputes the item size only when the width changes, not on every layout pass;
                // for example a 1080px wide grid gives each item 270px minus 8dp.
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                if(width != oldWidth)
                {
                    mPhotoListAdapter.setItemViewWidth(width / 4 - ScreenUtil.dp2px(8));
                }
            }
        });
        // 初始化相册列表
        mAlbumListRecyView.setLayoutManager(new LinearLayoutManager(this));
        mAlbumListAdapter = new AlbumListAdapter2();
        mAlbumListAdapter.setOnAlbumClickListener(this);
        mAlbumListRecyView.setAdapter(mAlbumListAdapter);

        // 拉取手机上的图片列表
        if(PermissionUtil.lackMediaReadPermission())
        {
            // Loading waits for onRequestPermissionsResult, which starts the same album query once
            // permission is granted.
            PermissionUtil.requestMediaReadPermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_PICKER);
        }
        else
        {
            MediaStoreHelper.getPhotoDirs(this, null, this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that the path set before the camera opened is still known if the activity is
        // recreated before onActivityResult.
        outState.putString(STATE_PHOTO_PATH_FOR_SYSTEM_CAMERA, mPhotoPathForSystemCamera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of other request codes, or cancelled camera runs, are ignored here.
        if(Const.REQUEST_CODE_TO_TAKE_PHOTO == requestCode && resultCode == Activity.RESULT_OK)
        {
            String filePath = "";
            // The system camera writes to the path chosen before launch; the field is cleared once
            // used so the same file is not handled twice.
            if(mCameraType == CAMERA_TYPE_SYSTEM && FileUtil.isFileExist(mPhotoPathForSystemCamera))
            {
                filePath = mPhotoPathForSystemCamera;
                mPhotoPathForSystemCamera = "";
            }
            else if(CAMERA_TYPE_CUSTOM == mCameraType)
            {
                // The custom camera returns its paths under the same key this activity uses for
                // its own result, and only the first path is used.
                ArrayList<String> photoList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
                if (photoList != null && !photoList.isEmpty())
                {
                    filePath = photoList.get(0);
                }
            }

            // A path that fails the existence check, from either camera, shows a toast instead of
            // being selected; in multi-select a captured photo is toggled into the selection
            // rather than returned.
            if(FileUtil.isFileExist(filePath))
            {
                handlePhoto(filePath);
            }
            else
            {
                ToastUtil.showShort("camera take photo error.");
            }
        }
    }

    private void setCurrentAlbumID(String albumID)
    {
        // Choosing the current album again does nothing, so the adapter is not reset.
        if(TextUtils.equals(mCurrentAlbumID, albumID))
        {
            return;
        }
        // The id is stored before the lookup, so if no album matches, a later call with the same
        // id also returns early.
        mCurrentAlbumID = albumID;
        PhotoDirectory photoDirectory = getAlbumContent(mCurrentAlbumID);
        if(photoDirectory == null)
        {
            return;
        }
        List<Photo> photoList = photoDirectory.getPhotos();

        // An album with no photo list still gets a list holding only the camera entry.
        if(photoList == null)
        {
            photoList = new ArrayList<>();
        }
        // id为-1的条目作为拍照入口放在列表首位
        if(photoList.isEmpty() || (!photoList.isEmpty() && photoList.get(0).getId() != -1))
        {
            // The entry is added only when the first item is not already one with id -1, so the
            // camera tile is not duplicated if the same list comes back.
            photoList.add(0, new Photo(-1, ""));
        }
        if(mPhotoListAdapter != null)
        {
            mPhotoListAdapter.setPhotoList(photoList);
        }
    }

    /**
     * Linear search by id; returns null when albums are not loaded or no id matches.
     */
    private PhotoDirectory getAlbumContent(String albumID)
    {
        PhotoDirectory retDir = null;
        if(mAlbumList == null)
        {
            return retDir;
        }

        for(PhotoDirectory photoDirectory:mAlbumList)
        {
            if(TextUtils.equals(photoDirectory.getId(), albumID))
            {
                retDir = photoDirectory;
                break;
            }
        }

        return retDir;
    }

    private void handlePhoto(String photoPath)
    {
        // Multi-select only toggles selection state and never finishes; results leave through
        // onConfirmClick.
        if(mSupportMultiSelect)
        {
            if(mSelectedPhotoList == null)
            {
                mSelectedPhotoList = new ArrayList<>();
            }
            boolean checked = false;
            if(mSelectedPhotoList.contains(photoPath))
            {
                mSelectedPhotoList.remove(photoPath);
                checked = false;
            }
            else
            {
                // The limit is checked only when adding, so removing always works; for example
                // with a max of 3 and 3 chosen, a fourth tap shows the prompt and changes nothing.
                if(mSelectedPhotoList.size() >= mMaxSelectCount)
                {
                    ToastUtil.showShort(String.format(getString(R.string.max_select_photo_count_prompt), mMaxSelectCount));
                    return;
                }
                mSelectedPhotoList.add(photoPath);
                checked = true;
            }
            if(mPhotoListAdapter != null)
            {
                mPhotoListAdapter.setPhotoSelected(photoPath, checked);
            }
            return;
        }

        // Single select in common mode returns one path at once in the same list extra that
        // onConfirmClick uses, so callers read both cases the same way.
        if(mUseMode == MODE_COMMON)
        {
            ArrayList<String> photoPathList = new ArrayList<>();
            photoPathList.add(photoPath);
            Intent intent = new Intent();
            intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", photoPathList);
            if(!TextUtils.isEmpty(mExtraData))
            {
                intent.putExtra(EXTRA_DATAS, mExtraData);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        // Tool mode leaves the activity open; it is closed by the finish event handled in
        // onEventReceive.
        if(MODE_TOOL_PROCESS == mUseMode)
        {
            FunctionManager.getInstance().handlePhoto(this, mExtraData, photoPath);
            return;
        }
    }

    @Override
    public void onClick(View view)
    {
        int viewID = view.getId();
        if(R.id.imgv_back == viewID)
        {
            finish();
        }
        else if(R.id.txt_confirm == viewID)
        {
            onConfirmClick();
        }
        else if(R.id.txt_photo_list == viewID)
        {
            onPhotoListClick();
        }
    }

    /**
     * Acts only in common mode. No selection is returned as RESULT_CANCELED, not as an empty list.
     */
    public void onConfirmClick()
    {
        if(mUseMode == MODE_COMMON)
        {
            if(mSelectedPhotoList == null || mSelectedPhotoList.isEmpty())
            {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            else
            {
                // The selection is copied into a fresh ArrayList because putStringArrayListExtra
                // needs that type.
                ArrayList<String> photoPathList = new ArrayList<>();
                for(String path:mSelectedPhotoList)
                {
                    photoPathList.add(path);
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", photoPathList);
                if(!TextUtils.isEmpty(mExtraData))
                {
                    intent.putExtra(EXTRA_DATAS, mExtraData);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            return;
        }
    }

    public void onPhotoListClick()
    {
        mPhotoListRecyView.setVisibility(View.GONE);
        mAlbumListRecyView.setVisibility(View.VISIBLE);

        // The adapter list is refreshed each time the album panel opens; before albums load, the
        // panel opens empty.
        if(mAlbumListAdapter != null && mAlbumList != null)
        {
            mAlbumListAdapter.setAlbumList(mAlbumList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant result is worked out once and then used by whichever request code matches.
        boolean ret = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        if(Const.PERMISSION_ASK_CODE_FOR_PHOTO_PICKER == requestCode)
        {
            if(ret)
            {
                MediaStoreHelper.getPhotoDirs(this, null, this);
            }
            else
            {
                // Without media access there is nothing to show, so the picker closes.
                finish();
            }
        }
        else if(Const.PERMISSION_ASK_CODE_FOR_CAMERA == requestCode)
        {
            if(ret)
            {
                if(mCameraType == CAMERA_TYPE_SYSTEM)
                {
                    // Same camera launch as in onPhotoItemClick, done here because that tap first
                    // asked for permission.
                    mPhotoPathForSystemCamera = StartUtil.openCamera(this, Const.REQUEST_CODE_TO_TAKE_PHOTO);
                }
                else
                {
                    CameraActivity.launchActivityForResult(this, Const.REQUEST_CODE_TO_TAKE_PHOTO);
                }
            }
            else
            {
                ToastUtil.showShort("no camera permisssion");
            }
        }
    }

    @Override
    public void onResultCallback(List<PhotoDirectory> dirs)
    {
        // A null result keeps whatever albums were already loaded.
        if(dirs == null)
        {
            return;
        }

        mAlbumList = dirs;
        // After loading, the album whose id is "ALL" is shown first.
        setCurrentAlbumID("ALL");
    }

    @Override
    public void onAlbumItemClick(PhotoDirectory dir)
    {
        if(dir == null)
        {
            return;
        }
        // Switches from the album panel back to the grid before loading the chosen album.
        mAlbumListRecyView.setVisibility(View.GONE);
        mPhotoListRecyView.setVisibility(View.VISIBLE);
        setCurrentAlbumID(dir.getId());
    }

    @Override
    public void onPhotoItemClick(Photo photo)
    {
        if(photo == null)
        {
            return;
        }

        // The id -1 item is the camera tile inserted by setCurrentAlbumID; it needs camera
        // permission first, and onRequestPermissionsResult finishes the launch once that is
        // granted.
        if(-1 == photo.getId())
        {
            if(PermissionUtil.lackCameraPermission())
            {
                PermissionUtil.requestCameraPermission(this, Const.PERMISSION_ASK_CODE_FOR_CAMERA);
            }
            else
            {
                if(mCameraType == CAMERA_TYPE_SYSTEM)
                {
                    mPhotoPathForSystemCamera = StartUtil.openCamera(this, Const.REQUEST_CODE_TO_TAKE_PHOTO);
                }
                else
                {
                    CameraActivity.launchActivityForResult(this, Const.REQUEST_CODE_TO_TAKE_PHOTO);
                }
            }
        }
        else if(!TextUtils.isEmpty(photo.getPath()))
        {
            // Items with an empty path are ignored.
            handlePhoto(photo.getPath());
        }
    }

    @Override
    public void onEventReceive(int eventCode, Intent data)
    {
        super.onEventReceive(eventCode, data);

        // Event code 0 resumes photo processing that was held until login finished.
        if(ReceiverAction.ACTION_USER_LOGIN == eventCode)
        {
            // 继续执行登录前挂起的图片处理
            int resultFlag = LoginManager.getInstance().getLoginResultFlag();
            // Acts only when the pending task is this photo task, leaving other flags for other
            // receivers.
            if(LoginManager.RESULT_FLAG_HANDLE_PHOTO == resultFlag)
            {
                List<Object> params = LoginManager.getInstance().getLoginResultFlagParamList();
                // The parameters are read by position: action string, source bitmap and VIP-limit
                // flag; a list of any other size is not run.
                if(params != null && 3 == params.size())
                {
                    String action = (String)params.get(0);
                    Bitmap originBitmap = (Bitmap)params.get(1);
                    boolean isVipLimit = (boolean)params.get(2);
                    FunctionManager.getInstance().handlePhoto(this, action, originBitmap, isVipLimit);
                }
                // The flag and its parameters are cleared whether or not the task ran, so it
                // cannot run again on a later login event.
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                LoginManager.getInstance().setLoginResultFlagParamList(null);
            }
        }
        else if( ReceiverAction.ACTION_USER_LOGIN_FAILED == eventCode ||
                ReceiverAction.ACTION_USER_LOGIN_CANCEL == eventCode)
        {
            // 丢弃挂起的图片处理
            int resultFlag = LoginManager.getInstance().getLoginResultFlag();
            // On failure or cancel, the pending photo task is dropped without running.
            if(LoginManager.RESULT_FLAG_HANDLE_PHOTO == resultFlag)
            {
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                LoginManager.getInstance().setLoginResultFlagParamList(null);
            }
        }
        else if(ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY == eventCode)
        {
            // Lets other code close the picker once it is done, such as after tool-mode
            // processing.
            finish();
        }
    }

}
