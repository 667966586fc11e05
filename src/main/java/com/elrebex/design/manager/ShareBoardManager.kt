/*
 * Fetches a design's video or image into a local file and either hands that file to the Douyin
 * open SDK as a share request or saves the video to the device gallery. Each download entry point
 * first builds a target path through PathUtil and skips the download when a file already exists
 * there. Otherwise it shows a loading dialog, downloads through FileDownloader for video or Glide
 * for images, and closes the dialog from the result callbacks. Every method sits in the companion
 * object and keeps no state between calls.
 */
package com.elrebex.design.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.elrebex.design.DesignApplication
import com.elrebex.base.response.ICommon.ITemplateModel
import com.elrebex.design.response.WorksListModel
import com.elrebex.base.util.ImageUtil
import com.elrebex.base.util.PathUtil
import com.elrebex.base.util.ProgressUtils
import com.elrebex.base.util.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

class ShareBoardManager {
    companion object {
        /**
         * The target path is keyed only by the model's designId, so a second call for the same
         * design finds the file and shares it at once without downloading.
         */
        fun downloadVideoAndShareToTikTok(activity: Activity, url: String, model: ITemplateModel) {
            val designVideoPath = PathUtil.getDesignVideoPath(model.designId.toString())
            val file = File(designVideoPath)
            if (file.exists()) {
                ToastUtil.showShort("视频制作成功!")
                shareToTikTok(activity, designVideoPath)
                return
            }
            // Only the completed, paused and error callbacks below close this dialog.
            ProgressUtils.showLoadingDialog(activity, "正在制作视频", 0)
            FileDownloader.getImpl().create(url).setPath(designVideoPath)
                    .setListener(object : FileDownloadListener() {

                        // Pending and progress events are ignored, so the dialog shows no download
                        // percentage.
                        override fun pending(
                                task: BaseDownloadTask,
                                soFarBytes: Int,
                                totalBytes: Int
                        ) {

                        }

                        override fun progress(
                                task: BaseDownloadTask,
                                soFarBytes: Int,
                                totalBytes: Int
                        ) {

                        }

                        // Shares the same path that was set on the task, so the SDK reads the file
                        // that was just written.
                        override fun completed(task: BaseDownloadTask) {
                            ProgressUtils.dismissLoadingDialog()
                            ToastUtil.showShort("视频制作成功")

                            //分享到抖音
                            shareToTikTok(activity, designVideoPath)
                        }

                        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                            ProgressUtils.dismissLoadingDialog()
                        }

                        // On error nothing is shared, and the next call tries the download again
                        // unless a file exists at the path.
                        override fun error(task: BaseDownloadTask, e: Throwable) {
                            ProgressUtils.dismissLoadingDialog()
                            ToastUtil.showShort("视频制作失败")
                        }

                        override fun warn(task: BaseDownloadTask) {
                        }

                    })
                    .start()
        }

        fun downloadImageAndShareToTikTok(activity: Activity, url: String, model: ITemplateModel) {
            // Unlike the video path, this one is built with an extra false argument.
            val designPicturePath = PathUtil.getDesignPicturePath(model.designId.toString(), false)

            with(File(designPicturePath)) {
                if (exists()) {
                    shareToTikTok(activity, designPicturePath)
                    return
                }
            }

            ProgressUtils.showLoadingDialog(activity, "", 0)
            // Glide decodes the URL into a Bitmap in memory; nothing reaches disk until
            // onResourceReady saves it.
            Glide.with(activity).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?) {

                    //分享到抖音
                    DesignApplication.getInstance().executeRunnableOnWorkThread(Runnable {
                        // The bitmap is written on the worker thread, and the share is posted only
                        // after the write returns, so the file exists before the SDK is given its
                        // path.
                        ImageUtil.saveBitmapToPath(resource, designPicturePath, false)
                        DesignApplication.getInstance().executeRunnableOnUiThread(Runnable {
                            shareToTikTok(activity, designPicturePath)
                        })
                        // This runs on the worker thread right after the share is posted, so the
                        // dialog may close before or after the share starts.
                        ProgressUtils.dismissLoadingDialog()
                    })

                }

                // No file is written when loading fails, so a later call starts the load again.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    ProgressUtils.dismissLoadingDialog()
                    ToastUtil.showShort("图片加载失败")
                }

            })

        }

        /**
         * Picks the media type only from the path suffix: "/a/42.mp4" becomes a VideoObject and
         * "/a/42.jpg" an ImageObject. Because endsWith is case-sensitive, "/a/42.MP4" also goes to
         * the image branch. In both cases the list holds exactly one path.
         */
        fun shareToTikTok(activity: Activity, path: String) {
            val douYinOpenApi = DouYinOpenApiFactory.create(activity)
            val request = Share.Request()
            val content = MediaContent()
            val paths = ArrayList<String>()
            if (path.endsWith(".mp4")) {
                val obj = VideoObject()
                paths.add(path)
                obj.mVideoPaths = paths
                content.mMediaObject = obj
            }else {
                val obj = ImageObject()
                paths.add(path)
                obj.mImagePaths = paths
                content.mMediaObject = obj
            }
            request.mMediaContent = content
            // The return value of share is not checked, so a failed hand-off to the SDK gives no
            // feedback here.
            douYinOpenApi.share(request)
        }

        fun downloadVideoToAlbum(context: Context, url: String, data: ITemplateModel) {
            // Works-list entries name the file after designId and all other models after
            // templateId, so designId 42 gives "42.mp4". The name passed to PathUtil already
            // carries ".mp4", unlike the bare designId passed in downloadVideoAndShareToTikTok.
            val fileName = if (data is WorksListModel.ListBean) {
                "${data.designId}.mp4"
            } else {
                "${data.templateId}.mp4"
            }
            val designVideoPath = PathUtil.getDesignVideoPath(fileName)
            val file = File(designVideoPath)
            // An existing file counts as already saved, and no media scan is requested again.
            if (file.exists()) {
                ToastUtil.showShort("视频保存成功!")
                return
            }
            ProgressUtils.showLoadingDialog(context, "正在保存视频", 0)
            FileDownloader.getImpl().create(url).setPath(designVideoPath)
                    .setListener(object : FileDownloadListener() {

                        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                        }

                        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                        }

                        override fun completed(task: BaseDownloadTask) {
                            ProgressUtils.dismissLoadingDialog()
                            ToastUtil.showShort("视频保存成功")

                            // 通知媒体库更新
                            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://${task.path}")))
                        }

                        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                            ProgressUtils.dismissLoadingDialog()
                        }

                        // A failed save only closes the dialog and shows no message.
                        override fun error(task: BaseDownloadTask, e: Throwable) {
                            ProgressUtils.dismissLoadingDialog()
                        }

                        override fun warn(task: BaseDownloadTask) {

                        }
                    })
                    .start()
        }
    }
}
