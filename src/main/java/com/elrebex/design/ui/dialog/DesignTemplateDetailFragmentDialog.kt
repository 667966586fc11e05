/*
 * Shows a bottom-sheet dialog in one of two modes: a detail view of a template, saved work or
 * collection item, or a stage resize view that previews an EditStage at a new size. Detail mode is
 * opened through the companion show or showWithModel. Resize mode is opened through showForStage,
 * which sets mode before the view exists. onViewCreated sizes the layout and then takes the mode's
 * branch, and onResume runs refreshViewState again. Collect, cancel-collect and delete requests
 * all report to this object's onResponse and onFailure, which tell them apart by comparing the
 * Call instance. EventBus registration lasts from onCreate to onDestroy, and onDestroy also posts
 * follow-up events depending on needRefresh and shareMode.
 */
package com.elrebex.design.ui.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elrebex.design.DesignApplication
import com.elrebex.design.R
import com.elrebex.design.activity.DesignsRenameActivity
import com.elrebex.design.activity.EditActivity
import com.elrebex.design.activity.LoginActivity
import com.elrebex.design.activity.VideoMultiPhotoEditActivity
import com.elrebex.design.activity.VideoPhotoSelectionActivity
import com.elrebex.design.activity.VipActivity
import com.elrebex.design.adapter.ShareAdapter
import com.elrebex.design.api.Api
import com.elrebex.design.api.ApiCallHelper
import com.elrebex.design.db.DesignSaveFailedModel
import com.elrebex.design.edit.EditStage
import com.elrebex.design.transform.CenterCropTransform
import com.elrebex.design.fragment.TemplateFragment
import com.elrebex.design.manager.DesignSaveHelper
import com.elrebex.design.manager.EventBus
import com.elrebex.design.manager.MediaShareHelper
import com.elrebex.design.util.CacheManager
import com.elrebex.design.util.ImageCallbackUtil
import com.elrebex.design.util.ImageUrlUtil
import com.elrebex.design.util.LoadingDialogHelper
import com.elrebex.design.util.DensityHelper
import com.elrebex.design.util.TemplateUtil
import com.elrebex.design.util.ToastUtils
import com.elrebex.design.util.WatermarkUtil
import com.elrebex.design.listener.OnRecyclerViewItemClickListener
import com.elrebex.design.model.VideoTemplateConfig
import com.elrebex.design.response.BaseResponse
import com.elrebex.design.response.ICommon.ITemplateModel
import com.elrebex.design.response.TemplateCollectionListResponse
import com.elrebex.design.response.TemplateModel
import com.elrebex.design.response.WorksListModel
import com.elrebex.design.ui.popupWindow.ItemMenuPopupWindow
import com.elrebex.design.user.UserCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.popup_template_detail_layout.*

import retrofit2.Call
import retrofit2.Response

import java.io.Serializable

/**
 * 模板弹窗
 */
class DesignTemplateDetailFragmentDialog : DialogFragment(), View.OnClickListener, EventBus.EventListener,
    ApiCallHelper.ApiCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, View.OnTouchListener, ItemMenuPopupWindow.OnMenuClickListener, UMShareListener {
    /**
     * Set in onCreateView to 90% of the screen height and used both as the window height and as
     * the base that initLayout subtracts from.
     */
    private var screenHeight: Int = 0
    /**
     * 0 means the template detail view. It becomes modeDesign (1) only through showForStage, and
     * refreshViewState and onClick branch on it.
     */
    private var mode = 0
    private val modeDesign = 1
    /**
     * Stays null in stage mode. Most detail-mode paths dereference it with !!, so it must be
     * assigned before the view is created.
     */
    private var templateModel: ITemplateModel? = null
    private var contentHeight: Int = 0
    /**
     * The three Call fields are kept only so the shared onResponse/onFailure can tell by identity
     * which request finished.
     */
    private var collectCall: Call<BaseResponse<Any>>? = null
    private var cancelCollectCall: Call<BaseResponse<Any>>? = null
    private var deleteCall: Call<BaseResponse<Any>>? = null
    /**
     * False until onPrepared. Before that, a tap loads the video URI; after it, taps toggle
     * between play and pause.
     */
    private var videoPrepared: Boolean = false
    /**
     * Picks the share layout in refreshViewState, subtracts the activity bar height in initLayout,
     * and makes onDestroy post event 12.
     */
    private var shareMode: Boolean = false
    /**
     * When true at destruction, onDestroy posts event 6. The edit/start button clears it, so
     * leaving for the editor does not trigger that event.
     */
    private var needRefresh: Boolean = false
    private var editClickListener: OnEditButtonClickListener? = null
    private var dismissListener: OnDismissListener? = null

    private var shareAdapter: ShareAdapter? = null
    /**
     * Order matters: OnShareItemClickListener maps adapter positions 0 to 5 directly to these six
     * entries.
     */
    private val shareItems = ArrayList<ShareDialog.ShareItem>()
    // stage 尺寸调整模式（开始设计弹窗）
    private var stage: EditStage? = null
    /**
     * Target size passed unchanged to EditStage.applySize and renderPreview, and used as the
     * divisor when setupAlignSpinner compares scales.
     */
    private var stageWidth = 0
    private var stageHeight = 0
    /**
     * Serializable so an implementation can be stored alongside other serializable state. It fires
     * before any mode check when the start or edit button is tapped.
     */
    interface OnEditButtonClickListener: Serializable {
        fun onEditClick()
    }

    /**
     * Called at the end of onDestroy, after the refresh events are posted.
     */
    interface OnDismissListener: Serializable {
        fun onDismiss()
    }

    /**
     * Skips a fragment that is already detached or being removed, and swallows the
     * IllegalStateException that a fragment transaction throws once the host state has been saved.
     */
    override fun dismiss() {
        try {
            if(isDetached || isRemoving) {
                return
            }
            super.dismiss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    fun setNeedRefresh(refresh: Boolean) {
        needRefresh = refresh;
    }

    /**
     * A null model only shows a toast and the dialog is never shown. show() commits the
     * transaction asynchronously, so the assignments below still happen before onViewCreated reads
     * them.
     */
    fun showWithModel(manager: FragmentManager, templateModel: ITemplateModel?, shareMode: Boolean) {
        if(templateModel == null) {
            ToastUtils.show("数据异常")
            return
        }
        try {
            if(!isDetached && !isRemoving) {
                super.show(manager, "tag")
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        this.templateModel = templateModel
        this.shareMode = shareMode
    }

    /**
     * stage 尺寸调整模式
     */
    fun showForStage(manager: FragmentManager, stage: EditStage, stageWidth: Int, stageHeight: Int) {
        // mode must be set before show so that onViewCreated takes the stage branch instead of
        // refreshViewState.
        this.mode = modeDesign
        this.stage = stage
        this.stageHeight = stageHeight
        this.stageWidth = stageWidth
        super.show(manager, "tag")
    }

    fun setOnDismissListener(listener: OnDismissListener) {
        dismissListener = listener
    }

    fun setOnEditBtnClickListener(listener: OnEditButtonClickListener) {
        editClickListener = listener
    }

    /**
     * Dispatches on view identity. onTouch also forwards ACTION_UP here, so v can be the video
     * view, the preview or the image container.
     */
    override fun onClick(v: View?) {
        if(v == ivWaterMarkRemove) {
            startActivity(Intent(requireContext(), VipActivity::class.java))
        }else if(v == btnSaveOrShare) {
            ShareDialog(requireContext()).share(templateModel, activity)
        }else if(v == btnStartDesign || v == btnEdit) {
            needRefresh = false
            editClickListener?.onEditClick()
            // Stage mode needs a logged-in user and then VIP status. Each failed check redirects
            // and returns without applying the size.
            if(mode == modeDesign) {
                // 未登录
                if(!UserCache.getInstance().isUserLogin) {
                    LoginActivity.start(requireContext())
                    ToastUtils.showRes(R.string.pls_login_first)
                    return
                }
                // 非VIP不可以操作
                if(!UserCache.getInstance().isVip) {
                    startActivity(Intent(requireContext(), VipActivity::class.java))
                    return
                }
                // The checkbox is passed as 0/1 and the spinner as the code from getAlignValue.
                // Events 7 and 11 are posted only after the size is applied.
                stage?.applySize(isSmartAdaptationChecked(), getAlignValue(), stageWidth, stageHeight)
                EventBus.getInstance().postEvent(Intent(), 7)
                EventBus.getInstance().postEvent(Intent(), 11)
                dismiss()
            }else {
                // Type 2 models are the ones whose preview plays in videoView. The start button
                // leads to photo selection, the edit button to multi-photo editing.
                if(2 == templateModel!!.templateType) {
                    if (v == btnStartDesign) {
                        VideoPhotoSelectionActivity.start(context, templateModel)
                    } else if (v == btnEdit) {
                        VideoMultiPhotoEditActivity.start(context, templateModel)
                    }
                    dismiss()
                }else {
                    // Other types download the template JSON first, with a blocking loading
                    // dialog. The editor is opened with the downloaded file path only if that
                    // succeeds.
                    val templateId = templateModel!!.templateId
                    LoadingDialogHelper.showLoading(context, false)
                    DesignSaveHelper.loadTemplateJson(templateModel!!.jsonUrl, object : ImageCallbackUtil.ImageCallback {
                        override fun onResult(result: Boolean, filePath: String?) {
                            LoadingDialogHelper.dismiss(context)
                            v?.isEnabled = true
                            if(result) {
                                // Only saved works keep their title; every other model opens the
                                // editor with an empty title.
                                val title = if(templateModel is WorksListModel.ListBean) templateModel?.title else ""
                                // Collection items open through startForTemplate and return early,
                                // so they never reach the templateId check below.
                                if(templateModel is TemplateCollectionListResponse.ListBean) {
                                    EditActivity.startForTemplate(requireActivity(), title, filePath, templateModel!!.imgDomain,
                                        0L, templateModel!!.templateId, false, false, true)
                                    this@DesignTemplateDetailFragmentDialog.dismiss()
                                    return
                                }
                                // A templateId of 0 opens the design directly with both flags
                                // false. Any other id first fetches the template detail so its
                                // isBuy and isVip flags can be passed on.
                                if(templateId == 0L) {
                                    EditActivity.startForDesign(requireActivity(), title, filePath, templateModel!!.imgDomain,
                                        templateModel!!.designId, templateModel!!.templateId, false, false)
                                    this@DesignTemplateDetailFragmentDialog.dismiss()
                                }else {
                                    ApiCallHelper.request(Api.getInstance().apiService.getTemplateDetail(templateId),
                                        object : ApiCallHelper.ApiCallback {
                                            // A failed detail fetch closes the dialog without
                                            // opening the editor.
                                            override fun onFailure(call: Call<Any>, throwable: Throwable, tag: Any?) {
                                                this@DesignTemplateDetailFragmentDialog.dismiss()
                                            }

                                            override fun onResponse(call: Call<Any>, response: Response<Any>, t: Any?, tag: Any?) {
                                                // The detail request's parsed body arrives as t, and
                                                // isBuy == 1 and isVip == 1 become the two boolean
                                                // flags.
                                                val templateDetailModel = t as TemplateModel.ListBean
                                                EditActivity.startForDesign(requireActivity(), title, filePath, templateModel!!.imgDomain,
                                                    templateModel!!.designId, templateModel!!.templateId, templateDetailModel.isBuy == 1, templateDetailModel.isVip == 1)
                                                this@DesignTemplateDetailFragmentDialog.dismiss()
                                            }
                                        })
                                }
                            }else {
                                ToastUtils.show("打开失败")
                                LoadingDialogHelper.dismiss(context)
                            }
                        }
                    })
                }
            }
        }else if(v == ivTakeBack) {
            dismiss()
        } else if(v == ivCollect) {
            // Collecting requires login. The current isCollect value decides whether a tap adds or
            // removes the item, and the server response updates the flag later in onResponse.
            if(!UserCache.getInstance().isUserLogin) {
                LoginActivity.start(context)
                return
            }
            if(templateModel!!.isCollect == 1) {
                cancelCollect()
            }else {
                collectTemplate()
            }
        } else if(v == btnPlay || v == videoView || v == ivPreview) {
            // Only type 2 models react to video taps.
            if(templateModel == null || templateModel?.templateType != 2) {
                return
            }
            // The first tap hands the URI to videoView through the application's proxy URL. The
            // progress bar stays visible until onPrepared starts playback.
            if(!videoPrepared) {
                // Saved works play their videoUrl; other models use previewImgUrl as the video
                // address.
                val url = if(templateModel is WorksListModel.ListBean) {
                    (templateModel as WorksListModel.ListBean).videoUrl
                }else {
                    templateModel?.previewImgUrl
                }
                val proxyUrl = DesignApplication.getProxy().getProxyUrl(url)
                videoView.setVideoURI(Uri.parse(proxyUrl))
                progressbar.visibility = View.VISIBLE
                btnPlay.visibility = View.GONE
            }else {
                if(videoView.isPlaying) {
                    pauseVideo()
                }else {
                    playVideo()
                }
            }
        } else if(v == ivMore) {
            // The menu reports delete or rename back through onMenuItemSelected.
            ItemMenuPopupWindow(requireContext()).apply {
                show()
                setOnMenuClickListener(this@DesignTemplateDetailFragmentDialog)
            }
        } else if(v == ivShare) {
            ShareDialog(requireContext()).share(templateModel, activity)
        }
    }

    /**
     * Hides the still preview so the video surface shows. start is skipped if playback is already
     * running.
     */
    private fun playVideo() {
        ivPreview.visibility = View.GONE
        if(!videoView.isPlaying) {
            videoView.start()
            btnPlay.visibility = View.GONE
        }
    }

    /**
     * Returns an empty string for any mediaType other than 2, so callers that use it for type 2
     * templates rely on mediaType also being 2.
     */
    private fun getVideoUrlValue():String {
        return if(templateModel!!.mediaType == 2) {
            if (templateModel is WorksListModel.ListBean) (templateModel as WorksListModel.ListBean).videoUrl else templateModel!!.previewImgUrl
        } else ""
    }

    /**
     * Shows the play button again only when playback was actually paused.
     */
    private fun pauseVideo() {
        if(videoView.isPlaying) {
            videoView.pause()
            btnPlay.visibility = View.VISIBLE
        }
    }

    /**
     * Runs from onViewCreated, onResume and after collect responses. It does nothing in stage mode
     * and closes the dialog if no model was set.
     */
    private fun refreshViewState() {
        if(mode == modeDesign) {
            return
        }
        if (templateModel == null) {
            Log.d("setViewState", "dismiss")
            dismiss()
        } else {
            // The watermark-removal entry shows only for saved works made from a VIP template
            // while the user is not VIP.
            val needRemoveMark = templateModel is WorksListModel.ListBean &&
                TemplateUtil.isVipTemplate(templateModel) && !UserCache.getInstance().isVip
            if (needRemoveMark) {
                ivWaterMarkRemove.visibility = View.VISIBLE
            } else {
                ivWaterMarkRemove.visibility = View.GONE
            }
            if (templateModel is WorksListModel.ListBean) {
                btnStartDesign.text = getString(R.string.go_on_edit)
                tvTitle.text = templateModel!!.title
            }

            // The VIP corner badge is for plain templates only; saved works and collection items
            // never turn it on here.
            if(TemplateUtil.isVipTemplate(templateModel) && templateModel !is WorksListModel.ListBean && templateModel !is TemplateCollectionListResponse.ListBean) {
                ivVipCorner.visibility = View.VISIBLE
            }

            // Posted so the container has been measured. Example: a 900x1200 container and a
            // 300x600 item give scale min(3, 2) = 2, so the preview is 600x1200.
            conImageContainer.post {
                ivCollect?.apply {
                    isSelected = templateModel!!.isCollect == 1
                }
                // 预览图宽高
                val conImgWidth = conImageContainer.width
                val conImgHeight = conImageContainer.height
                val scale = Math.min((conImgWidth * 1F) / templateModel!!.itemViewWidth, (conImgHeight * 1F) / templateModel!!.itemViewHeight)
                val previewWidth = templateModel!!.itemViewWidth * scale
                val previewHeight = templateModel!!.itemViewHeight * scale
                ivPreview.apply {
                    val layoutParams = (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = previewWidth.toInt()
                        height = previewHeight.toInt()
                    }
                    this.layoutParams = layoutParams
                }
                // Posted again so the new layout params are in place before the image is requested
                // at that pixel size.
                ivPreview.post {
                    loadPreviewImage(previewWidth.toInt(), previewHeight.toInt())
                }

                videoView.apply {
                    val layoutParams = (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = previewWidth.toInt()
                        height = previewHeight.toInt()
                    }
                    this.layoutParams = layoutParams
                }
            }

            // Share mode shows the share row and More menu and hides start-design, share icon and
            // bottom bar, whatever the model type.
            if(shareMode) {
                shareLayout.visibility = View.VISIBLE
                frameStartDesign.visibility = View.GONE
                ivShare.visibility = View.GONE
                bottomBar.visibility = View.GONE
                ivMore.visibility = View.VISIBLE
            } else {
                if (templateModel is WorksListModel.ListBean) {
                    // 可以删除
                    shareLayout.visibility = View.GONE
                    ivMore.visibility = View.VISIBLE
                    bottomBar.visibility = View.VISIBLE
                    frameStartDesign.visibility = View.GONE
                    ivShare.visibility = View.GONE
                    // jsonUrl is parsed here as JSON text by Gson, not downloaded. Config types 5
                    // and 2 hide the edit button.
                    if(2 == templateModel!!.templateType && !TextUtils.isEmpty(templateModel!!.jsonUrl)) {
                        val config = Gson().fromJson(templateModel!!.jsonUrl, VideoTemplateConfig::class.java)
                        if(5 == config.type || 2 == config.type) {
                            btnEdit.visibility = View.GONE
                        }
                    }
                } else {
                    // 可以收藏分享
                    shareLayout.visibility = View.GONE
                    bottomBar.visibility = View.GONE
                    frameStartDesign.visibility = View.VISIBLE
                    ivShare.visibility = View.VISIBLE
                }
            }

            // Posted to the video view so the play button and personal-use label appear after the
            // layout pass.
            if(2 == templateModel!!.templateType) {
                videoView.post {
                    btnPlay.visibility = View.VISIBLE
                    tvPersonalUseOnly.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Prefers a cached local file for the preview URL (saved works) or imgUrl (others), and falls
     * back to a remote URL sized to previewWidth x previewHeight.
     */
    private fun loadPreviewImage(previewWidth: Int, previewHeight: Int) {
        val localFilePath = if(templateModel is WorksListModel.ListBean) {
            CacheManager.getInstance().getCachePath((templateModel as WorksListModel.ListBean).previewImgUrl)
        }else {
            CacheManager.getInstance().getCachePath(templateModel!!.imgUrl)
        }

        if(2 == templateModel!!.templateType) {
            // With no cached file, the remote video address is used, and the .gif check decides
            // between loading it as-is or loading a formatted frame URL.
            val localVideoPath = if(localFilePath == null) getVideoUrlValue() else localFilePath
            if(localVideoPath.endsWith(".gif")) {
                Glide.with(ivPreview).load(localVideoPath).into(ivPreview)
                return
            } else {
                val frameUrl = ImageUrlUtil.formatUrl(getVideoUrlValue())
                // The frame is loaded with a bitmap transformation built from b_2(25, 3).
                Glide.with(ivPreview).load(frameUrl).apply(
                    RequestOptions.bitmapTransform(
                        jp.wasabeef.glide.transformations.b_2(25, 3)
                    )
                ).into(ivPreview)
                return
            }
        }

        // A watermark is drawn by CenterCropTransform only for saved works from a VIP template
        // that a non-VIP user has not bought.
        val needWaterMark = templateModel is WorksListModel.ListBean &&
            TemplateUtil.isVipTemplate(templateModel) && !UserCache.getInstance().isVip
            && (templateModel as WorksListModel.ListBean).isBuy == 0
        val transform = CenterCropTransform(needWaterMark)
        if (TextUtils.isEmpty(localFilePath)) {
            val url = if (templateModel is WorksListModel.ListBean) {
                ImageUrlUtil.buildPreviewUrl((templateModel as WorksListModel.ListBean).previewImgUrl, previewWidth, previewHeight)
            } else {
                ImageUrlUtil.buildPreviewUrl(templateModel!!.imgUrl, previewWidth, previewHeight)
            }

            // Returning false from both listener methods lets Glide still deliver the result to
            // ivPreview; onResourceReady only records the bitmap.
            Glide.with(ivPreview).asBitmap().load(url)
                .apply(
                    RequestOptions().transform(transform)
                ).listener(object: RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        previewBitmap = resource
                        return false
                    }
                }).into(ivPreview)
        } else {
            // The cached file is shown first without a transform. Whether it loads or fails, a
            // posted request then fetches the sized remote image with the watermark transform and
            // replaces it.
            Glide.with(ivPreview).asBitmap().load(localFilePath).listener(object: RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    ivPreview.post {
                        val url = ImageUrlUtil.buildPreviewUrl(if (templateModel is WorksListModel.ListBean) (templateModel as WorksListModel.ListBean).previewImgUrl else templateModel!!.imgUrl, previewWidth, previewHeight)
                        Glide.with(ivPreview).load(url).apply(
                            RequestOptions().transform(transform)
                        ).into(ivPreview)
                    }
                    return false
                }

                override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    previewBitmap = resource
                    ivPreview.post {
                        val url = ImageUrlUtil.buildPreviewUrl(if (templateModel is WorksListModel.ListBean) (templateModel as WorksListModel.ListBean).previewImgUrl else templateModel!!.imgUrl, previewWidth, previewHeight)
                        Glide.with(ivPreview).asBitmap().load(url).apply(
                            RequestOptions().transform(transform)
                        ).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                previewBitmap = resource
                                ivPreview.setImageBitmap(previewBitmap)
                            }
                        })
                    }
                    return false
                }
            }).into(ivPreview)
        }
    }

    /**
     * Templates are collected as type 1 by templateId. Saved works use type 2 and their designId
     * instead.
     */
    private fun collectTemplate() {
        if(templateModel != null) {
            var templateId = templateModel!!.templateId
            var type = 1
            if(templateModel is WorksListModel.ListBean) {
                type = 2
                templateId = templateModel!!.designId
            }
            collectCall = Api.getInstance().apiService.collect(type, templateId)
            ApiCallHelper.enqueue(collectCall, this, true)
        }
    }

    /**
     * Same type/id rules as collectTemplate, except that collection items send their own stored
     * type.
     */
    private fun cancelCollect() {
        if(templateModel != null) {
            var templateId = templateModel!!.templateId
            var type = 1
            if(templateModel is WorksListModel.ListBean) {
                type = 2
                templateId = templateModel!!.designId
            }else if(templateModel is TemplateCollectionListResponse.ListBean) {
                type = (templateModel as TemplateCollectionListResponse.ListBean).type
            }
            cancelCollectCall = Api.getInstance().apiService.cancelCollect(type, templateId)
            ApiCallHelper.enqueue(cancelCollectCall, this, true)
        }
    }

    /**
     * Playback end only restores the play button; videoPrepared stays true, so the next tap
     * restarts through playVideo.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        btnPlay.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; onEventReceived needs this to get rename
        // updates.
        EventBus.getInstance().registerEventReceive(this)
    }

    /**
     * Turns the dialog window into a full-width bottom sheet of screenHeight pixels with slide
     * animation. Padding is cleared and a default ColorDrawable (transparent) is set so the layout
     * fills the window.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        screenHeight = (DensityHelper.getScreenHeight(context) * 0.9F).toInt()
        dialog!!.window!!.decorView.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = dialog!!.window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = screenHeight
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.BottomPopupAnim
        dialog!!.window!!.attributes = lp
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable())
        return LayoutInflater.from(context).inflate(R.layout.popup_template_detail_layout, null, false)
    }

    /**
     * Unregisters first, then posts event 6 if needRefresh is still set and event 12 in share
     * mode, and finally notifies the dismiss listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregisterEventReceive(this)
        if(needRefresh) {
            EventBus.getInstance().postEvent(Intent(), 6)
        }
        if(shareMode) {
            EventBus.getInstance().postEvent(Intent(), 12)
        }
        dismissListener?.onDismiss()
    }

    /**
     * Only logs; returning false leaves error handling to the default behaviour.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.d("mediaplayer err:", "$what,$extra")
        return false
    }

    /**
     * Only collect and cancel-collect failures show a toast; a failed delete is silent.
     */
    override fun onFailure(call: Call<Any>, throwable: Throwable, tag: Any?) {
        if(call == collectCall) {
            ToastUtils.show("收藏模板失败:${throwable.message}")
        }
        if(call == cancelCollectCall) {
            ToastUtils.show("取消收藏模板失败:${throwable.message}")
        }
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.d("mediaplayer info:", "$what,$extra")
        return false
    }

    /**
     * Applies the DimAmountDialog style to the dialog.
     */
    override fun getTheme(): Int {
        return R.style.DimAmountDialog
    }

    /**
     * Ignored once the fragment is detached. Otherwise it marks the video ready, starts it at once
     * and hides the loading and personal-use indicators.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        if (isDetached) {
            return
        }
        progressbar.visibility = View.GONE
        btnPlay.visibility = View.VISIBLE
        ivPreview.setOnClickListener(this)
        videoPrepared = true
        playVideo()
        tvPersonalUseOnly.visibility = View.GONE
    }

    /**
     * Each branch compares against the stored Call. Collect changes set isCollect locally, redraw
     * the view and post 15 or 16.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>, t: Any?, tag: Any?) {
        if(call == collectCall) {
            templateModel!!.isCollect = 1
            refreshViewState()
            EventBus.getInstance().postEvent(Intent(), 15)
        }
        if(call == cancelCollectCall) {
            templateModel!!.isCollect = 0
            refreshViewState()
            // Un-collecting from a collection list closes the dialog as well.
            if(templateModel is TemplateCollectionListResponse.ListBean) {
                this.dismiss()
            }
            EventBus.getInstance().postEvent(Intent(), 16)
        }
        // A successful delete of a saved work posts event 8 carrying that work under "works" and
        // closes the dialog.
        if(call == deleteCall) {
            if(templateModel is WorksListModel.ListBean) {
                val intent = Intent().apply {
                    putExtra("works", templateModel)
                }
                EventBus.getInstance().postEvent(intent, 8)
                dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshViewState()
    }

    /**
     * rawY of the last ACTION_DOWN, used to measure a downward swipe.
     */
    private var touchDownY = 0F
    /**
     * Returning true on ACTION_DOWN keeps the gesture coming to this listener. On ACTION_UP, a
     * drop of more than 30 dp (90 px at density 3, for example 400 to 500) dismisses the dialog; a
     * shorter one is treated as a click.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when(event!!.action){
            MotionEvent.ACTION_DOWN -> {
                touchDownY = event.rawY
                return true
            }
            MotionEvent.ACTION_UP -> {
                if(event.rawY - touchDownY > DensityHelper.dp2px(30F)) {
                    this.dismiss()
                    return true
                }
                onClick(v)
            }
        }
        return false
    }

    /**
     * Layout sizing and listeners come first because both branches read conImageContainer. The
     * share list is built in either mode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initLayout()
        if(mode == modeDesign) {
            showStartDesignLayout()
        } else {
            refreshViewState()
        }
        initShareList()
    }

    private fun initLayout() {
        // With screenHeight 1800 and density 3, 155 dp is 465 px and 47 dp is 141 px. That gives
        // 1194 px in stage mode and 1335 px in detail mode, minus the activity bar dimension in
        // share mode.
        contentHeight = if(mode == modeDesign) screenHeight - DensityHelper.dp2px(155F) - DensityHelper.dp2px(47F)
        else (if(shareMode) screenHeight - DensityHelper.dp2px(155F) - resources.getDimensionPixelSize(R.dimen.height_activity_bar)
        else screenHeight - DensityHelper.dp2px(155F))
        conImageContainer.apply {
            val lp = this.layoutParams as LinearLayout.LayoutParams
            lp.height = contentHeight
            this.layoutParams = lp
        }
        ivTakeBack.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivCollect.setOnClickListener(this)
        btnStartDesign.setOnClickListener(this)
        btnPlay.setOnClickListener(this)
        videoView.setOnPreparedListener(this)
        videoView.setOnCompletionListener(this)
        videoView.setOnInfoListener(this)
        videoView.setOnErrorListener(this)
        btnSaveOrShare.setOnClickListener(this)
        videoView.setOnTouchListener(this)
        conImageContainer.setOnTouchListener(this)
        ivPreview.setOnTouchListener(this)
        ivWaterMarkRemove.setOnClickListener(this)
        btnEdit.setOnClickListener(this)
        ivMore.setOnClickListener(this)
        // stage 尺寸调整模式：智能适配和对齐方式
        cbSmartAdaptation.setOnCheckedChangeListener { _, _ ->
            setupAlignSpinner()
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // 刷新预览图
                refreshPreview()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    /**
     * Adds six fixed entries in the order the click handler expects. The list is shown
     * horizontally.
     */
    private fun initShareList() {
        shareAdapter = ShareAdapter()
        shareItems.add(ShareDialog.ShareItem(R.string.save_to_lib, R.mipmap.ic_design_share_save_icon))
        shareItems.add(ShareDialog.ShareItem(R.string.share_to_wechat, R.mipmap.ic_design_share_wx_icon))
        shareItems.add(ShareDialog.ShareItem(R.string.share_to_pengyouquan, R.mipmap.ic_design_share_wxcircle_icon))
        shareItems.add(ShareDialog.ShareItem(R.string.share_to_qq, R.mipmap.ic_design_share_qq_icon))
        shareItems.add(ShareDialog.ShareItem(R.string.share_to_qzone, R.mipmap.ic_design_share_qqzone_icon))
        shareItems.add(ShareDialog.ShareItem(R.string.share, R.mipmap.ic_design_share_all_icon))
        shareAdapter?.setItems(shareItems)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = shareAdapter
        recyclerView.addOnItemTouchListener(OnShareItemClickListener(recyclerView))
    }

    /**
     * Also implements UMShareListener, but all four share callbacks are empty.
     */
    inner class OnShareItemClickListener(view: RecyclerView): OnRecyclerViewItemClickListener(view), UMShareListener {
        override fun onItemClicked(vh: RecyclerView.ViewHolder) {
            // Positions 1 to 4 pass the model to ShareDialog.shareTo with a different SHARE_MEDIA
            // target.
            when(vh.adapterPosition) {
                //保存到相册
                0 -> {
                    saveMedia()
                }
                // 微信好友
                1 -> {
                    ShareDialog.shareTo(requireActivity(),SHARE_MEDIA.WEIXIN, templateModel)
                }
                // 微信朋友圈
                2 -> {
                    ShareDialog.shareTo(requireActivity(),SHARE_MEDIA.WEIXIN_CIRCLE, templateModel)
                }
                // qq好友
                3 -> {
                    ShareDialog.shareTo(requireActivity(),SHARE_MEDIA.QQ, templateModel)
                }
                // qqzone
                4 -> {
                    ShareDialog.shareTo(requireActivity(),SHARE_MEDIA.QZONE, templateModel)
                }
                // 所有应用
                5 -> {
                    // Type 2 media share the video address from getVideoUrlValue; anything else
                    // shares imgUrl as an image.
                    if (templateModel!!.mediaType == 2) {
                        MediaShareHelper.shareVideo(
                            requireActivity(),
                            getVideoUrlValue(),
                            templateModel!!
                        )
                    } else {
                        MediaShareHelper.shareImage(
                            requireActivity(),
                            templateModel!!.imgUrl,
                            templateModel!!
                        )
                    }
                }
            }
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
        }

        override fun onResult(share_media: SHARE_MEDIA) {
        }

        override fun onStart(share_media: SHARE_MEDIA) {
        }
    }

    /**
     * Holds the last bitmap delivered by loadPreviewImage.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Type 1 downloads the full image and watermarks it: by VIP status alone when templateId is 0,
     * otherwise through SaveImageCallback after fetching the template detail. Type 2 saves only
     * saved works' videos; other media types do nothing.
     */
    private fun saveMedia() {
        if (templateModel == null) {
            return
        }
        when (templateModel!!.mediaType) {
            1 -> {
                LoadingDialogHelper.show(context)
                Glide.with(requireContext())
                    .asBitmap()
                    .load(templateModel!!.imgUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            LoadingDialogHelper.dismiss(context)
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val templateId = templateModel!!.templateId
                            LoadingDialogHelper.dismiss(context)
                            // With no template id there is no purchase or VIP-template state to
                            // check, so VIP users get no marker and everyone else gets the small
                            // one.
                            if (templateId == 0L) {
                                if (UserCache.getInstance().isVip) {
                                    WatermarkUtil.addWatermark(
                                        DesignApplication.getAppContext(),
                                        resource,
                                        WatermarkUtil.MarkerType.NONE_MARKER
                                    )
                                } else {
                                    WatermarkUtil.addWatermark(
                                        DesignApplication.getAppContext(),
                                        resource,
                                        WatermarkUtil.MarkerType.SMALL_MARKER
                                    )
                                }
                                ToastUtils.show("图片保存成功，请到相册查看")
                            } else {
                                ApiCallHelper
                                    .enqueue(Api.getInstance().apiService.getTemplateDetail(templateModel!!.templateId),
                                        SaveImageCallback(resource), true)
                            }
                        }
                    })
            }
            2 -> {
                if (templateModel is WorksListModel.ListBean) {
                    val videoWorks = templateModel as WorksListModel.ListBean
                    MediaShareHelper.saveVideo(requireActivity(), videoWorks.videoUrl, templateModel!!)
                }
            }
        }
    }

    /**
     * scaleX and scaleY compare the canvas to the target size. Example: canvas 1000x1000 and stage
     * 500x1000 give 2 > 1, so isLandscape is true. Unchecked, the xor is true and the options are
     * left/center/right; checked, they are top/center/bottom.
     */
    private fun setupAlignSpinner() {
        val scaleX = stage!!.canvasWidth * 1F / stageWidth
        val scaleY = stage!!.canvasHeight * 1F / stageHeight
        val isLandscape = scaleX > scaleY
        val alignOptions = if (cbSmartAdaptation.isChecked xor isLandscape) arrayOf("居左", "居中", "居右") else arrayOf("居上", "居中", "居下")
        spinner.adapter = ArrayAdapter(requireContext(), R.layout.item_spinner_text, alignOptions)
        // Position 1 is always the centre option, which getAlignValue maps to 100.
        spinner.setSelection(1)
    }

    /**
     * Converts the checkbox to the 0/1 argument that applySize and renderPreview take.
     */
    private fun isSmartAdaptationChecked() = if (cbSmartAdaptation.isChecked) 1 else 0

    /**
     * Position 0 maps to 101 and position 2 to 102. Position 1 and anything else, including no
     * selection, map to 100.
     */
    private fun getAlignValue(): Int {
        return when (spinner.selectedItemPosition) {
            0 -> 101
            2 -> 102
            else -> 100
        }
    }

    /**
     * Watermark priority: a VIP user gets none, a bought template gets none, a VIP template gets
     * the big marker, and everything else gets the small one. A failed detail request saves
     * nothing and shows a failure message.
     */
    class SaveImageCallback(private val image: Bitmap) : ApiCallHelper.ApiCallback {
        override fun onFailure(call: Call<Any>, throwable: Throwable, tag: Any?) {
            ToastUtils.show("图片保存失败")
        }

        /**
         * Reached only from saveMedia for a non-zero templateId. t is the parsed detail, and the
         * rules in the class comment run on it in order.
         */
        override fun onResponse(call: Call<Any>, response: Response<Any>, t: Any?, tag: Any?) {
            val templateDetailModel = t as TemplateModel.ListBean
            if (UserCache.getInstance().isVip) {
                WatermarkUtil.addWatermark(
                    DesignApplication.getAppContext(),
                    image,
                    WatermarkUtil.MarkerType.NONE_MARKER
                )
            } else {
                if (templateDetailModel.isBuy == 1) {
                    WatermarkUtil.addWatermark(
                        DesignApplication.getAppContext(),
                        image,
                        WatermarkUtil.MarkerType.NONE_MARKER
                    )
                } else if (templateDetailModel.isVip == 1) {
                    WatermarkUtil.addWatermark(
                        DesignApplication.getAppContext(),
                        image,
                        WatermarkUtil.MarkerType.BIG_MARKER
                    )
                } else {
                    WatermarkUtil.addWatermark(
                        DesignApplication.getAppContext(),
                        image,
                        WatermarkUtil.MarkerType.SMALL_MARKER
                    )
                }
            }
            ToastUtils.show("图片保存成功，请到相册查看")
        }

    }

    /**
     * Hides all detail controls, then shows a loading dialog on the next frame. After 500 ms it
     * builds the spinner and renders the first preview with the centred option.
     */
    private fun showStartDesignLayout() {
        ivCollect.visibility = View.GONE
        conAdjustSizeBar.visibility = View.VISIBLE
        btnStartDesign.text = getString(R.string.start_design)
        ivConvertVipIcon.visibility = View.VISIBLE
        shareLayout.visibility = View.GONE
        ivMore.visibility = View.GONE
        bottomBar.visibility = View.GONE
        frameStartDesign.visibility = View.VISIBLE
        ivWaterMarkRemove.visibility = View.GONE
        ivShare.visibility = View.GONE
        videoView.visibility = View.GONE

        ivPreview.post {
            LoadingDialogHelper.show(requireContext())
        }
        frameStartDesign.postDelayed({
            setupAlignSpinner()
            val start = System.currentTimeMillis()
            val bitmap = stage?.renderPreview(isSmartAdaptationChecked(), getAlignValue(), stageWidth, stageHeight)
            Log.d("时间", "${System.currentTimeMillis() - start}")
            LoadingDialogHelper.dismiss(requireContext())
            if (bitmap == null) {
                ToastUtils.show("获取预览图失败")
                return@postDelayed
            }
            // Cache key is the 0/1 flag followed by the align code, parsed as an Int. For example
            // 1 and 101 give 1101, while 0 and 100 give "0100", which is 100. The six possible
            // keys stay distinct.
            val index = "${isSmartAdaptationChecked()}${getAlignValue()}"
            previewCache[index.toInt()] = bitmap
            val conImgWidth = conImageContainer.width
            val conImgHeight = conImageContainer.height
            // Fits the rendered bitmap inside the container without distortion, just as
            // refreshViewState does for templates.
            val scale = Math.min((conImgWidth * 1F) / bitmap.width, (conImgHeight * 1F) / bitmap.height)
            val previewWidth = bitmap.width * scale
            val previewHeight = bitmap.height * scale
            ivPreview.apply {
                val layoutParams = (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = previewWidth.toInt()
                    height = previewHeight.toInt()
                }
                this.layoutParams = layoutParams
            }
            ivPreview.setImageBitmap(bitmap)
        }, 500)
    }

    /**
     * Rendered previews kept for the dialog's lifetime, keyed as described in
     * showStartDesignLayout, so switching back to a seen combination skips renderPreview.
     */
    private val previewCache = HashMap<Int, Bitmap>()

    /**
     * 刷新预览图
     */
    private fun refreshPreview() {
        // Looks up the cache first and renders only on a miss. A null render shows a toast and
        // leaves the current preview in place.
        val alignType = getAlignValue()
        val isAdapt = isSmartAdaptationChecked()
        val index = "$isAdapt$alignType"
        var bitmap = previewCache[index.toInt()]
        if (bitmap == null) {
            bitmap = stage?.renderPreview(isAdapt, alignType, stageWidth, stageHeight)
        }
        if (bitmap == null) {
            ToastUtils.show("获取预览图失败")
            return
        }
        previewCache[index.toInt()] = bitmap
        val conImgWidth = conImageContainer.width
        val conImgHeight = conImageContainer.height
        val scale = Math.min((conImgWidth * 1F) / bitmap.width, (conImgHeight * 1F) / bitmap.height)
        val previewWidth = bitmap.width * scale
        val previewHeight = bitmap.height * scale
        ivPreview.apply {
            (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = previewWidth.toInt()
                height = previewHeight.toInt()
            }.also { this.layoutParams = it }
        }
        ivPreview.setImageBitmap(bitmap)
    }

    /**
     * Delete goes through a confirmation dialog. Rename launches DesignsRenameActivity with this
     * fragment as the result target.
     */
    override fun onMenuItemSelected(id: Int) {
        if(id == ItemMenuPopupWindow.MenuIds.getDeleteId()) {
            showDeleteConfirm()
        }
        if(id == ItemMenuPopupWindow.MenuIds.getRenameId()) {
            DesignsRenameActivity.launch(this, TemplateFragment.RENAME_REQUEST_CODE, templateModel!!)
        }
    }

    /**
     * Confirm acts only for failed local saves and saved works; any other model type is ignored.
     */
    private fun showDeleteConfirm() {
        BaseTipDialog(requireActivity()).apply {
            setButtonText(getString(R.string.confirm_delete_design), getString(R.string.cancel), getString(R.string.confirm))
            setOnButtonClickListener(object : BaseTipDialog.TipDialogButtonListener {
                override fun onConfirm() {
                    if(templateModel is DesignSaveFailedModel) {
                        deleteFailedDesign(templateModel as DesignSaveFailedModel)
                    }else if(templateModel is WorksListModel.ListBean) {
                        deleteWork(templateModel as WorksListModel.ListBean)
                    }
                }
                override fun onCancel() {
                }
            })
        }.show()
    }


    /**
     * Removes only the local failed-save record, with no network call, and posts event 8 at once
     * with the model under "works".
     */
    private fun deleteFailedDesign(model: DesignSaveFailedModel) {
        DesignSaveHelper.removeFailedRecord(UserCache.getInstance().getUserId(), model.designId)
        dismiss()
        val intent = Intent().apply {
            putExtra("works", model)
        }
        EventBus.getInstance().postEvent(intent, 8)
    }

    /**
     * The outcome arrives in onResponse's deleteCall branch.
     */
    private fun deleteWork(bean: WorksListModel.ListBean) {
        deleteCall = Api.getInstance().apiService.deleteWork(bean.designId)
        ApiCallHelper.enqueue(deleteCall, this, true)
    }

    /**
     * Event 9 carries a renamed model under "model". The title is updated only when its designId
     * matches the displayed one.
     */
    override fun onEventReceived(what: Int, intent: Intent?) {
        if(what == 9 && intent != null) {
            val model = intent.getSerializableExtra("model") as ITemplateModel
            val designId = templateModel!!.designId
            if(designId == model.designId) {
                tvTitle.text = model.title
                templateModel!!.title = model.title
            }
        }
    }

    companion object {
        /**
         * Static reference to the most recently shown instance.
         */
        private var sInstance: DesignTemplateDetailFragmentDialog? = null

        /**
         * Dismisses the previous instance only if it is still visible, then always creates and
         * shows a fresh dialog.
         */
        fun show(manager: FragmentManager, templateModel: ITemplateModel?, shareMode: Boolean) {
            if (sInstance != null && sInstance!!.isVisible) {
                sInstance!!.dismiss()
                sInstance = null
            }
            sInstance = DesignTemplateDetailFragmentDialog()
            sInstance!!.showWithModel(manager, templateModel, shareMode)
        }
    }

    /**
     * The dialog's own UMShareListener callbacks are all empty.
     */
    override fun onCancel(p0: SHARE_MEDIA?) {

    }

    override fun onStart(p0: SHARE_MEDIA?) {
    }

    override fun onResult(p0: SHARE_MEDIA?) {
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
    }
}
