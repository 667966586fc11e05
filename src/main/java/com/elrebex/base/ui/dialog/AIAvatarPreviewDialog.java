/*
 * Shows a bottom dialog that pages through a list of image URLs, labels the current page as
 * "n/total" and can save the shown image to the album. The static show method fills the title,
 * image list and start index before the dialog is shown, and initView later reads them to fill the
 * views. The page callback keeps position in step with the visible page, and the save click reads
 * that same field to choose which URL Glide loads. Pulling down on the refresh layout closes the
 * dialog.
 */
package com.elrebex.base.ui.dialog;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.adapter.ImageListAdapter;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.ui.RefreshHeader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class AIAvatarPreviewDialog extends BaseDialogFragment implements View.OnClickListener, OnRefreshListener
{
    private SmartRefreshLayout refreshLayout;
    private ViewPager2 previewPager;
    private ImageListAdapter imageAdapter;
    private TextView pageNumView;
    private TextView titleView;

    /**
     * Starts as the index passed to show, then is overwritten on each page change, so saving acts
     * on the page the user sees.
     */
    private int position;
    private List<String> images;
    private String title;

    /**
     * A null manager returns without showing anything. The setters must run here, before the
     * dialog is shown, because initView reads the fields once when the view is built.
     */
    public static void show(FragmentManager fragmentManager, String title,
                            List<String> images, int position) {
        if (fragmentManager == null) {
            return;
        }
        AIAvatarPreviewDialog previewDialog = new AIAvatarPreviewDialog();
        previewDialog.setTitle(title);
        previewDialog.setImages(images);
        previewDialog.setPosition(position);
        previewDialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public int getDialogWidth() {
        // The width is 90 percent of the screen, cut to an int, so a 1080 px wide screen gives a
        // 972 px dialog.
        return (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.9f);
    }

    @Override
    public int layoutResID() {
        return R.layout.dialog_ai_avatar_preview;
    }

    @Override
    public int styleResID() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.txt_title);
        refreshLayout = view.findViewById(R.id.srlayout_preview_refresh);
        previewPager = view.findViewById(R.id.vp_preview_content);
        pageNumView = view.findViewById(R.id.txt_page_num);

        view.findViewById(R.id.imgv_takeback).setOnClickListener(this);
        view.findViewById(R.id.txt_save_album).setOnClickListener(this);

        // The refresh header serves only as a pull-down-to-close gesture; load-more is turned off
        // so pulling up does nothing.
        refreshLayout.setRefreshHeader(new RefreshHeader(getContext()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);

        imageAdapter = new ImageListAdapter();
        previewPager.setAdapter(imageAdapter);
        previewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // remember the shown page so that saving uses it
                AIAvatarPreviewDialog.this.position = position;
                if (pageNumView != null) {
                    // Shows a 1-based page over the list size, so index 0 of three images reads
                    // "1/3".
                    pageNumView.setText(String.format("%s/%s", (position + 1), images.size()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        // An empty or null title leaves whatever text the layout sets.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The list goes to the adapter only when the start index is in range; with three images
        // and a position of 5, the adapter is never given the list.
        if (images != null && position >= 0 && position < images.size()) {
            imageAdapter.setImageUriList(images);
            // Passing false jumps to the page without a scroll animation.
            previewPager.setCurrentItem(position, false);
        }
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh state is ended before the dismiss, so the header does not stay in its
        // refreshing state.
        if (refreshLayout == this.refreshLayout) {
            this.refreshLayout.finishRefresh();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_takeback == id) {
            dismissAllowingStateLoss();
        } else if (R.id.txt_save_album == id) {
            String[] permissions = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            //检测是否有权限 没有权限请求权限 有权限不处理
            if (PermissionUtil.lacksPermissions(permissions)) {
                // When either storage permission is missing, the request is made and the save
                // stops; nothing in this class retries it, so the user must tap save again once
                // permission is granted.
                ActivityCompat.requestPermissions(getActivity(), permissions, 10160);
                return;
            }
            // This is the same range check as in initView, and it guards images.get against an
            // index set outside the list.
            if (images != null && position >= 0 && position < images.size()) {
                String imageUrl = images.get(position);
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The loading dialog opens before the asynchronous load, and both the success
                    // and failure callbacks close it.
                    ProgressUtils.showLoadingDialog(getContext(), getString(R.string.saving), 0);
                    Glide.with(getActivity()).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The bitmap is saved at quality 100 with no watermark, and only then
                            // is the success toast shown.
                            ImageUtil.saveBitmapToAlbum(getContext(), resource, false, 100, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(R.string.image_save_album_succeed);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(R.string.save_failed);
                        }

                        // A cleared load leaves the loading dialog as it is; only a ready or
                        // failed load closes it.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            //不处理
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getDialogGravity() {
        // The bottom gravity pairs with the bottom dialog style.
        return Gravity.BOTTOM;
    }
}
