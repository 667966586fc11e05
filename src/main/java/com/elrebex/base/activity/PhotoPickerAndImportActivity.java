/*
 * Lets the user pick photos from the device's albums and collect them in a horizontal import
 * strip, then hand them to an editing flow. The launch mode is free, fixed-count or ID photo, and
 * it changes how taps fill the strip and when the import button is enabled. onCreate reads the
 * intent extras and builds the photo grid, album list and import strip, then loads albums now or
 * after the media permission is granted. Album results arrive in onResultCallback, which selects
 * "ALL". Each selection change goes through updatePhotoImportedList, which syncs the grid's
 * selected marks and the import button.
 */
package com.elrebex.base.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.AlbumListAdapter2;
import com.elrebex.base.adapter.PhotoImportListAdpater;
import com.elrebex.base.adapter.PhotoListAdapter;
import com.elrebex.base.albumloader.MediaStoreHelper;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.albumloader.PhotoDirectory;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener, album loader callback, album and photo tap listener, and
 * import strip listener, so every user action comes back into one of this class's callbacks.
 */
public class PhotoPickerAndImportActivity extends BaseFragmentActivity implements View.OnClickListener, MediaStoreHelper.PhotosResultCallback,
        AlbumListAdapter2.OnAlbumClickListener, PhotoListAdapter.OnPhotoClickListener, PhotoImportListAdpater.OnPhotoImportListener {

    /**
     * These values travel as the EXTRA_USE_MODE extra; onCreate falls back to free mode when the
     * extra is missing.
     */
    public static final int MODE_FREE_IMPORT = 0; // 自由导入
    public static final int MODE_FIXED_IMPORT = 1; // 固定导入
    public static final int MODE_IDPHOTO = 2; // 证件照导入

    private TextView mAlbumNameTxtView;
    private ImageView mAlbumExpandImgView;
    private RecyclerView mAlbumListRecyView;
    private LinearLayout mPhotoContentLayout;
    private RecyclerView mPhotoListRecyView;
    private TextView mSelectDescTxtView;
    private RecyclerView mPhotoImportListRecyView;
    private Button mImportButton;

    private AlbumListAdapter2 mAlbumListAdapter;
    private PhotoListAdapter mPhotoListAdapter;
    /**
     * Stays null until onResultCallback delivers albums; until then getAlbumContent returns null
     * and album switches have no effect.
     */
    private List<PhotoDirectory> mAlbumList = null;
    /**
     * Starts null, so the first setCurrentAlbumID("ALL") call gets past its equality check.
     */
    private String mCurrentAlbumID;
    /**
     * mAlbumIsExpanded changes only when an expand or collapse animation ends; mAnimIsRunning
     * makes both toggles ignore taps while an animation is running.
     */
    private boolean mAlbumIsExpanded = false;
    private boolean mAnimIsRunning = false;
    private int mUseMode = MODE_FREE_IMPORT;
    private PhotoImportListAdpater mPhotoImportListAdapter;

    // 已导入的图片列表
    private List<String> mImportedPhotoList = null;
    // 占位图片列表
    private List<String> mPlaceholdPhotoList = null;
    // 固定导入模式下需要导入的个数
    private int mImportCount;

    /**
     * An empty or null list is simply left out, and onCreate then starts with an empty selection;
     * a preset list of any length is accepted here.
     */
    public static void launchActivityForFree(Context context, ArrayList<String> photoList) {
        Intent intent = new Intent(context, PhotoPickerAndImportActivity.class);
        intent.putExtra("EXTRA_USE_MODE", MODE_FREE_IMPORT);
        if (photoList != null && !photoList.isEmpty()) {
            intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", photoList);
        }
        context.startActivity(intent);
    }

    /**
     * @param importCount     导入照片的数量
     * @param photoList       已导入的图片列表
     * @param placeholdPhotos 占位图片列表
     */
    public static void launchActivityForFixed(Context context, int importCount, ArrayList<String> photoList, ArrayList<String> placeholdPhotos) {
        Intent intent = new Intent(context, PhotoPickerAndImportActivity.class);
        intent.putExtra("EXTRA_USE_MODE", MODE_FIXED_IMPORT);
        intent.putExtra("EXTRA_IMPORT_COUNT", importCount);
        // A preset list longer than importCount is dropped entirely, not trimmed: with importCount
        // 3 and four paths, nothing is sent and all three slots start blank.
        if (photoList != null && !photoList.isEmpty() && photoList.size() <= importCount) {
            intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", photoList);
        }

        // Placeholders are sent only when there is exactly one per slot; otherwise onCreate leaves
        // mPlaceholdPhotoList null and the strip adapter receives null.
        if (placeholdPhotos != null && placeholdPhotos.size() == importCount) {
            intent.putStringArrayListExtra("EXTRA_PLACEHOLD_PHOTO_PATH_LIST", placeholdPhotos);
        }

        context.startActivity(intent);
    }

    /**
     * ID photo mode always starts with no preset photos and no count.
     */
    public static void launchActivityForIDPhoto(Context context) {
        Intent intent = new Intent(context, PhotoPickerAndImportActivity.class);
        intent.putExtra("EXTRA_USE_MODE", MODE_IDPHOTO);
        context.startActivity(intent);
    }

    /**
     * 折叠相册列表的两个动画
     * 1.缩小相册列表
     * 2.旋转小箭头
     */
    private void collapseAlbumList() {
        // Collapsing only makes sense from the fully expanded state, and it must not overlap a
        // running expand.
        if (!mAlbumIsExpanded || mAnimIsRunning) {
            return;
        }

        int screenWidth = ScreenUtil.getScreenWidthPx(this);
        int screenHeight = ScreenUtil.getScreenHeightPx(this);
        // The circle is centred at the top middle of the album list, and its radius is the screen
        // height minus 50dp, so at full size it covers the visible list.
        int startRadius = screenHeight - ScreenUtil.dp2px(50);
        int endRadius = 0;

        try {
            mAnimIsRunning = true;
            // Shrinks the circle to zero. The list stays visible until onAnimationEnd hides it and
            // brings the photo grid back.
            Animator animRecyclerZoomIn = ViewAnimationUtils.createCircularReveal(mAlbumListRecyView, screenWidth / 2, 0, startRadius, endRadius);
            animRecyclerZoomIn.setDuration(300);
            animRecyclerZoomIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mPhotoContentLayout.setVisibility(View.VISIBLE);
                    mAlbumListRecyView.setVisibility(View.GONE);
                    mAlbumIsExpanded = false;
                    mAnimIsRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mAnimIsRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animRecyclerZoomIn.start();

            // Turns the arrow back from 180 to 0 degrees around its centre; setFillAfter keeps the
            // final angle, because without it the arrow would snap back when the animation ends.
            Animation arrowAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            arrowAnim.setDuration(300);
            arrowAnim.setFillAfter(true);
            mAlbumExpandImgView.startAnimation(arrowAnim);
        } catch (Exception e) {
            e.printStackTrace();
            mAnimIsRunning = false;
        }
    }

    /**
     * 展开相册列表的两个动画
     * 1.放大相册列表
     * 2.旋转小箭头
     */
    private void expandAlbumList() {
        if (mAlbumIsExpanded || mAnimIsRunning) {
            return;
        }

        // 创建 Recycler ZoomIn 动画
        int screenWidth = ScreenUtil.getScreenWidthPx(this);
        int screenHeight = ScreenUtil.getScreenHeightPx(this);
        int startRadius = 0;
        int endRadius = screenHeight - ScreenUtil.dp2px(50);

        // Views are swapped before the reveal starts so the animation plays on a visible list; the
        // photo grid disappears at once, whereas collapse restores it only at the end.
        mPhotoContentLayout.setVisibility(View.GONE);
        mAlbumListRecyView.setVisibility(View.VISIBLE);

        try {
            mAnimIsRunning = true;
            Animator animRecyclerZoomIn = ViewAnimationUtils.createCircularReveal(mAlbumListRecyView, screenWidth / 2, 0, startRadius, endRadius);
            animRecyclerZoomIn.setDuration(300);
            animRecyclerZoomIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The expanded flag is set only here, so a second tap during the animation is
                    // ignored instead of starting a collapse halfway.
                    mAlbumIsExpanded = true;
                    mAnimIsRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mAnimIsRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animRecyclerZoomIn.start();

            Animation arrowAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            arrowAnim.setDuration(300);
            arrowAnim.setFillAfter(true);
            mAlbumExpandImgView.startAnimation(arrowAnim);
        } catch (Exception e) {
            e.printStackTrace();
            mAnimIsRunning = false;
        }
    }

    /**
     * @param albumID “ALL”表示所有类别相册
     */
    private PhotoDirectory getAlbumContent(String albumID) {
        if (mAlbumList == null) {
            return null;
        }

        PhotoDirectory result = null;
        for (PhotoDirectory album : mAlbumList) {
            if (TextUtils.equals(album.getId(), albumID)) {
                result = album;
                break;
            }
        }

        return result;
    }

    private void setCurrentAlbumID(String currentAlbumID) {
        // Re-selecting the current album returns here, so the grid is not reloaded.
        if (TextUtils.equals(mCurrentAlbumID, currentAlbumID)) {
            return;
        }

        // The id is stored before the lookup, so if the album is not found, a later call with the
        // same id is ignored by the check above.
        mCurrentAlbumID = currentAlbumID;

        PhotoDirectory photoDirectory = getAlbumContent(currentAlbumID);
        if (photoDirectory == null) {
            return;
        }
        // An album with an empty name keeps the previous title text.
        if (!TextUtils.isEmpty(photoDirectory.getName())) {
            mAlbumNameTxtView.setText(photoDirectory.getName());
        }

        List<Photo> photoList = photoDirectory.getPhotos();
        if (mPhotoListAdapter != null) {
            mPhotoListAdapter.setPhotoList(photoList);
        }
    }

    /**
     * 更新导入按钮的状态：1.按钮可用 2.按钮提示文字
     */
    private void updateImportButton() {
        // Free mode is disabled when the list is empty; otherwise the label shows the count, for
        // example three photos fills the format with 3.
        if (MODE_FREE_IMPORT == mUseMode) {
            if (mImportedPhotoList.isEmpty()) {
                mImportButton.setText(R.string.import_photo);
                mImportButton.setEnabled(false);
            } else {
                mImportButton.setText(String.format(getString(R.string.import_photo_with_number_format), mImportedPhotoList.size()));
                mImportButton.setEnabled(true);
            }
        } else if (MODE_FIXED_IMPORT == mUseMode) {
            // Fixed mode is enabled only when every slot holds a path: with three slots and one
            // blank, filledCount is 2, which is not 3, so the button stays disabled.
            boolean isComplete = false;
            if (mImportedPhotoList != null) {
                int filledCount = 0;
                for (String item : mImportedPhotoList) {
                    if (!TextUtils.isEmpty(item)) {
                        filledCount++;
                    }
                }
                isComplete = filledCount == mImportedPhotoList.size();
            }

            // An empty slot list also counts as complete (0 equals 0), but onPhotoImportClick
            // returns early on an empty list.
            mImportButton.setText(R.string.import_photo);
            mImportButton.setEnabled(isComplete);
        } else if (MODE_IDPHOTO == mUseMode) {
            // ID photo mode keeps the button text and only turns it on once a photo is chosen.
            mImportButton.setEnabled(!mImportedPhotoList.isEmpty());
        }
    }

    /**
     * 更新已导入的图片列表
     */
    private void updatePhotoImportedList(List<String> photoList) {
        // The field now refers to the passed list object itself, so the grid, the button and any
        // later changes to that list all see the same data.
        mImportedPhotoList = photoList;

        // 更新选择器的选中状态
        if (mPhotoListAdapter != null) {
            mPhotoListAdapter.setSelectedPhotoPathList(photoList);
        }

        // 更新导入按钮状态
        updateImportButton();
    }

    /**
     * Lets another screen close this picker through the shared activity event channel.
     */
    @Override
    public void onActivityEventReceive(int eventCode, Intent intent) {
        super.onActivityEventReceive(eventCode, intent);

        if (eventCode == ReceiverAction.ACTION_FINISH_PHOTO_PICKER_AND_IMPORT_ACTIVITY) {
            finish();
        }
    }

    @Override
    public void onAlbumItemClick(PhotoDirectory photoDirectory) {
        if (photoDirectory == null) {
            return;
        }
        setCurrentAlbumID(photoDirectory.getId());
        collapseAlbumList();
    }

    public void onAlbumNameClick() {
        if (!mAlbumIsExpanded) {
            expandAlbumList();
        } else {
            collapseAlbumList();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, because the back icon, the album title and the import button all
        // share this listener.
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_album_name == id) {
            onAlbumNameClick();
        } else if (R.id.btn_photo_import == id) {
            onPhotoImportClick();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker_and_import);

        mAlbumNameTxtView = (TextView) findViewById(R.id.txt_album_name);
        mAlbumExpandImgView = (ImageView) findViewById(R.id.imgv_album_expand);
        mPhotoContentLayout = (LinearLayout) findViewById(R.id.llayout_photo_content);
        mPhotoListRecyView = (RecyclerView) findViewById(R.id.recyv_photo_list);
        mSelectDescTxtView = (TextView) findViewById(R.id.txt_photo_selection_desc);
        mImportButton = (Button) findViewById(R.id.btn_photo_import);
        mPhotoImportListRecyView = (RecyclerView) findViewById(R.id.recyv_photo_import_list);
        mAlbumListRecyView = (RecyclerView) findViewById(R.id.recyv_album_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mAlbumNameTxtView.setOnClickListener(this);
        mImportButton.setOnClickListener(this);

        // Defaults are set before reading the intent; in fixed mode a missing count extra becomes
        // 1.
        mUseMode = MODE_FREE_IMPORT;
        mImportedPhotoList = new ArrayList<>();
        mImportCount = 0;

        if (getIntent() != null) {
            mUseMode = getIntent().getIntExtra("EXTRA_USE_MODE", MODE_FREE_IMPORT);

            ArrayList<String> importedPhotoList = getIntent().getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if (importedPhotoList != null && !importedPhotoList.isEmpty()) {
                mImportedPhotoList.addAll(importedPhotoList);
            }

            if (MODE_FIXED_IMPORT == mUseMode) {
                mImportCount = getIntent().getIntExtra("EXTRA_IMPORT_COUNT", 1);
                mPlaceholdPhotoList = getIntent().getStringArrayListExtra("EXTRA_PLACEHOLD_PHOTO_PATH_LIST");
            }
        }

        // Pads the fixed-mode list with empty strings up to the count, so each slot has a
        // position: a count of 4 with one preset path adds 3 blanks.
        int size = mImportedPhotoList.size();

        if (MODE_FIXED_IMPORT == mUseMode && mImportCount > size) {
            for (int i = 0; i < mImportCount - size; i++) {
                mImportedPhotoList.add("");
            }
        }

        if (MODE_FIXED_IMPORT == mUseMode) {
            mSelectDescTxtView.setText(String.format(getString(R.string.select_photos_format), mImportCount));
        } else if (MODE_IDPHOTO == mUseMode) {
            mSelectDescTxtView.setText(R.string.select_portrait_photo_desc);
        } else {
            mSelectDescTxtView.setText(R.string.select_photos_desc);
        }

        // 系统相册
        mPhotoListRecyView.setLayoutManager(new GridLayoutManager(this, 4));
        mPhotoListAdapter = new PhotoListAdapter();
        mPhotoListAdapter.setHasSelectView(true);
        mPhotoListAdapter.setSelectViewMode(1);
        mPhotoListAdapter.setOnPhotoClickListener(this);
        mPhotoListRecyView.setAdapter(mPhotoListAdapter);
        mPhotoListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(4), ScreenUtil.dp2px(0), ScreenUtil.dp2px(4), ScreenUtil.dp2px(8));
            }
        });

        mPhotoListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                if (width != (oldRight - oldLeft)) {
                    // Cell width is a quarter of the grid minus the 8dp of side offsets. For
                    // example, 1080px at density 3 gives 270 - 24 = 246px. It is recomputed only
                    // when the width changes.
                    mPhotoListAdapter.setItemViewWidth(width / 4 - ScreenUtil.dp2px(8));
                }
            }
        });

        // 相册列表
        mAlbumListRecyView.setLayoutManager(new LinearLayoutManager(this));
        mAlbumListAdapter = new AlbumListAdapter2();
        mAlbumListAdapter.setOnAlbumClickListener(this);
        mAlbumListRecyView.setAdapter(mAlbumListAdapter);

        // 已经导入的图片列表
        mPhotoImportListRecyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mPhotoImportListAdapter = new PhotoImportListAdpater();
        mPhotoImportListAdapter.setOnPhotoImportListener(this);
        // The strip adapter gets the same list object as mImportedPhotoList, including the blank
        // fixed-mode slots.
        mPhotoImportListAdapter.setImportedPhotoList(mImportedPhotoList);
        mPhotoImportListAdapter.setPlaceholdPhotoList(mPlaceholdPhotoList);
        mPhotoImportListRecyView.setAdapter(mPhotoImportListAdapter);

        mPhotoImportListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 2dp of space on each side of every thumbnail in the strip.
                outRect.set(ScreenUtil.dp2px(2), ScreenUtil.dp2px(0), ScreenUtil.dp2px(2), ScreenUtil.dp2px(0));
            }
        });

        // Sets the button state from the preset list before any albums load.
        updateImportButton();

        // Albums load only with media read permission; otherwise onRequestPermissionsResult
        // continues the load or closes the screen.
        if (PermissionUtil.lackMediaReadPermission()) {
            PermissionUtil.requestMediaReadPermission(this, Const.PERMISSION_ASK_CODE);
        } else {
            MediaStoreHelper.getPhotoDirs(this, null, this);
        }
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    /**
     * In ID photo mode only the first path is used. The other modes send the whole list to the
     * splice template behind a loading dialog, which the callback always dismisses before showing
     * a toast on failure.
     */
    public void onPhotoImportClick() {
        if (mImportedPhotoList == null || mImportedPhotoList.isEmpty()) {
            return;
        }

        if (MODE_IDPHOTO == mUseMode) {
            // 人像照模式图片选择之后就直接进入证件照处理
            FunctionManager.getInstance().handlePhoto(this, "TOOL_TYPE_IDPHOTO", mImportedPhotoList.get(0));
        } else {
            ProgressUtils.showLoadingDialog(this, "", 0);
            EditManager.getInstance().startDefalutSpliceTemplate(this, mImportedPhotoList, new DesignCallback.OnComplete1<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    ProgressUtils.dismissLoadingDialog();
                    if (!result) {
                        ToastUtil.showShort(R.string.open_failed);
                    }
                }
            });
        }
    }

    @Override
    public void onPhotoImportedListChanged(List<String> photoList) {
        if (MODE_FREE_IMPORT == mUseMode || MODE_IDPHOTO == mUseMode) {
            // 移除掉photoList中为空的项
            List<String> tempList = new ArrayList<>();
            for (String photoItem : photoList) {
                if (!TextUtils.isEmpty(photoItem)) {
                    tempList.add(photoItem);
                }
            }
            updatePhotoImportedList(tempList);
            mPhotoImportListAdapter.setImportedPhotoList(tempList);
        } else if (MODE_FIXED_IMPORT == mUseMode) {
            // 更新已导入的图片列表
            updatePhotoImportedList(photoList);
        }
    }

    @Override
    public void onPhotoItemClick(Photo photoItem) {
        if (photoItem == null || TextUtils.isEmpty(photoItem.getPath())) {
            return;
        }

        if (mImportedPhotoList == null) {
            return;
        }

        if (MODE_FREE_IMPORT == mUseMode) {
            // 导入作品导入图片数量不能超过最大值
            if (mImportedPhotoList.size() >= 9) {
                return;
            }

            // A new list of the non-empty paths plus the tapped one is built and given to both
            // adapters; the same path can be added twice, because nothing checks for duplicates.
            List<String> tempList = new ArrayList<>();
            for (String path : mImportedPhotoList) {
                if (!TextUtils.isEmpty(path)) {
                    tempList.add(path);
                }
            }
            tempList.add(photoItem.getPath());
            updatePhotoImportedList(tempList);
            mPhotoImportListAdapter.setImportedPhotoList(tempList);
            // Scrolls the strip so the photo just added is visible.
            mPhotoImportListRecyView.scrollToPosition(tempList.size() - 1);
        } else if (MODE_FIXED_IMPORT == mUseMode) {
            // 从固定的已导入列表中查找第一个空白的项，给他赋值
            int index = -1;
            // Fixed mode fills the first blank slot in order through the strip adapter; when every
            // slot is full, the tap is ignored.
            for (int i = 0; i < mImportedPhotoList.size(); i++) {
                if (TextUtils.isEmpty(mImportedPhotoList.get(i))) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mPhotoImportListAdapter.setPhotoPath(index, photoItem.getPath());
                mPhotoImportListRecyView.scrollToPosition(index);
            }
        } else if (MODE_IDPHOTO == mUseMode) {
            // ID photo mode keeps just one photo: each tap replaces the previous choice.
            List<String> tempList = new ArrayList<>();
            tempList.add(photoItem.getPath());
            updatePhotoImportedList(tempList);
            mPhotoImportListAdapter.setImportedPhotoList(tempList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the media permission request code loads albums or closes the screen, but the
        // explanation dialog is dismissed for every result.
        if (Const.PERMISSION_ASK_CODE == requestCode) {
            if (PermissionUtil.checkPermissionsGrantResults(permissions, grantResults)) {
                MediaStoreHelper.getPhotoDirs(this, null, this);
            } else {
                finish();
            }
        }

        PermissionUtil.dismissIllustrateDialog();
    }

    @Override
    public void onResultCallback(List<PhotoDirectory> dirs) {
        if (dirs == null) {
            return;
        }
        mAlbumList = dirs;
        if (mAlbumListAdapter != null) {
            mAlbumListAdapter.setAlbumList(dirs);
        }

        setCurrentAlbumID("ALL");
    }
}
