/*
 * Routes share requests for images, videos, web links, text and mini-program cards to a target
 * chosen by an integer platform code. It validates input, checks that the target app is installed
 * and, where needed, asks for media-write permission first. When a share stops for a permission
 * request, its arguments are stored in this singleton's fields through setShareEntry so they can
 * be read back through the getters. Image shares download remote files to temporary paths before
 * dispatch. Codes 6, 7 and 100 are sent here with explicit intents, and the other codes go to
 * BaseApplication's platform share methods. shareDesignContent picks an image, H5-link or video
 * share from the design type.
 */
package com.elrebex.base.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.DownloadUtils;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * All callers use the one instance from getInstance, so every deferred share writes the same set
 * of pending fields. A second share that stops for permission replaces whatever the first one
 * stored.
 */
public class ShareManager
{
    /**
     * 图片类型
     */
    public static final int MEDIA_TYPE_IMAGE = 0;
    /**
     * 视频类型
     */
    public static final int MEDIA_TYPE_VIDEO = 1;

    /**
     * 分享参数
     */
    private int mSharePlatformType;
    /**
     * Pending share snapshot, filled only by setShareEntry. Each deferring path fills only what it
     * has and passes null or NONE_MARKER for the rest. For example, the video path leaves the
     * design content and image list null, and the image path leaves the design content and video
     * URL null.
     */
    private DesignContent mShareDesignContent;
    private List<String> mShareImageUrlList;
    private String mShareVideoUrl;
    private ImageUtil.WATER_MARKER_TYPE mShareWaterMarkerType;
    private String mShareTitle;
    private String mShareDescription;

    /**
     * 检查应用是否安装
     */
    private boolean checkAppInstalled(FragmentActivity activity, int platformType)
    {
        // Codes 0 and 1 both check installed app 0 and codes 2 and 3 both check app 2 through
        // BaseApplication. Codes 6 and 7 check fixed package names through AppUtil. Any other
        // code, such as 4, 5 or 100, matches no case and counts as installed.
        switch (platformType)
        {
            case 0:
            case 1:
                if (!BaseApplication.getDefaultApplication().checkAppInstalled(activity, 0))
                {
                    // 请先安装微信客户端
                    ToastUtil.showShort(R.string.please_install_wechat_first);
                    // The toast is the only feedback; callers return silently on false.
                    return false;
                }
                break;
            case 2:
            case 3:
                if (!BaseApplication.getDefaultApplication().checkAppInstalled(activity, 2))
                {
                    // 您还没有安装QQ客户端
                    ToastUtil.showShort(R.string.please_install_qq);
                    return false;
                }
                break;
            case 6:
                if (!AppUtil.checkAppInstalled(activity, "com.instagram.android"))
                {
                    ToastUtil.showShort("Please install Instagram");
                    return false;
                }
                break;
            case 7:
                if (!AppUtil.checkAppInstalled(activity, "com.facebook.orca"))
                {
                    ToastUtil.showShort("Please install Messenger");
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Created lazily by getInstance. The null test is repeated inside the class lock, so two
     * threads that both pass the first test still create only one instance.
     */
    private static ShareManager mInstance;

    /**
     * 单例方法
     */
    public static ShareManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (ShareManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ShareManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 分享图片到Instagram
     */
    private void shareImagesToInstagramImpl(FragmentActivity activity, List<String> imageUrlList, ImageUtil.WATER_MARKER_TYPE waterMarkerType)
    {
        if (activity == null || imageUrlList == null || imageUrlList.isEmpty())
        {
            return;
        }

        ArrayList<Uri> imageUriList = new ArrayList<>();
        for (int i = 0; i < imageUrlList.size(); i++)
        {
            // Each local file is decoded and copied into a mutable ARGB_8888 bitmap before the
            // watermark step. The result is inserted into the device's image media store, and the
            // content URI string that insertImage returns is shared rather than the file path.
            Bitmap bitmap = BitmapFactory.decodeFile(imageUrlList.get(i));

            Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // 给分享的图片添加水印
            copyBitmap = ImageUtil.getWaterMarkBitmap(activity, copyBitmap, waterMarkerType);

            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), copyBitmap, null, null));

            imageUriList.add(uri);
        }
        // 创建intent，只分享第一张图片
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUriList.get(0));
        intent.putExtra(Intent.EXTRA_TITLE, "");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Setting the package sends the intent straight to that app with no chooser.
        intent.setPackage("com.instagram.android");
        activity.startActivity(intent);
    }

    /**
     * 分享图片到Messenger
     */
    private void shareImagesToMessengerImpl(FragmentActivity activity, List<String> imageUrlList, ImageUtil.WATER_MARKER_TYPE waterMarkerType)
    {
        if (activity == null || imageUrlList == null || imageUrlList.isEmpty())
        {
            return;
        }

        ArrayList<Uri> imageUriList = new ArrayList<>();
        // Same decode, copy, watermark and media-store insert as the single-image path above.
        for (int i = 0; i < imageUrlList.size(); i++)
        {
            Bitmap bitmap = BitmapFactory.decodeFile(imageUrlList.get(i));

            Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // 给分享的图片添加水印
            copyBitmap = ImageUtil.getWaterMarkBitmap(activity, copyBitmap, waterMarkerType);

            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), copyBitmap, null, null));

            imageUriList.add(uri);
        }
        // 创建intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Every resulting URI is attached as a parcelable list under EXTRA_STREAM. With three
        // paths, three media entries are created and all three are sent.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList);
        intent.putExtra(Intent.EXTRA_TITLE, "");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.facebook.orca");
        activity.startActivity(intent);
    }

    /**
     * 分享图片到其他应用
     */
    private void shareImagesToMoreImpl(FragmentActivity activity, List<String> imageUrlList)
    {
        if (activity == null || imageUrlList == null || imageUrlList.isEmpty())
        {
            return;
        }
        // This path uses the app's FileProvider authority, the package name plus
        // ".provider.PhotoFileProvider", and takes only the first path, with no watermark and no
        // media-store copy. getUriForFile throws IllegalArgumentException if the file is outside
        // the directories that provider exposes.
        Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider.PhotoFileProvider", new File(imageUrlList.get(0)));
        if (imageUri == null)
        {
            return;
        }

        // 纯图片
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public String getShareDescription()
    {
        return mShareDescription;
    }

    public DesignContent getShareDesignContent()
    {
        return mShareDesignContent;
    }

    public List<String> getShareImageUrlList()
    {
        return mShareImageUrlList;
    }

    public int getSharePlatform()
    {
        return mSharePlatformType;
    }

    public String getShareTitle()
    {
        return mShareTitle;
    }

    public String getShareVideoUrl()
    {
        return mShareVideoUrl;
    }

    public ImageUtil.WATER_MARKER_TYPE getShareWaterMarkerType()
    {
        return mShareWaterMarkerType;
    }

    /**
     * Overwrites all seven fields together. A null argument clears whatever an earlier deferred
     * share left in that field.
     */
    public void setShareEntry(int platformType, DesignContent designContent, List<String> imageUrlList, ImageUtil.WATER_MARKER_TYPE waterMarkType, String videoUrl, String title, String description)
    {
        this.mShareDesignContent = designContent;
        this.mShareImageUrlList = imageUrlList;
        this.mShareWaterMarkerType = waterMarkType;
        this.mShareVideoUrl = videoUrl;
        this.mSharePlatformType = platformType;
        this.mShareTitle = title;
        this.mShareDescription = description;
    }

    /**
     * 分享作品
     */
    public void shareDesignContent(FragmentActivity activity, int shareTo, DesignContent designContent, String title, String description)
    {
        // Dispatches on getDesignType: 1 shares item images, 3 fetches an H5 link from the server,
        // and 2 shares the first item's video. Any other type passes every check and then does
        // nothing.
        if (activity == null || designContent == null)
        {
            return;
        }

        // 非海外版本时，作品的分享权限必须打开才能分享
        if (!BaseApplication.getDefaultApplication().isOverseasVersion() && designContent instanceof DesignWorksContent)
        {
            DesignWorksContent designWorksContent = (DesignWorksContent) designContent;
            // The review gate applies only to DesignWorksContent outside the overseas build. A
            // shareContr of 0 is refused with a toast, and any other value passes. Template and
            // collected designs skip it.
            if (designWorksContent.shareContr == 0)
            {
                // 提示作品正在审核,审核通过后即可分享
                ToastUtil.showShort(activity.getString(R.string.works_sharing_review_prompt));
                return;
            }
        }

        // 没有sd卡写文件的权限，先去申请
        if (PermissionUtil.lackMediaWritePermission())
        {
            // Keeps the design, platform code and texts under
            // PERMISSION_ASK_CODE_FOR_DESIGN_CONTENT_SHARE. The image list stays null because this
            // method builds the paths from the design itself.
            getInstance().setShareEntry(shareTo, designContent, null,ImageUtil.WATER_MARKER_TYPE.NONE_MARKER, null, title, description);
            PermissionUtil.requestMediaWritePermission(activity, Const.PERMISSION_ASK_CODE_FOR_DESIGN_CONTENT_SHARE);
            return;
        }

        // Runs after the permission step, so an empty design still triggers a permission request
        // before this error can appear.
        if (designContent.getItemList() == null || designContent.getItemList().isEmpty())
        {
            // 设计为空
            ToastUtil.showShort(R.string.unknown_error);
            return;
        }

        // 图片
        if (1 == designContent.getDesignType())
        {
            // Every item's image URL is collected in item order. The watermark type comes from the
            // design's VIP and purchase flags, and shareImages repeats the install and permission
            // checks.
            List<String> imagePathList = new ArrayList<>();
            List<DesignContentItem> contentItemList = designContent.getItemList();
            for (DesignContentItem item : contentItemList)
            {
                imagePathList.add(item.getImageURL());
            }

            shareImages(activity, shareTo, imagePathList, title, description, ImageUtil.getWaterMarkerType(designContent.isVip(), designContent.isBuy()));
        }
        // H5
        else if(3 == designContent.getDesignType())
        {
            // Built before the request so that both the template and works branches below can
            // subscribe the same listener.
            ApiListener<BaseResponse<H5ShareUrl>> h5ShareUrlApiListener = new ApiListener<BaseResponse<H5ShareUrl>>()
            {
                @Override
                public void onResponse(BaseResponse<H5ShareUrl> response)
                {
                    // A null response ends with no message. A failed one shows the server's
                    // message, and a success without a shareUrl shows the generic error.
                    if(response != null)
                    {
                        if (response.isSucceed())
                        {
                            H5ShareUrl h5ShareUrl = response.getResult();
                            if(h5ShareUrl == null || TextUtils.isEmpty(h5ShareUrl.shareUrl))
                            {
                                // 未知错误
                                ToastUtil.showShort(R.string.unknown_error);
                                return;
                            }
                            // The server's name and desc become the title and description, so this
                            // method's own title and description parameters are not used here. The
                            // URL overload of shareWeb returns early if the thumbnail is empty.
                            shareWeb(activity, shareTo, h5ShareUrl.shareUrl,
                                    h5ShareUrl.thumbnail, h5ShareUrl.name, h5ShareUrl.desc);
                        }
                        else
                        {
                            ToastUtil.showShort(response.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    super.onError(e);
                    ToastUtil.showShort(e.getMessage());
                }

                @Override
                public void onCompleted()
                {
                    super.onCompleted();
                }
            };
          
            // 如果是收藏对象则取出里面的content
            if(designContent instanceof DesignCollectContent)
            {
                // A collected item is unwrapped first, so the instanceof tests below see the
                // underlying template or works object.
                designContent = ((DesignCollectContent) designContent).detailToDesignContent();
            }

            // Templates are looked up by template ID with an empty code, and works by their first
            // item's code with -1 as the ID. Any other subtype sends no request and shows nothing.
            if(designContent instanceof DesignTemplateContent)
            {
                Api.getInstance().getH5ShareUrl(designContent.getTemplateID(), "").subscribe(h5ShareUrlApiListener);
            }
            else if(designContent instanceof DesignWorksContent)
            {
                DesignWorksContent designWorksContent = (DesignWorksContent)designContent;
                if(designWorksContent.itemList == null || designWorksContent.itemList.isEmpty() || TextUtils.isEmpty(designWorksContent.itemList.get(0).code))
                {
                    // 未知错误
                    ToastUtil.showShort(R.string.unknown_error);
                    return;
                }

                // Reached only when itemList has a first entry with a non-empty code; otherwise
                // the generic error is shown above.
                Api.getInstance().getH5ShareUrl(-1L, designWorksContent.itemList.get(0).code).subscribe(h5ShareUrlApiListener);
            }
        }
        // 视频
        else if(2 == designContent.getDesignType())
        {
            // Only the first item is used, even when the design holds several.
            DesignContentItem item = designContent.getItemList().get(0);
            if (item == null || TextUtils.isEmpty(item.getVideoURL()))
            {
                ToastUtil.showShort(R.string.unknown_error);
                return;
            }

            shareVideo(activity, shareTo, item.getVideoURL(), title, description);
        }
    }

    /**
     * 分享图片
     */
    public void shareImages(FragmentActivity activity, int shareTo, List<String> imageUrlList, String title, String description)
    {
        // Shares with no watermark.
        shareImages(activity, shareTo, imageUrlList, title, description, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
    }

    /**
     * 分享文字
     */
    public void shareText(FragmentActivity activity, int shareToPlatform, String content)
    {
        if (activity == null || TextUtils.isEmpty(content))
        {
            return;
        }

        // The install check runs before the platform filter. For code 2, a missing app still shows
        // its toast, although text is never sent to code 2 or 4.
        if (!checkAppInstalled(activity, shareToPlatform))
        {
            return;
        }
        // 平台2和4不支持分享文字
        if (2 == shareToPlatform || 4 == shareToPlatform)
        {
            return;
        }
        BaseApplication.getDefaultApplication().shareTextToPlatform(activity, shareToPlatform, content);
    }

    /**
     * 分享视频
     *
     * @param activity
     * @param shareToPlatform
     * @param videoUrl
     * @param title
     * @param description
     */
    public void shareVideo(FragmentActivity activity, int shareToPlatform, String videoUrl, String title, String description)
    {
        if (activity == null || TextUtils.isEmpty(videoUrl))
        {
            return;
        }

        if (!checkAppInstalled(activity, shareToPlatform))
        {
            return;
        }
        // Codes 0 to 3 pass the remote URL straight to the platform share as a one-element list.
        // Code 4 needs a local file, so the video is downloaded first. Codes 6 and 7 run their
        // install check and then do nothing.
        if (0 == shareToPlatform
            || 1 == shareToPlatform
            || 2 == shareToPlatform
            || 3 == shareToPlatform)
        {
            List<String> videoUrlList = new ArrayList<>();
            videoUrlList.add(videoUrl);
            BaseApplication.getDefaultApplication().shareVideoToPlatform(activity, shareToPlatform, videoUrlList, title, description);
        }
        else if (4 == shareToPlatform)
        {
            // 没有sd卡写文件的权限，先去申请
            if (PermissionUtil.lackMediaWritePermission())
            {
                // Keeps only the platform code, video URL and texts under
                // PERMISSION_ASK_CODE_FOR_VIDEO_SHARE.
                getInstance().setShareEntry(shareToPlatform, null, null, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER, videoUrl, title, description);
                PermissionUtil.requestMediaWritePermission(activity, Const.PERMISSION_ASK_CODE_FOR_VIDEO_SHARE);
                return;
            }

            // 先下载到本地,然后再分享
            String videoPath = PathUtil.getDesignVideoPath(UUID.randomUUID().toString());

            // The dialog is dismissed in the download callback after either outcome. The
            // downloaded path, not the URL, is what gets shared, and this method does not delete
            // the file.
            ProgressUtils.showLoadingDialog(activity, activity.getString(R.string.sharing), 0);
            // 开始下载
            DownloadUtils.downloadSingleFile(videoUrl, videoPath, new DownloadUtils.OnDownloadCallback()
            {
                @Override
                public void onDownloadFinish(boolean success)
                {
                    if(success)
                    {
                        List<String> videoUrlList = new ArrayList<>();
                        videoUrlList.add(videoPath);
                        BaseApplication.getDefaultApplication().shareVideoToPlatform(activity, shareToPlatform, videoUrlList, title, description);
                    }
                    else
                    {
                        ToastUtil.showShort(R.string.download_file_failed);
                    }

                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onDownloadProgress(float progress)
                {

                }
            });
        }
    }

    /**
     * 分享微信小程序
     *
     * @param activity
     * @param userName          小程序的原始id
     * @param path              小程序页面路径
     * @param webContentUrl     兼容低版本的网页链接[小程序的标题下的访问链接]
     * @param thumbUrl          小程序的缩略图链接
     * @param title             小程序的标题
     * @param description       小程序的描述
     */
    public void shareWXMiniProgram(final FragmentActivity activity, final String userName, final String path, final String webContentUrl, String thumbUrl, String title, String description)
    {
        // Needs a non-empty userName and path. With a thumbnail URL, Glide loads the bitmap and
        // onResourceReady calls the bitmap overload; without one, the launcher icon is decoded and
        // used instead.
        if (activity == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(path))
        {
            return;
        }

        // Mini-program cards always check app 0, whatever platform the caller has in mind.
        if (!checkAppInstalled(activity, 0))
        {
            return;
        }

        if (!TextUtils.isEmpty(thumbUrl))
        {
            Glide.with(activity)
                    .asBitmap()
                    .load(thumbUrl)
                    .into(new CustomTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            shareWXMiniProgram(activity, userName, path, webContentUrl, resource, title, description);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder)
                        {

                        }
                    });
        }
        else
        {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            shareWXMiniProgram(activity, userName, path, webContentUrl, defaultBitmap, title, description);
        }
    }

    /**
     * 分享链接
     *
     * @param activity      页面依赖的Activity
     * @param shareTo       分享给谁
     * @param url           需要分享的链接
     * @param thumbUrl      缩略图URL
     * @param title         标题
     * @param description   描述
     */
    public void shareWeb(FragmentActivity activity, int shareTo, String url, String thumbUrl, String title, String description)
    {
        // Both url and thumbUrl must be non-empty. Code 4 is refused before any loading, so no
        // dialog appears for it.
        if(activity == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(thumbUrl))
        {
            return;
        }

        if (!checkAppInstalled(activity, shareTo))
        {
            return;
        }

        if(4 == shareTo)
        {
            return;
        }

        // Shown before Glide starts. It is dismissed after the bitmap overload runs on a
        // successful load, and also on a failed load, so it does not stay open on either outcome.
        ProgressUtils.showLoadingDialog(activity, activity.getString(R.string.sharing), 0);

        Glide.with(activity)
                .asBitmap()
                .load(thumbUrl)
                .into(new CustomTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        // The bitmap overload repeats the null, install and code-4 checks before
                        // delegating.
                        shareWeb(activity, shareTo, url, resource, title, description);
                        ProgressUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        ProgressUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * 分享图片
     *
     * @param activity
     * @param shareTo
     * @param imageUrlList
     * @param waterMarkerType
     */
    public void shareImages(FragmentActivity activity, int shareTo, List<String> imageUrlList, String title, String description, ImageUtil.WATER_MARKER_TYPE waterMarkerType)
    {
        // Validates the input, checks the install and permission, then either shares local paths
        // directly or downloads remote images to temporary files and shares those from the
        // download callback.
        if (activity == null || imageUrlList == null || imageUrlList.isEmpty())
        {
            return;
        }

        // The install check runs first, so a missing app never leads to a permission request.
        if (!checkAppInstalled(activity, shareTo))
        {
            return;
        }

        // 没有sd卡写文件的权限，先去申请
        if (PermissionUtil.lackMediaWritePermission())
        {
            // Keeps the list, watermark type and texts under PERMISSION_ASK_CODE_FOR_IMAGE_SHARE;
            // the design content field is cleared.
            getInstance().setShareEntry(shareTo, null, imageUrlList, waterMarkerType, null, title, description);
            PermissionUtil.requestMediaWritePermission(activity, Const.PERMISSION_ASK_CODE_FOR_IMAGE_SHARE);
            return;
        }

        // 支持分享图片的平台
        if(shareTo == 0
                || 1 == shareTo
                || 2 == shareTo
                || 3 == shareTo
                || 4 == shareTo
                || 100 == shareTo
                || 5 == shareTo
                || 7 == shareTo
                || 6 == shareTo)
        {
            // 判断图片的类型
            List<String> dstPathList = new ArrayList<>();
            // Builds one destination path per source, with a fresh UUID name and a PNG flag taken
            // from the source extension. For example, a.png and b.jpg give one path with isPng
            // true and one with false. The paths are built even when the sources turn out to be
            // local.
            for(int i = 0; i < imageUrlList.size(); i++)
            {
                String extension = StringUtil.getExtensionName(imageUrlList.get(i));
                boolean isPng = TextUtils.equals(extension, "png");
                String srcPath = PathUtil.getDesignPicturePath(UUID.randomUUID().toString(), isPng);
                dstPathList.add(srcPath);
            }

            // Dismissed in the callback after a download, or right away in the local branch below.
            ProgressUtils.showLoadingDialog(activity, activity.getString(R.string.sharing), 0);

            DownloadUtils.OnDownloadCallback onDownloadCallback = new DownloadUtils.OnDownloadCallback()
            {
                @Override
                public void onDownloadFinish(boolean success)
                {
                    // On success the downloaded copies in dstPathList are shared, using the same
                    // code dispatch as the local branch.
                    if (success)
                    {
                        if (100 == shareTo)
                        {
                            shareImagesToMoreImpl(activity, dstPathList);
                        }
                        else if(7 == shareTo)
                        {
                            shareImagesToMessengerImpl(activity, dstPathList, waterMarkerType);
                        }
                        else if(6 == shareTo)
                        {
                            shareImagesToInstagramImpl(activity, dstPathList, waterMarkerType);
                        }
                        else
                        {
                            BaseApplication.getDefaultApplication().shareImageToPlatform(activity, shareTo, dstPathList, title, description, waterMarkerType);
                        }

                        // 删除临时文件
                        for (String pathItem : dstPathList)
                        {
                            // Platform 100 (the chooser's app) and platform 4 (Douyin, through the
                            // platform SDK) read the files after this callback, so their copies stay.
                            // The local-path branch below never deletes the caller's files.
                            if (100 != shareTo && 4 != shareTo)
                            {
                                FileUtil.deleteDirOrFile(pathItem);
                            }
                        }
                    }
                    else
                    {
                        // On failure nothing is shared and no temporary files are deleted.
                        ToastUtil.showShort(R.string.download_file_failed);
                    }

                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onDownloadProgress(float progress)
                {

                }
            };

            // 本地图片直接分享，网络图片先下载
            if(!imageUrlList.get(0).startsWith("http") && !imageUrlList.get(0).startsWith("https"))
            {
                // Whether to download is decided from the first entry only: if it does not start
                // with "http", the whole list is shared as local paths. Nothing is downloaded on
                // this path, so the dialog shown above is closed at once.
                ProgressUtils.dismissLoadingDialog();
                if(100 == shareTo)
                {
                    shareImagesToMoreImpl(activity, imageUrlList);
                }
                else if(7 == shareTo)
                {
                    shareImagesToMessengerImpl(activity, imageUrlList, waterMarkerType);
                }
                else if(6 == shareTo)
                {
                    shareImagesToInstagramImpl(activity, imageUrlList, waterMarkerType);
                }
                else
                {
                    BaseApplication.getDefaultApplication().shareImageToPlatform(activity, shareTo, imageUrlList, title, description, waterMarkerType);
                }
            }
            else if(1 == imageUrlList.size())
            {
                // A single URL goes to downloadSingleFile and a longer list to downloadMultiFiles.
                // Both take paired source and destination lists by index and report to the same
                // callback.
                DownloadUtils.downloadSingleFile(imageUrlList.get(0), dstPathList.get(0), onDownloadCallback);
            }
            else
            {
                DownloadUtils.downloadMultiFiles(imageUrlList, dstPathList, onDownloadCallback);
            }
        }
    }

    /**
     * 分享链接
     *
     * @param activity
     * @param shareTo
     * @param url
     * @param thumbBitmap
     * @param title
     * @param description
     */
    public void shareWeb(FragmentActivity activity, int shareTo, String url, Bitmap thumbBitmap, String title, String description)
    {
        // Reached directly or from the URL overload once the thumbnail has loaded.
        if(activity == null || TextUtils.isEmpty(url) || thumbBitmap == null)
        {
            return;
        }

        if (!checkAppInstalled(activity, shareTo))
        {
            return;
        }

        if(4 == shareTo)
        {
            return;
        }

        // 分享到QQ相关平台时需要先申请sd卡权限
        if((2 == shareTo || 3 == shareTo) && (PermissionUtil.lackMediaWritePermission()))
        {
            PermissionUtil.requestMediaWritePermission(activity, Const.PERMISSION_ASK_CODE);
            return;
        }

        // Every code that gets this far except 4 reaches the platform share, including codes that
        // checkAppInstalled does not test.
        BaseApplication.getDefaultApplication().shareWebToPlatform(activity, shareTo, url, thumbBitmap, title, description);
    }

    /**
     * 分享微信小程序
     *
     * @param activity
     * @param userName          小程序的原始id
     * @param path              小程序页面路径
     * @param webContentUrl     兼容低版本的网页链接[小程序的标题下的访问链接]
     * @param thumbBitmap       小程序的缩略图
     * @param title             小程序的标题
     * @param description       小程序的描述
     */
    public void shareWXMiniProgram(FragmentActivity activity, String userName, String path, String webContentUrl, Bitmap thumbBitmap, String title, String description)
    {
        // Repeats the app-0 check, so a direct call with a bitmap is checked as well as one coming
        // from the URL overload.
        if (activity == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(path) || thumbBitmap == null)
        {
            return;
        }

        if (!checkAppInstalled(activity, 0))
        {
            return;
        }

        BaseApplication.getDefaultApplication().shareWXMiniProgram(activity, userName, path , webContentUrl, thumbBitmap, title, description);
    }
}
