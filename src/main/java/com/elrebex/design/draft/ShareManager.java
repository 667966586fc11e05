/*
 * Routes share requests for images, videos, web links and text to one of five platform tags, 0 to
 * 4. Tags 0 to 3 go through a ShareAction whose SHARE_MEDIA comes from getPlatform. Tag 4 instead
 * downloads remote files to local paths with DownloadUtils and hands those paths to the
 * DouYinOpenApi in shareToAweme. Image, video and link shares on tags 2 and 3, and every tag 4
 * download, first pass checkStoragePermission, and the current share is abandoned when a
 * permission is still denied. Downloads and the thumbnail load show a loading dialog that is
 * dismissed on completion or failure.
 */
package com.elrebex.design.draft;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.elrebex.design.R;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.DownloadUtils;
import com.elrebex.design.util.LoadingDialogUtil;
import com.elrebex.design.util.PathUtil;
import com.elrebex.design.util.PermissionUtil;
import com.elrebex.design.util.StringUtils;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.util.UrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareManager {
    private static ShareManager instance;

    /**
     * Lazily creates the one shared instance with double-checked locking; the class has no other
     * fields, so callers share only behaviour.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }

        return instance;
    }


    /**
     * Returns true only when PermissionUtil reports neither storage permission as denied.
     * Otherwise it starts the system permission request and returns false. The result arrives
     * later through the activity, so callers simply return and the share must be started again.
     */
    private boolean checkStoragePermission(Activity activity) {
        String permissionArr[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean isDeniedPermission = PermissionUtil.hasDeniedPermission(permissionArr);
        if (isDeniedPermission) {
            // 没有权限，需要申请权限
            ActivityCompat.requestPermissions(activity, permissionArr, 10160);
            return false;
        }

        return true;
    }

    // 平台: 0 微信, 1 朋友圈, 2 QQ, 3 QQ空间, 4 抖音
    private SHARE_MEDIA getPlatform(int platformTag) {
        // Starts at WEIXIN, so any tag outside 0 to 3, including 4, maps to WEIXIN. The public
        // methods either return early or take the download path for tag 4 before this is reached.
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        if (0 == platformTag) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if (1 == platformTag) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (2 == platformTag) {
            shareMedia = SHARE_MEDIA.QQ;
        } else if (3 == platformTag) {
            shareMedia = SHARE_MEDIA.QZONE;
        }

        return shareMedia;
    }

    /**
     * 分享内容
     *
     * @param activity
     * @param platformType
     */
    private void shareMedia(Activity activity, int platformType, int shareType, List<String> fileList, String content, String description) {
        // Only tags 2 and 3 need the storage check here; tags 0 and 1 go straight to the share.
        boolean isDeniedPermission = platformType == 2 ||
                platformType == 3;

        // 检查手机权限
        if (isDeniedPermission && !checkStoragePermission(activity)) {
            return;
        }

        SHARE_MEDIA shareMedia = getPlatform(platformType);
        // 分享类型: 0 图片, 1 视频
        if (0 == shareType) {
            // Tags 0 and 1 share only the first path as a single UMImage. Tags 2 and 3 share every
            // path as an array, with the same title and description on each. Any other tag falls
            // through with nothing shared.
            if (platformType == 0 || platformType == 1) {
                UMImage image = new UMImage(activity, fileList.get(0));
                image.setTitle(content);
                image.setDescription(description);
                new ShareAction(activity).setPlatform(shareMedia).withMedia(image).share();
            } else if (platformType == 2 || platformType == 3) {
                UMImage[] mediaArray = new UMImage[fileList.size()];
                for (int i = 0; i < fileList.size(); i++) {
                    mediaArray[i] = new UMImage(activity, fileList.get(i));
                    mediaArray[i].setTitle(content);
                    mediaArray[i].setDescription(description);
                }
                new ShareAction(activity).setPlatform(shareMedia).withMedias(mediaArray).share();
            }
        } else if (1 == shareType) {
            // A video is shared from the first path alone, which callers pass as a URL. Its
            // thumbnail comes from UrlUtils.buildVideoSnapshotUrl applied to that same URL.
            UMVideo video = new UMVideo(fileList.get(0));
            video.setThumb(new UMImage(activity, UrlUtils.buildVideoSnapshotUrl(fileList.get(0))));
            video.setTitle(content);//视频的标题
            video.setDescription(description);//视频的描述
            new ShareAction(activity).setPlatform(shareMedia).withMedia(video).share();
        }
    }

    /**
     * 分享到抖音
     *
     * @param activity
     */
    private void shareToAweme(Activity activity, int type, List<String> uriList) {
        // Returns without sharing or any message when the factory yields no API object.
        DouYinOpenApi apiAweme = DouYinOpenApiFactory.create(activity);
        if (apiAweme == null) {
            return;
        }

        // Copies the paths into a fresh ArrayList that is assigned to the media object; a null or
        // empty input gives an empty list rather than an error here.
        ArrayList<String> uirArrayList = new ArrayList<String>();
        if (uriList != null && !uriList.isEmpty()) {
            for (String uri : uriList) {
                uirArrayList.add(uri);
            }
        }

        Share.Request request = new Share.Request();
        MediaContent mediaContent = new MediaContent();
        request.mMediaContent = mediaContent;
        // Type 0 sends the paths as an image set and type 1 as videos; any other type leaves
        // mMediaObject unset on the request.
        if (type == 0) {
            // 分享图集
            ImageObject imageContent = new ImageObject();
            imageContent.mImagePaths = uirArrayList;
            mediaContent.mMediaObject = imageContent;
        } else if (type == 1) {
            VideoObject videoContent = new VideoObject();
            videoContent.mVideoPaths = uirArrayList;
            mediaContent.mMediaObject = videoContent;
        }

        apiAweme.share(request);
    }

    /**
     * 分享链接
     *
     * @param activity
     * @param platformType
     */
    public void shareWebPage(Activity activity, int platformType, String url, String thumbUrl, String content, String description) {
        // Both the link and the thumbnail URL are required; if either is missing the call ends
        // before any dialog appears.
        if (activity == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(thumbUrl)) {
            return;
        }

        // Tag 4 has no link sharing, so nothing happens for it.
        if (4 == platformType) {
            return;
        }

        LoadingDialogUtil.showLoading(activity, activity.getString(R.string.creating), 0);
        // The thumbnail is loaded into a bitmap first because the Bitmap overload needs it in
        // memory. The dialog is dismissed after that overload has run, or when the load fails.
        Glide.with(activity).asBitmap().load(thumbUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                shareWebPage(activity, platformType, url, resource, content, description);
                LoadingDialogUtil.dismissLoading();
            }

            // The bitmap is passed straight on in onResourceReady, so this target keeps nothing
            // that needs releasing here.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                LoadingDialogUtil.dismissLoading();
            }
        });
    }

    /**
     * 分享链接
     *
     * @param activity
     * @param platformType
     */
    public void shareWebPage(Activity activity, int platformType, String url, Bitmap thumb, String content, String description) {
        // Here the thumbnail must already be decoded; the String overload reaches this method
        // after its Glide load.
        if (activity == null || TextUtils.isEmpty(url) || thumb == null) {
            return;
        }

        if (4 == platformType) {
            return;
        }

        // Only tags 2 and 3 need storage permission; if the request has to be triggered, this link
        // share is dropped.
        if (platformType == 2 || platformType == 3) {
            if (!checkStoragePermission(activity)) {
                return;
            }
        }

        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(content);
        umWeb.setDescription(description);
        // The thumbnail is passed through BitmapUtils.compressBitmap before being wrapped as a
        // UMImage.
        umWeb.setThumb(new UMImage(activity, BitmapUtils.compressBitmap(thumb)));
        new ShareAction(activity).setPlatform(getPlatform(platformType)).withMedia(umWeb).share();
    }


    /**
     * 分享图片
     *
     * @param activity
     * @param platformType
     * @param content
     * @param description
     */
    public void shareImages(Activity activity, int platformType, List<String> filePathList, String content, String description) {
        // A null activity or a null or empty path list ends the call before any permission request
        // or dialog.
        if (activity == null || filePathList == null || filePathList.isEmpty()) {
            return;
        }

        if (platformType == 4) {
            if (!checkStoragePermission(activity)) {
                return;
            }

            // Builds one local album path per source URL, in the same order as filePathList, each
            // named by a random UUID. The second argument is true only when StringUtils.getPart
            // returns exactly "png" for that URL. Three URLs give three distinct paths in matching
            // order.
            List<String> pathList = new ArrayList<>();
            for (int i = 0; i < filePathList.size(); i++) {
                String url = filePathList.get(i);
                String fileExtension = StringUtils.getPart(url);
                pathList.add(PathUtil.getAlbumImagePath(UUID.randomUUID().toString(), TextUtils.equals(fileExtension, "png")));
            }

            LoadingDialogUtil.showLoading(activity, activity.getString(R.string.creating), 0);
            DownloadUtils.DownloadCallback downloadCallback = new DownloadUtils.DownloadCallback() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onComplete(boolean result) {
                    // On success the local copies, not the original URLs, go to shareToAweme as an
                    // image set. On failure a toast is shown. The dialog is dismissed either way.
                    if (result) {
                        shareToAweme(activity, 0, pathList);
                    } else {
                        ToastUtils.showToastRes(R.string.image_store_failed);
                    }

                    LoadingDialogUtil.dismissLoading();
                }
            };

            // A single URL uses downloadFile with the first local path; longer lists go to
            // downloadAll with both aligned lists.
            if (1 == filePathList.size()) {
                DownloadUtils.downloadFile(filePathList.get(0), pathList.get(0), downloadCallback);
            } else {
                DownloadUtils.downloadAll(filePathList, pathList, downloadCallback);
            }
        } else {
            // Any other tag, including values above 4, goes to shareMedia with share type 0, where
            // only tags 0 to 3 produce a share.
            shareMedia(activity, platformType, 0, filePathList, content, description);
        }
    }

    /**
     * 分享视频
     *
     * @param activity
     * @param platformType
     * @param videoUrl
     * @param content
     * @param description
     */
    public void shareVideo(Activity activity, int platformType, String videoUrl, String content, String description) {
        // Needs a non-empty video URL; content and description are used only on tags 0 to 3.
        if (activity == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }

        if (platformType == 4) {
            if (!checkStoragePermission(activity)) {
                return;
            }

            // The video is saved under a UUID-named path from PathUtil.getVideoFilePath, so each
            // share gets its own file name.
            String filePath = PathUtil.getVideoFilePath(UUID.randomUUID().toString());
            LoadingDialogUtil.showLoading(activity, activity.getString(R.string.creating), 0);
            DownloadUtils.downloadFile(videoUrl, filePath, new DownloadUtils.DownloadCallback() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onComplete(boolean result) {
                    // Only after a successful download is the single local path wrapped in a list
                    // and sent to shareToAweme as a video. A failed download shows the same toast
                    // as shareImages.
                    if (result) {
                        List<String> fileList = new ArrayList<>();
                        fileList.add(filePath);
                        shareToAweme(activity, 1, fileList);
                    } else {
                        ToastUtils.showToastRes(R.string.image_store_failed);
                    }

                    LoadingDialogUtil.dismissLoading();
                }
            });
        } else if (platformType == 0 || platformType == 1 || platformType == 2 || platformType == 3) {
            // Tags 0 to 3 share the remote URL directly without downloading; any other tag is
            // ignored.
            List<String> fileList = new ArrayList<>();
            fileList.add(videoUrl);
            shareMedia(activity, platformType, 1, fileList, content, description);
        }
    }

    /**
     * 分享文本
     *
     * @param platformType
     * @param text
     */
    public void shareText(Activity activity, int platformType, String text) {
        // Plain text goes through the ShareAction text share; a null activity or empty text does
        // nothing.
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }

        // Tags 2 and 4 return without sharing, so text reaches only tags 0, 1 and 3.
        if (platformType == 2 ||
                platformType == 4) {
            return;
        }

        new ShareAction(activity).setPlatform(getPlatform(platformType)).withText(text).share();
    }
}
