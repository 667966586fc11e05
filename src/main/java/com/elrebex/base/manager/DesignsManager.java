/*
 * Gathers the design-related helpers: a singleton holds design content handed between screens, and
 * static methods prepare fonts and save media. The typeface helpers walk canvas content, including
 * one level of group members, compare each text item's typeface with the file on disk, and
 * download the missing ones through DownloadUtils. The save helpers check media-write permission,
 * show an optional loading dialog, and then either decode images with Glide and write them with
 * ImageUtil, or download files to picture or video folders and pass them to the media scanner.
 * When permission is missing, saveDesignContentToAlbum stores its content in the singleton and
 * requests permission with a dedicated request code.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.util.DownloadUtils;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设计内容管理类
 */
public class DesignsManager
{
    /**
     * Implemented by callers of downloadTypefacesByCanvasModel, which reports progress while
     * downloading and one final result carrying the canvas model serialized as JSON.
     */
    public interface DownloadTypefaceListCallback {
        /**
         * 下载字体回调
         *
         * @param isSucceed 是否完成
         * @param jsonData json数据
         */
        void onDownloadTypefaceCallback(boolean isSucceed, String jsonData);

        /**
         * 下载字体进度
         *
         * @param progress 进度
         */
        void onDownloadTypefaceProgress(float progress);
    }

    /**
     * Created lazily by getInstance.
     */
    private static DesignsManager mInstance = null;

    /**
     * Hand-off slots: each holds one DesignContent set by one caller and read by another, with no
     * copying or clearing done here.
     */
    private DesignContent mContentForShowDetail = null;
    private DesignContent mContentForIDPhoto = null;
    private DesignContent mContentForSaveAlbum = null;

    /**
     * Starts at -1 and changes only through setPushedTemplateID.
     */
    private long mPushedTemplateID = -1;

    /**
     * The first check skips the lock once the instance exists; the second check inside the lock
     * keeps two racing first calls from creating two instances.
     */
    public static DesignsManager getInstance()
    {
        if(null == mInstance)
        {
            synchronized (DesignsManager.class)
            {
                if(null == mInstance)
                {
                    mInstance = new DesignsManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns true as soon as one text content, top level or group member, names a typeface whose
     * file is missing. For example, a group with two text members where only the second file is
     * absent gives true. The casts rely on the type string matching the content subclass.
     */
    public static boolean checkNeedDownloadTypeface(CanvasEditElement element)
    {
        if(null == element)
        {
            return false;
        }

        CanvasContent canvasContent = element.getContentData();
        if(null == canvasContent)
        {
            return false;
        }

        if(TextUtils.equals("text", canvasContent.type))
        {
            if(!checkTypefaceExist(((CanvasTextContent) canvasContent).textTypeface))
            {
                return true;
            }
        }
        else if (TextUtils.equals("group", canvasContent.type))
        {
            // Only direct members are scanned; groups nested inside groups are not inspected.
            for(CanvasContent content : ((CanvasGroupContent) element.getContentData()).members)
            {
                if(TextUtils.equals("text", content.type))
                {
                    if(!checkTypefaceExist(((CanvasTextContent) content).textTypeface))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * An empty or null typeface counts as present, so text without a font never triggers a
     * download.
     */
    public static boolean checkTypefaceExist(String typeface)
    {
        if(TextUtils.isEmpty(typeface))
        {
            return true;
        }

        return FileUtil.isFileExist(CanvasEditManager.getInstance().getTypefacePath(typeface));
    }

    /**
     * 下载画布上所有要用的字体文件
     *
     * @param canvasModel {@link CanvasModel}
     * @param typefacePrefixURL 字体文件前缀地址
     */
    public static void downloadTypefacesByCanvasModel(CanvasModel canvasModel, String typefacePrefixURL, DownloadTypefaceListCallback callback)
    {
        // The callback must be non-null; a null model reports failure with an empty JSON string.
        if(null == canvasModel)
        {
            callback.onDownloadTypefaceCallback(false, "");
            return;
        }

        List<CanvasContent> contentList = canvasModel.data.contents;

        Gson gson = new Gson();
        // The model is serialized before any download starts, and every later callback receives
        // this same string.
        String jsonData = gson.toJson(canvasModel);
        if(null == contentList)
        {
            callback.onDownloadTypefaceCallback(true, jsonData);
            return;
        }

        List<String> urlList = new ArrayList<>();
        List<String> pathList = new ArrayList<>();

        List<CanvasTextContent> textContentList = new ArrayList<>();

        // Text items are gathered from the top level and from one level of group members; other
        // types are ignored.
        for(CanvasContent content : contentList)
        {
            if("text".equals(content.type))
            {
                textContentList.add((CanvasTextContent) content);
            }

            if("group".equals(content.type))
            {
                List<CanvasContent> members =  ((CanvasGroupContent) content).members;
                for(CanvasContent member : members)
                {
                    if("text".equals(member.type))
                    {
                        textContentList.add((CanvasTextContent) member);
                    }
                }
            }
        }

        for(CanvasTextContent content : textContentList)
        {
            // 跳过存在的字体文件
            if(checkTypefaceExist(content.textTypeface))
            {
                continue;
            }

            String url = content.textTypeface;
            // For a typeface "Foo" and prefix P the URL becomes P + "Foo.ttf"; a name that already
            // ends in ".ttf" gets no second suffix. The save path is still built from the
            // unmodified name.
            if(!url.endsWith(".ttf"))
            {
                // 添加后缀名
                url += ".ttf";
            }

            url = typefacePrefixURL + url;

            String savePath = CanvasEditManager.getInstance().getTypefacePath(content.textTypeface);

            // Duplicate URLs are dropped so a font used by several text items is downloaded once.
            // The URL and path lists grow together, which keeps them index-aligned for
            // downloadMultiFiles.
            if(urlList.contains(url))
            {
                continue;
            }

            urlList.add(url);
            pathList.add(savePath);
        }

        // 未找到要添加的字体
        if(urlList.isEmpty())
        {
            callback.onDownloadTypefaceCallback(true, jsonData);
            return;
        }

        // Progress and the final result are forwarded unchanged, with the JSON captured above
        // attached to the result.
        DownloadUtils.downloadMultiFiles(urlList, pathList, new DownloadUtils.OnDownloadCallback()
        {

            @Override
            public void onDownloadProgress(float progress)
            {
                callback.onDownloadTypefaceProgress(progress);
            }

            @Override
            public void onDownloadFinish(boolean isSucceeded)
            {
                callback.onDownloadTypefaceCallback(isSucceeded, jsonData);
            }
        });
    }

    /**
     * Type 1 saves every item as an image and type 2 saves the first item's video; a missing
     * activity or content returns silently.
     */
    public static void saveDesignContentToAlbum(FragmentActivity activity, DesignContent designContent, boolean showProgress)
    {
        if(null == activity || null == designContent)
        {
            return;
        }

        // 检查读写内存卡权限
        if(PermissionUtil.lackMediaWritePermission())
        {
            // 先保存成员变量
            getInstance().setDesignContentForSaveAlbum(designContent);
            PermissionUtil.requestMediaWritePermission(activity, Const.PERMISSION_ASK_CODE_FOR_DESIGN_CONTENT_SAVE_ALBUM);
            return;
        }

        // Type 1 loads each item's image URL in parallel; an empty item list returns before any
        // dialog is shown.
        int designContentType = designContent.getDesignType();
        if(1 == designContentType)
        {
            if(null == designContent.getItemList() || designContent.getItemList().isEmpty())
            {
                return;
            }

            if(showProgress)
            {
                ProgressUtils.showLoadingDialog(activity, activity.getString(R.string.saving), 0);
            }

            // A two-element array lets the anonymous callbacks increment shared counts: finished
            // loads and failed loads. The dialog is dismissed and the toast shown only after every
            // item has finished.
            final int count[] = {0, 0};
            for(DesignContentItem item : designContent.getItemList())
            {
                String extension = StringUtil.getExtensionName(item.getImageURL());
                // Only a "png" extension keeps PNG; any other extension is saved with isPng false
                // at quality 100.
                final boolean isPng = TextUtils.equals(extension, "png");

                // Memory and disk caches are bypassed, so each save fetches a fresh bitmap and
                // nothing stays cached.
                Glide.with(activity)
                        .asBitmap()
                        .load(item.getImageURL())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder)
                            {
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable)
                            {
                                // A failure increments both the finished count and the failure
                                // count.
                                count[0]++;
                                count[1]++;
                                // Whichever load finishes last shows the toast. For example, with
                                // three items and one failure the counts end at {3, 1}, so the
                                // failure toast appears whether the last item failed or succeeded.
                                if(count[0] >= designContent.getItemList().size() )
                                {
                                    if(showProgress)
                                    {
                                        ProgressUtils.dismissLoadingDialog();
                                    }
                                    ToastUtil.showShort(R.string.save_failed);
                                }
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition)
                            {
                                count[0]++;
                                // The watermark type is derived from the content's VIP and
                                // purchase state before the bitmap is written to the album.
                                ImageUtil.WATER_MARKER_TYPE markerType = ImageUtil.getWaterMarkerType(designContent.isVip(), designContent.isBuy());
                                ImageUtil.saveBitmapToAlbum(activity, bitmap, isPng, 100, markerType);

                                if(count[0] >= designContent.getItemList().size() )
                                {
                                    if(showProgress)
                                    {
                                        ProgressUtils.dismissLoadingDialog();
                                    }
                                    // Success is reported only when no load failed.
                                    ToastUtil.showShort(0 == count[1] ? R.string.image_save_album_succeed : R.string.save_failed);
                                }
                            }
                        });
            }

            return;
        }
        else if (2 == designContentType)
        {
            if(null == designContent.getItemList() || designContent.getItemList().isEmpty())
            {
                return;
            }

            // Type 2 saves only the first item's video. Types other than 1 and 2 do nothing.
            DesignContentItem item = designContent.getItemList().get(0);
            if(null != item && !TextUtils.isEmpty(item.getVideoURL()))
            {
                saveSingleMediaToAlbum(activity, item.getVideoURL(), true, showProgress);
            }

            return;
        }
    }

    /**
     * Downloads every URL into the picture or video folder and reports one combined result. Unlike
     * saveDesignContentToAlbum, nothing is stored when permission is missing.
     */
    public static void saveMutliMediaToAlbum(FragmentActivity activity, List<String> urlList, boolean isVideo, boolean showLoading)
    {
        if(null == activity || null == urlList || urlList.isEmpty())
        {
            return;
        }

        // 检查读写内存卡权限
        if(PermissionUtil.lackMediaWritePermission())
        {
            PermissionUtil.requestMediaWritePermission(activity, Const.PERMISSION_ASK_CODE);
            return;
        }
        String folderPath = isVideo ? PathUtil.getVideoPath() + File.separator : PathUtil.getPicturePath() + File.separator;

        List<String> pathList = new ArrayList<>();
        for(int i = 0; i < urlList.size(); i++)
        {
            String extension = StringUtil.getExtensionName(urlList.get(i));
            // A missing extension, or one longer than three characters such as "jpeg" or "webp",
            // is replaced with "mp4" for video or "png" otherwise.
            if(TextUtils.isEmpty(extension) || extension.length() > 3)
            {
                extension = isVideo ? "mp4" : "png";
            }
            // Random UUID names keep repeated saves of the same URL from overwriting each other.
            pathList.add(folderPath + UUID.randomUUID().toString()+ "." + extension);
        }

        if(showLoading)
        {
            ProgressUtils.showLoadingDialog(activity, activity.getString(R.string.saving), 0);
        }

        // One finish callback covers the whole batch; the files are scanned only when the batch as
        // a whole succeeded.
        DownloadUtils.downloadMultiFiles(urlList, pathList, new DownloadUtils.OnDownloadCallback()
        {

            @Override
            public void onDownloadProgress(float progress)
            {

            }

            @Override
            public void onDownloadFinish(boolean isSucceeded)
            {
                if(isSucceeded)
                {
                    // Each saved file is passed to the scanner.
                    MediaScannerConnection.scanFile(BaseApplication.getDefaultApplication(), pathList.toArray(new String[0]), null, null);
                    ToastUtil.showShort(R.string.save_succeed);
                }
                else
                {
                    ToastUtil.showShort(R.string.save_failed);
                }

                if(showLoading)
                {
                    ProgressUtils.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Single-URL version of saveMutliMediaToAlbum, with the same permission check and extension
     * fallback.
     */
    public static void saveSingleMediaToAlbum(FragmentActivity activity, String url, boolean isVideo, boolean showLoading)
    {
        if(null == activity || TextUtils.isEmpty(url))
        {
            return;
        }

        // 检查读写内存卡权限
        if(PermissionUtil.lackMediaWritePermission())
        {
            PermissionUtil.requestMediaWritePermission(activity, Const.PERMISSION_ASK_CODE);
            return;
        }

        String extension = StringUtil.getExtensionName(url);
        if(TextUtils.isEmpty(extension) || extension.length() > 3)
        {
            extension = isVideo ? "mp4" : "png";
        }

        // The picture path is built first and replaced for videos, so the two calls produce
        // different UUIDs, and only the second one is used for a video.
        String dstPath = PathUtil.getPicturePath() + File.separator + UUID.randomUUID().toString()+ "." + extension ;
        if(isVideo)
        {
            dstPath = PathUtil.getVideoPath() + File.separator + UUID.randomUUID().toString()+ "." + extension ;
        }

        // 展示加载等待
        if(showLoading)
        {
            ProgressUtils.showLoadingDialog(activity, activity.getString(R.string.saving), 0);
        }

        // An effectively final copy that the anonymous callback below can capture.
        String finalDstPath = dstPath;
        DownloadUtils.downloadSingleFile(url, dstPath, new DownloadUtils.OnDownloadCallback()
        {

            @Override
            public void onDownloadProgress(float progress)
            {

            }

            @Override
            public void onDownloadFinish(boolean isSucceeded)
            {

                if(isSucceeded)
                {
                    // 插入到媒体库
                    MediaScannerConnection.scanFile(BaseApplication.getDefaultApplication(), new String[]{ finalDstPath }, null, null);

                    ToastUtil.showShort(R.string.save_succeed);
                }
                else
                {
                    ToastUtil.showShort(R.string.save_failed);
                }

                if(showLoading)
                {
                    ProgressUtils.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 不省略所有字体
     *
     * @param canvasEditStage {@link CanvasEditStage}
     */
    public static void setFullTypeface(CanvasEditStage canvasEditStage)
    {
        // The stage must be non-null; its element list is walked directly.
        List<CanvasEditElement> elementList = canvasEditStage.getEditElemList();

        for(CanvasEditElement element : elementList)
        {
            if(element instanceof CanvasEditTextElement)
            {
                CanvasEditTextElement textElement = (CanvasEditTextElement) element;
                CanvasTextContent textContent = (CanvasTextContent) textElement.getContentData();

                // 检查字体文件是否存在
                if(!checkTypefaceExist(textContent.textTypeface))
                {
                    continue;
                }

                textElement.setTextTypeface(textContent.textTypeface, textContent.textFontName, true, false);
            }

            if(element instanceof CanvasEditElementGroup)
            {
                for(CanvasEditElementGroup.GroupMemberInfo memberInfo : ((CanvasEditElementGroup) element).getGroupMemberList())
                {
                    if(memberInfo.memberElem instanceof CanvasEditTextElement)
                    {
                        CanvasEditTextElement textElement = (CanvasEditTextElement) memberInfo.memberElem;
                        CanvasTextContent textContent = (CanvasTextContent) textElement.getContentData();

                        // 检查字体文件是否存在
                        if(!checkTypefaceExist(textContent.textTypeface))
                        {
                            continue;
                        }

                        textElement.setTextTypeface(textContent.textTypeface, textContent.textFontName, true, false);
                    }
                }
            }
        }
    }

    public DesignContent getDesignContentForIDPhoto()
    {
        return mContentForIDPhoto;
    }

    public DesignContent getDesignContentForSaveAlbum()
    {
        return mContentForSaveAlbum;
    }

    public DesignContent getDesignContentForShowDetail()
    {
        return mContentForShowDetail;
    }

    public long getPushedTemplateID()
    {
        return mPushedTemplateID;
    }

    public void setDesignContentForIDPhoto(DesignContent contentForIDPhoto)
    {
        mContentForIDPhoto = contentForIDPhoto;
    }

    /**
     * Also filled by saveDesignContentToAlbum when media-write permission is missing.
     */
    public void setDesignContentForSaveAlbum(DesignContent contentForSaveAlbum)
    {
        mContentForSaveAlbum = contentForSaveAlbum;
    }

    public void setDesignContentForShowDetail(DesignContent contentForShowDetail)
    {
        mContentForShowDetail = contentForShowDetail;
    }

    public void setPushedTemplateID(long pushedTemplateID)
    {
        mPushedTemplateID = pushedTemplateID;
    }
}
