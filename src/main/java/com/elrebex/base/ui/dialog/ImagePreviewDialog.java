/*
 * Shows a bottom sheet that pages through images supplied either as URLs or as bitmaps, and lets
 * the user close it, save the visible image to the album, or report it. A static entry point sets
 * the title, the source list, the start position and the feedback flag before showing. initView
 * reads those fields once to fill the adapter and jump to the start page. The page callback keeps
 * mImagePosition on the visible page, and both saving and feedback read that field. Feedback files
 * go under a random temp directory per dialog and are cached by page index; onDismiss clears the
 * cache and deletes the directory.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.adapter.ImageListAdapter;
import com.elrebex.base.ui.RefreshNullHeader;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ImageUtil.WATER_MARKER_TYPE;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Ai作图预览界面
 */
public class ImagePreviewDialog extends BaseDialogFragment implements View.OnClickListener, OnRefreshListener {
    // 标题
    private String mTitle;
    // 图片链接资源
    private List<String> mImageUrlList;
    // 图片位图资源
    private List<Bitmap> mImageBitmapList;
    // 显示图片位置
    private int mImagePosition;
    // 是否可以反馈
    private boolean mFeedbackEnable = false;

    // 标题TextView
    private TextView mTitleTxtView;
    // 反馈ImageView
    private ImageView mFeedbackImgView;
    // 刷新布局
    private SmartRefreshLayout mPreviewRefreshLayout;
    // 预览列表ViewPager2
    private ViewPager2 mPreviewListViewPager;
    // 图片列表适配器
    private ImageListAdapter mImageListAdapter;
    // 分页页数Textview
    private TextView mPageNumTxtView;
    // 保存到相册
    private LinearLayout mSaveAlbumLayout;

    //　图片反馈缓存列表
    private Map<Integer, String> mFeedbackCacheImageList;
    // 临时图片数据根目录
    private String mFeedbackImageRootPath;

    /**
     * Does nothing when fragmentManager is null. The setters must run before showing because
     * initView reads these fields only once, when the view is built; the tag is an empty string.
     */
    public static void showDialog(FragmentManager fragmentManager, String title,
                                  List<String> urlList, int position, boolean feedbackEnable) {
        if (fragmentManager == null) {
            return;
        }

        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
        imagePreviewDialog.setPreviewTitle(title);
        imagePreviewDialog.setImageUrlList(urlList);
        imagePreviewDialog.setImagePosition(position);
        imagePreviewDialog.setFeedbackEnable(feedbackEnable);
        imagePreviewDialog.showAllowingStateLoss(fragmentManager, "");
    }

    /**
     * Only the bitmap list is set here, so mImageUrlList stays null and every URL branch below is
     * skipped in favour of the bitmap branch.
     */
    public static void showDialogWithBitmap(FragmentManager fragmentManager, String title,
                                            List<Bitmap> bitmapList, int position, boolean feedbackEnable) {
        if (fragmentManager == null) {
            return;
        }

        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
        imagePreviewDialog.setPreviewTitle(title);
        imagePreviewDialog.setImageBitmapList(bitmapList);
        imagePreviewDialog.setImagePosition(position);
        imagePreviewDialog.setFeedbackEnable(feedbackEnable);
        imagePreviewDialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public int getDialogHeight() {
        // Takes 90% of the screen height, truncated by the int cast; for example, a 2400 px screen
        // gives 2160 px.
        return (int) (ScreenUtil.getScreenHeightPx(getContext()) * 0.9f);
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        mTitleTxtView = rootView.findViewById(R.id.txt_title);
        mFeedbackImgView = rootView.findViewById(R.id.imgv_feedback);
        mPreviewRefreshLayout = rootView.findViewById(R.id.srlayout_preview_refresh);
        mPreviewListViewPager = rootView.findViewById(R.id.vp_preview_content);
        mPageNumTxtView = rootView.findViewById(R.id.txt_page_num);
        mSaveAlbumLayout = rootView.findViewById(R.id.llayout_save_album);

        rootView.findViewById(R.id.imgv_takeback).setOnClickListener(this);
        mSaveAlbumLayout.setOnClickListener(this);
        mFeedbackImgView.setOnClickListener(this);

        // The pull-down serves only as a close gesture: the header is empty, the content does not
        // move with it, and load-more is off. onRefresh dismisses the dialog.
        mPreviewRefreshLayout.setRefreshHeader(new RefreshNullHeader(getContext()));
        mPreviewRefreshLayout.setOnRefreshListener(this);
        mPreviewRefreshLayout.setEnableHeaderTranslationContent(false);
        mPreviewRefreshLayout.setEnableLoadMore(false);

        mImageListAdapter = new ImageListAdapter();
        mPreviewListViewPager.setAdapter(mImageListAdapter);
        mPreviewListViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (mPageNumTxtView != null) {
                    // The total defaults to 1 when neither list is set, and the URL list wins when
                    // both are set; for example, selecting position 2 of 5 URLs shows "3/5".
                    int totalPageNum = 1;
                    if (mImageUrlList != null) {
                        totalPageNum = mImageUrlList.size();
                    } else if (mImageBitmapList != null) {
                        totalPageNum = mImageBitmapList.size();
                    }
                    mPageNumTxtView.setText(String.format("%s/%s", position + 1, totalPageNum));
                }

                // Saving and feedback both act on this index, so it must follow the page the user
                // is looking at.
                mImagePosition = position;
            }
        });

        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTxtView.setText(mTitle);
        }
        mFeedbackImgView.setVisibility(mFeedbackEnable ? View.VISIBLE : View.GONE);

        // Each time the view is built it gets a fresh random temp root. Feedback files are named
        // by appending to it, and onDismiss deletes it as a whole.
        mFeedbackImageRootPath = PathUtil.getImageTempPath(UUID.randomUUID().toString());

        // 设置图片
        if (mImageUrlList != null && mImagePosition >= 0 && mImagePosition < mImageUrlList.size()) {
            // Reached only when the start position lies inside the URL list; an out-of-range
            // position leaves the adapter without data. Passing false jumps to the page without
            // animation.
            mImageListAdapter.setImageUriList(mImageUrlList);
            mPreviewListViewPager.setCurrentItem(mImagePosition, false);
        } else if (mImageBitmapList != null && mImagePosition >= 0 && mImagePosition < mImageBitmapList.size()) {
            mImageListAdapter.setImageBitmapList(mImageBitmapList);
            mPreviewListViewPager.setCurrentItem(mImagePosition, false);
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.dialog_image_preview;
    }

    @Override
    public int styleResID() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 退出
        if (R.id.imgv_takeback == id) {
            dismissAllowingStateLoss();
        }
        // 保存图片到相册
        else if (R.id.llayout_save_album == id) {
            // Non-VIP users must first confirm in the prompt dialog, and the save runs only from
            // its callback. Both routes need media write permission. When it is missing they
            // request it with code 10170 and return, and this method does not retry the save after
            // the request.
            if (!UserCache.getInstance().isVip()) {
                AISavePromptDialog.showDialog(getChildFragmentManager(), new AISavePromptDialog.OnAISavePromptListener() {
                    @Override
                    public void onSaveAIImageClick() {
                        // 是否有写入权限
                        if (PermissionUtil.lackMediaWritePermission()) {
                            PermissionUtil.requestMediaWritePermission(getLifecycleActivity(), 10170);
                            return;
                        }

                        saveImpl();
                    }
                });
            } else {
                // 是否有写入权限
                if (PermissionUtil.lackMediaWritePermission()) {
                    PermissionUtil.requestMediaWritePermission(getLifecycleActivity(), 10170);
                    return;
                }

                saveImpl();
            }

        }
        // 进行反馈
        else if (R.id.imgv_feedback == id) {
            // Checked again here even though the icon is hidden when feedback is off.
            if (!mFeedbackEnable) {
                return;
            }

            feedbackImpl();
        }
    }

    /**
     * Turns the current page into a JPG file and opens the feedback screen with that single path.
     * The cache map is created on first use. For URLs the bitmap is loaded asynchronously through
     * Glide; for bitmaps the file is written at once. When writing fails, the feedback screen is
     * not opened.
     */
    private void feedbackImpl() {
        if (mFeedbackCacheImageList == null) {
            mFeedbackCacheImageList = new HashMap<>();
        }
        // A page already written reuses its cached file; for example, reporting page 1 twice
        // writes only one file.
        if (mFeedbackCacheImageList.containsKey(mImagePosition)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(mFeedbackCacheImageList.get(mImagePosition));
            FeedbackActivity.launchActivity(getLifecycleActivity(), getString(R.string.report_ai_image_violations), list);
            return;
        }

        // 通过链接图片进行反馈
        if (mImageUrlList != null && mImagePosition >= 0 && mImagePosition < mImageUrlList.size()) {
            String imageUri = mImageUrlList.get(mImagePosition);
            if (!TextUtils.isEmpty(imageUri)) {
                // The page may change before the load ends, so the file is cached under this one.
                final int imagePosition = mImagePosition;
                Glide.with(getLifecycleActivity())
                        .asBitmap()
                        .load(imageUri)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // 保存到对应文件路径
                                if (resource != null) {
                                    // A random name keeps each write from replacing another file
                                    // under the same temp root.
                                    String imageSavePath = mFeedbackImageRootPath + UUID.randomUUID().toString() + ".jpg";
                                    if (ImageUtil.saveBitmapToPath(resource, imageSavePath, false)) {
                                        // 缓存图片
                                        mFeedbackCacheImageList.put(imagePosition, imageSavePath);
                                        // 跳转到反馈界面
                                        ArrayList<String> list = new ArrayList<>();
                                        list.add(imageSavePath);
                                        FeedbackActivity.launchActivity(getLifecycleActivity(), getString(R.string.report_ai_image_violations), list);
                                    }
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }

            // Once the URL list covers the position, the bitmap list is never consulted, even when
            // that URL is empty.
            return;
        }

        // 通过位图进行反馈
        if (mImageBitmapList != null && mImagePosition >= 0 && mImagePosition < mImageBitmapList.size()) {
            Bitmap bitmap = mImageBitmapList.get(mImagePosition);
            if (bitmap != null) {
                String imageSavePath = mFeedbackImageRootPath + UUID.randomUUID().toString() + ".jpg";
                if (ImageUtil.saveBitmapToPath(bitmap, imageSavePath, false)) {
                    mFeedbackCacheImageList.put(mImagePosition, imageSavePath);
                    // 跳转到反馈界面
                    ArrayList<String> list = new ArrayList<>();
                    list.add(imageSavePath);
                    FeedbackActivity.launchActivity(getLifecycleActivity(), getString(R.string.report_ai_image_violations), list);
                }
            }
        }
    }

    /**
     * Saves the current page to the album at quality 100. Non-VIP users get the small watermark
     * and VIP users get none. The URL path loads asynchronously behind a loading dialog; the
     * bitmap path saves at once.
     */
    private void saveImpl() {
        // 通过链接图片进行保存
        if (mImageUrlList != null && mImagePosition >= 0 && mImagePosition < mImageUrlList.size()) {
            String imageUri = mImageUrlList.get(mImagePosition);
            if (!TextUtils.isEmpty(imageUri)) {
                // The loading dialog appears only on the network path. It is dismissed in
                // onResourceReady or onLoadFailed.
                ProgressUtils.showLoadingDialog(getContext(), getString(R.string.saving), 0);

                Glide.with(getLifecycleActivity())
                        .asBitmap()
                        .load(imageUri)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // VIP status is read when the load finishes, not when the button
                                // was tapped.
                                WATER_MARKER_TYPE markerType = WATER_MARKER_TYPE.SMALL_MARKER;
                                if (UserCache.getInstance().isVip()) {
                                    markerType = WATER_MARKER_TYPE.NONE_MARKER;
                                }

                                ImageUtil.saveBitmapToAlbum(getLifecycleActivity(), resource, false, 100, markerType);
                                ProgressUtils.dismissLoadingDialog();
                                ToastUtil.showShort(R.string.image_save_album_succeed);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                ProgressUtils.dismissLoadingDialog();
                                ToastUtil.showShort(R.string.save_failed);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }

            // As in feedbackImpl, a matching URL list ends the method here whether or not the URL
            // was empty.
            return;
        }

        // 通过位图进行保存
        if (mImageBitmapList != null && mImagePosition >= 0 && mImagePosition < mImageBitmapList.size()) {
            Bitmap bitmap = mImageBitmapList.get(mImagePosition);
            if (bitmap != null) {
                WATER_MARKER_TYPE markerType = WATER_MARKER_TYPE.SMALL_MARKER;
                if (UserCache.getInstance().isVip()) {
                    markerType = WATER_MARKER_TYPE.NONE_MARKER;
                }

                // Runs on the calling thread with the bitmap held in the list, so no loading
                // dialog is shown.
                ImageUtil.saveBitmapToAlbum(getLifecycleActivity(), bitmap, false, 100, markerType);
                ToastUtil.showShort(R.string.image_save_album_succeed);
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mFeedbackCacheImageList != null) {
            mFeedbackCacheImageList.clear();
        }

        FileUtil.deleteDirOrFile(mFeedbackImageRootPath);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Only this dialog's layout is handled; the refresh is finished before dismissing so the
        // header does not stay in its refreshing state.
        if (refreshLayout == mPreviewRefreshLayout) {
            mPreviewRefreshLayout.finishRefresh();

            dismissAllowingStateLoss();
        }
    }

    public void setFeedbackEnable(boolean feedbackEnable) {
        this.mFeedbackEnable = feedbackEnable;
    }

    public void setPreviewTitle(String title) {
        this.mTitle = title;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.mImageUrlList = imageUrlList;
    }

    public void setImageBitmapList(List<Bitmap> imageBitmapList) {
        this.mImageBitmapList = imageBitmapList;
    }

    /**
     * No range check here; initView, saveImpl and feedbackImpl each compare the position with the
     * size of the active list.
     */
    public void setImagePosition(int position) {
        this.mImagePosition = position;
    }
}
