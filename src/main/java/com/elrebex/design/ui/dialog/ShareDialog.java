/*
 * Bottom sheet dialog that offers save-to-album and share targets for one template or work item.
 * show(data, activity) stores the item and the host activity, rejects a null item with a toast,
 * shows the dialog, and then builds the shared UMWeb link from the item. A horizontal RecyclerView
 * lists ShareBean rows, and OnShareItemClickListener maps the tapped adapter position to an
 * action: 0 saves to the album, 1 to 4 share umweb to a social platform through the Umeng
 * ShareAction, and 5 hands off to ShareBoardManager for Douyin. Every branch reads data, activity
 * or umweb, so show(data, activity) has to run before any tap.
 */
package com.elrebex.design.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.adapter.ShareAdapter;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.manager.ShareBoardManager;
import com.elrebex.design.response.ICommon.ITemplateModel;
import com.elrebex.design.response.WorksListModel;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.util.ImageUtil;
import com.elrebex.design.util.ProgressUtils;
import com.elrebex.design.util.ScreenUtil;
import com.elrebex.design.util.ToastUtil;
import com.elrebex.design.util.UrlUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BaseBottomDialog {
    /**
     * Backing list that initData hands to shareAdapter; a row's index here is the position that
     * onItemClick switches on.
     */
    private List<ShareBean> datas = new ArrayList<>();
    /**
     * One share row: name holds a string resource id and drawableRes holds a drawable resource id,
     * both passed as raw ints.
     */
    public static class ShareBean {
        public int name;
        public int drawableRes;

        public ShareBean(int nameRes, int drawable) {
            this.name = nameRes;
            this.drawableRes = drawable;
        }
    }

    private RecyclerView recyclerView;
    private ShareAdapter shareAdapter;
    /**
     * Item being shared, set by show(data, activity); saveAlbum, initShareData and the click
     * handler all read it.
     */
    private ITemplateModel data;
    private Activity activity;
    /**
     * Web media built by initShareData; it stays null until show(data, activity) gets a non-null
     * item, and positions 1 to 5 read it.
     */
    private UMWeb umweb;

    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(true);
        shareAdapter = new ShareAdapter();
        recyclerView = findViewById(R.id.rv_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(shareAdapter);
        // Adds 12dp on the left and right of each item in the horizontal list; taps are handled by
        // one touch listener on the RecyclerView rather than by a listener on each item.
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration();
        itemDecoration.left(ScreenUtil.dp2px(12));
        itemDecoration.right(ScreenUtil.dp2px(12));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnItemTouchListener(new OnShareItemClickListener(recyclerView));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    protected void initData() {
        // save_album must stay the first row, because position 0 in onItemClick is the save
        // action.
        datas.add(new ShareBean(R.string.save_album,R.drawable.ic_share_download_selector));
        shareAdapter.setDatas(datas);
    }

    /**
     * Both fields are assigned before the null check, so a null call still overwrites data and
     * activity. initShareData runs after show() and relies on data being non-null.
     */
    public void show(ITemplateModel data, Activity activity) {
        this.data = data;
        this.activity = activity;
        if (data == null){
            ToastUtil.showShort("数据异常");
            return;
        }
        show();
        initShareData();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected WindowManager.LayoutParams getLayoutParams() {
        Window window = getWindow();
        // Window.requestFeature is only accepted before the window's content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        // Full-width, content-height window pinned to the bottom edge, using the bottom-sheet
        // animation style.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.BottomDialogStyle;// 动画
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    /**
     * Handles taps on share rows and also serves as the Umeng callback for each ShareAction it
     * starts; the callback methods are empty, so share results are not reported.
     */
    class OnShareItemClickListener extends OnRecyclerViewItemClickListener implements UMShareListener {

        public OnShareItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during layout changes;
            // that value matches no case, so the tap only dismisses the dialog.
            int position = vh.getAdapterPosition();
            switch (position) {
                case 0:
                    saveAlbum();
                    break;
                case 1:
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(umweb)
                            .setCallback(this)
                            .share();
                    break;
                case 2:
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(umweb)
                            .setCallback(this)
                            .share();
                    break;
                case 3:
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(umweb)
                            .setCallback(this)
                            .share();
                    break;
                case 4:
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(umweb)
                            .setCallback(this)
                            .share();
                    break;
                // Media type 2 takes the video download path and any other type takes the image
                // path; both receive umweb's URL, which initShareData picked using the same type.
                case 5:
                    if (data.getMediaType()==2){
                        ShareBoardManager.Companion.downloadVideoAndShareToTikTok(activity, umweb.toUrl(), data);
                    }else{
                        ShareBoardManager.Companion.downloadImageAndShareToTikTok(activity, umweb.toUrl(), data);
                    }
                    break;
            }
            // Runs after every branch, including the asynchronous share and download calls, so the
            // dialog closes as soon as the action starts.
            dismiss();
        }


        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }

    }

    /**
     * Media type 1 loads the image as a bitmap with Glide and writes it to the album. Type 2 saves
     * the video only when data is a WorksListModel.ListBean, the only class here that exposes a
     * video URL. Any other type does nothing.
     */
    private void saveAlbum() {
        if (data == null) {
            return;
        }
        int type = data.getMediaType();
        switch (type) {
            case 1:
                ProgressUtils.showProgress(getContext());
                Glide.with(getContext())
                        .asBitmap()
                        .load(data.getImgUrl())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                ImageUtil.saveBitmapToAlbum(getContext(), resource);
                                ToastUtil.showShort("图片保存成功，请到相册查看");
                                // The progress shown above is dismissed here after a successful
                                // load, or in onLoadFailed otherwise.
                                ProgressUtils.dismissProgress(getContext());
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                ProgressUtils.dismissProgress(getContext());
                                ToastUtil.showShort("图片保存失败");
                            }
                        });
                break;
            case 2:
                if (data instanceof WorksListModel.ListBean) {
                    WorksListModel.ListBean dataBean = (WorksListModel.ListBean) data;
                    ShareBoardManager.Companion.downloadVideoToAlbum(activity,dataBean.getVideoUrl(),data);
                }
                break;
        }
    }



    /**
     * Builds a Douyin share request for a local path: a path ending in ".mp4" is wrapped in a
     * VideoObject and anything else in an ImageObject, each with a one-element path list. endsWith
     * is case-sensitive, so "clip.MP4" goes in as an image.
     */
    private void shareToTikTok(String imagePath) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        Share.Request request = new Share.Request();
        MediaContent mediaContent = new MediaContent();
        ArrayList<String> list = new ArrayList<>();
        ImageObject imageObject = new ImageObject();
        if (imagePath.endsWith(".mp4")) {
            VideoObject videoObject = new VideoObject();
            list.add(imagePath);
            videoObject.mVideoPaths = list;
            mediaContent.mMediaObject = videoObject;
        } else {
            list.add(imagePath);
            imageObject.mImagePaths = list;
            mediaContent.mMediaObject = imageObject;
        }

        request.mMediaContent = mediaContent;
        douYinOpenApi.share(request);
    }

    /**
     * Picks the link URL by media type and class: a type 2 ListBean uses its video URL, type 2 of
     * any other class uses the preview image, and every other type uses the main image. The title
     * is fixed and the description is the item title. The thumbnail uses the preview image for a
     * ListBean and the main image otherwise, passed to UrlUtil.handleOssImageUrl with 64 and 64.
     */
    private void initShareData() {

        if (data.getMediaType()==2){
            if (data instanceof WorksListModel.ListBean){
                umweb = new UMWeb(((WorksListModel.ListBean) data).getVideoUrl());
            } else {
                umweb = new UMWeb(data.getPreviewImgUrl());
            }
        } else {
            umweb = new UMWeb(data.getImgUrl());
        }
        umweb.setDescription(data.getTitle());
        umweb.setTitle("青柠设计的分享");
        UMImage umImage;
        if (data instanceof WorksListModel.ListBean) {
            umImage = new UMImage(getContext(), UrlUtil.handleOssImageUrl(data.getPreviewImgUrl(), 64, 64));
        } else {
            umImage = new UMImage(getContext(), UrlUtil.handleOssImageUrl(data.getImgUrl(), 64, 64));
        }
        umweb.setThumb(umImage);
    }

}
