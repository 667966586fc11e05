/*
 * Hosts the poster app's main screen and routes the user from it to the editor. On first layout it
 * checks incoming bkdesign links, and otherwise an app update and unfinished edits. It also
 * refreshes the invite status and schedules a VIP promotion check. onResume opens a template
 * pushed to DesignsManager, and onNewIntent re-runs link handling for a running instance. Back
 * presses either show an exit ad or require a second press within two seconds. The
 * CompositeSubscription holds the update request so that onDestroy can cancel it.
 */
package com.elrebex.base.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity

import androidx.drawerlayout.widget.DrawerLayout

import com.elrebex.base.AdCallback
import com.elrebex.base.BaseApplication
import com.elrebex.base.DesignCallback
import com.elrebex.base.R
import com.elrebex.base.ReceiverAction
import com.elrebex.base.api.Api
import com.elrebex.base.api.ApiListener
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.fragment.HomeFragmentForPoster
import com.elrebex.base.manager.AppConfigManager
import com.elrebex.base.manager.DesignsManager
import com.elrebex.base.manager.EditManager
import com.elrebex.base.manager.VipPromotionManager
import com.elrebex.base.model.DesignCollectContent
import com.elrebex.base.model.DesignTemplateContent
import com.elrebex.base.model.DesignWorksContent
import com.elrebex.base.model.EditContent
import com.elrebex.base.response.AppUpdateModel
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.BaseResponseAppUpdate
import com.elrebex.base.response.InviteStatusResponse
import com.elrebex.base.ui.dialog.AppUpdateDialog
import com.elrebex.base.ui.dialog.BaseTipDialog
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.PhoneUtil
import com.elrebex.base.util.PreferenceUtil
import com.elrebex.base.util.ProgressUtils
import com.elrebex.base.util.ToastUtil
import com.google.gson.Gson
import com.google.gson.JsonParser

import retrofit2.Call
import rx.Subscriber
import rx.subscriptions.CompositeSubscription

class MainActivityForPoster : BaseFragmentActivity() {
    /**
     * Null until the first back press. After that it holds the time of the press that started the
     * current two-second exit window.
     */
    private var lastBackPressTime: Long? = null
    /**
     * Holds only the app-update request from checkAppVersion. onDestroy unsubscribes it so a late
     * response cannot show a dialog on a dead activity.
     */
    private val updateSubscription = CompositeSubscription()

    /**
     * The drawer is attached at the left edge, so it must be opened and closed with Gravity.LEFT.
     */
    fun openDrawerLayout() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)

        drawerLayout.openDrawer(Gravity.LEFT)
    }

    fun closeDrawerLayout() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)

        drawerLayout.closeDrawer(Gravity.LEFT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_for_poster)


        // Sets a flag that this class declares and reads nowhere else.
        isCheckInviteCode = true

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        // Posting to the drawer view defers these checks until the view is attached, so any
        // dialogs they open have a window to show in.
        drawerLayout.post {
            // When the activity was opened by a bkdesign link, the update check and
            // unfinished-edit prompt are skipped so they do not compete with the editor the link
            // opens.
            val intent = intent
            //如果没有隐式启动APP
            if (!checkScheme(intent)) {
                //检查App更新
                checkAppVersion()
                //检查是否有未完成的编辑任务
                checkUnfinishedEdit()
            }

            //检查用户的邀请状态
            updateInviteStatus()

            //检查是否要显示促销弹框
            Handler().postDelayed({ VipPromotionManager.getInstance().checkAndStartVipActivity(this@MainActivityForPoster) }, 1000)
        }

        //延迟初始化
        BaseApplication.getDefaultApplication().laterInitialize()

        //刷新本地的编辑列表
        EditManager.getInstance().refreshEditContentListInDB(null)

        //关闭SPLASH的引导
        PreferenceUtil.putBoolean("PREF_NEED_SPLASH_GUIDE", false)

        //预加载退出广告
        BaseApplication.getDefaultApplication().preloadExitAd(this)
    }

    /**
     * Returning true lets the base activity tint the status bar, using the color from
     * getStateBarColor.
     */
    override fun isHandleStateBar(): Boolean {
        return true
    }

    override fun getStateBarColor(): Int {
        return resources.getColor(R.color.state_bar_blue_color)
    }

    /**
     * A running instance that receives a new link handles it here. The startup checks in onCreate
     * are not repeated.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            checkScheme(intent)
        }
    }

    override fun onDestroy() {
        // Cancels the update request before the base class tears down.
        updateSubscription.unsubscribe()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A positive ID means a template was pushed to DesignsManager and not yet opened.
        val pushedTemplateID = DesignsManager.getInstance().pushedTemplateID
        if (pushedTemplateID > 0) {
            // The result is only acted on when the call succeeds with a non-null template. Null
            // responses and errors fall through to the ApiListener defaults.
            Api.getInstance().getTemplateDetailV2(pushedTemplateID).subscribe(object : ApiListener<BaseResponse<DesignTemplateContent?>?>() {
                override fun onCompleted() {
                    super.onCompleted()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onResponse(baseResponse: BaseResponse<DesignTemplateContent?>?) {
                    if (baseResponse == null) {
                        return
                    }

                    if (baseResponse.isSucceed && baseResponse.result != null) {
                        // Type 1 marks a new template.
                        val isNewTemplate = 1 == baseResponse.result!!.type
                        EditManager.getInstance().showDesignPreviewDialogForEdit(supportFragmentManager,
                                baseResponse.result, 0, 0, true, isNewTemplate, null)
                    }
                }
            })
            // The ID is cleared right after subscribing, not when the reply arrives, so a later
            // resume does not fetch the same template again.
            DesignsManager.getInstance().setPushedTemplateID(-1)
        }
    }

    /**
     * 返回按钮双击退出逻辑
     */
    override fun onBackPressed() {
        // The exit-ad path replaces the double-press logic entirely. The activity only finishes
        // when the ad reports onExitApp, which then calls the base back handling.
        if (!BaseApplication.getDefaultApplication().isOverseasVersion) { // 国外版本不展示强制广告
            val enableExitAd = AppConfigManager.getInstance().enableGDTExitAd()
            if (enableExitAd && !UserCache.getInstance().isVip) {
                BaseApplication.getDefaultApplication().showExitAd(this@MainActivityForPoster, object : AdCallback.OnExitAdCallback {
                    override fun onExitApp() {
                        super@MainActivityForPoster.onBackPressed()
                    }
                })
                // The base-class invite code is cleared as soon as the ad is requested, before the
                // user has actually left.
                copyInviteCode = ""
                return
            }
        }

        // The first press only starts the window and shows a hint toast.
        if (lastBackPressTime == null) {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtil.showShort(R.string.press_again_exit)
            return
        }
        // Example: presses at 0 ms and 1500 ms exit the activity. A second press at 2500 ms
        // instead restarts the window, so a third press by 4500 ms is needed.
        if (System.currentTimeMillis() - lastBackPressTime!! > 2000) {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtil.showShort(R.string.press_again_exit)
            return
        }
        super.onBackPressed()
        copyInviteCode = ""
    }

    public override fun onActivityEventReceive(eventCode: Int, data: Intent) {
        super.onActivityEventReceive(eventCode, data)
        // After a login the invite status is fetched again, because updateInviteStatus skips the
        // request while logged out.
        if (eventCode == ReceiverAction.ACTION_USER_LOGIN) {
            updateInviteStatus()
        } else if (ReceiverAction.ACTION_START_VIP_DISCOUNT_ACTIVITY == eventCode || ReceiverAction.ACTION_USER_INFO_CHANGED == eventCode) {
            // The fragment hosted in nav_home is cast to HomeFragmentForPoster so it can reload
            // its VIP discount info.
            val fragment = supportFragmentManager.findFragmentById(R.id.nav_home)
            if (fragment != null) {
                (fragment as HomeFragmentForPoster).requestAndSetVipDiscountInfo()
            }
        }
    }

    /**
     * 检查App版本更新
     */
    private fun checkAppVersion() {
        val intent = intent
        // A missing extra, or a null intent, sends 0 as the update flag.
        val appUpdate = intent?.getIntExtra("EXTRA_APP_UPDATE", 0) ?: 0
        val subscription = updateSubscription
        // The request carries the package name, channel and installed version code. Errors and
        // completion are ignored, so a failed check shows nothing.
        subscription.add(Api.getInstance().AppUpdate(packageName, BaseApplication.getDefaultApplication().channelName, PhoneUtil.getAppVersionCode(), appUpdate)
                .subscribe(object : Subscriber<BaseResponseAppUpdate<AppUpdateModel?>>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {}

                    override fun onNext(baseResponse: BaseResponseAppUpdate<AppUpdateModel?>) {
                        // The reply can arrive after the user has started leaving, so no dialog is
                        // shown on a finishing activity.
                        if (isFinishing) {
                            return
                        }
                        val appUpdateModel: AppUpdateModel? = baseResponse.data
                        AppUpdateDialog(this@MainActivityForPoster, appUpdateModel!!, true).show()
                    }
                }))
    }

    /**
     * 检查是否有未完成的编辑任务
     */
    private fun checkUnfinishedEdit() {
        // Reads saved edit records for the current user from the local database. Only the first
        // entry of a non-empty list is offered for recovery.
        EditManager.getInstance().getEditContentListFromDB(UserCache.getInstance().userId, 1,
                object : DesignCallback.OnComplete1<MutableList<EditContent?>?> {
                    override fun onComplete(editContentList: MutableList<EditContent?>?) {
                        if (editContentList != null && editContentList.size > 0) {
                            val editContent = editContentList[0]
                            val dialog = BaseTipDialog(this@MainActivityForPoster)
                            dialog.setText(R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit)
                            dialog.setOnButtonClickListener(object : BaseTipDialog.OnButtonClickListener {
                                // Declining calls updateState(2, true) on that first record.
                                override fun onLeftButtonClick() {
                                    dialog.dismiss()
                                    editContent!!.updateState(2, true)
                                }

                                override fun onRightButtonClick() {
                                    dialog.dismiss()
                                    // Continuing turns the record into a works content marked as
                                    // local and opens the editor with it.
                                    val worksContent = editContent!!.toWorksContent()
                                    worksContent.setLocal(true)
                                    EditManager.getInstance().startEditActivity(this@MainActivityForPoster, 0, worksContent, false, null)
                                }
                            })
                            dialog.show()
                        }
                    }
                })
    }

    /**
     * 检查用户邀请状态
     */
    private fun updateInviteStatus() {
        //用户未登录，不需要更新邀请码的状态
        if (!UserCache.getInstance().isUserLogin) {
            return
        }
        // The response is stored without further processing. Failures are ignored, so the
        // previously stored value stays in place.
        val call = Api.getInstance().apiService.inviteStatus
        RequestHelper.request(call, object : RequestHelper.Callback {
            override fun onResponse(call: Call<*>?, response: retrofit2.Response<*>?, data: Any, tag: Any?) {
                val inviteStatusResponse: InviteStatusResponse = data as InviteStatusResponse
                //保存服务端返回的用户邀请状态
                PreferenceUtil.putInt("PREF_KEY_IS_RECEIVE_VIP", inviteStatusResponse.inviteStatus)
            }

            override fun onFailure(call: Call<*>?, t: Throwable, tag: Any?) {}
        })
    }

    /**
     * Returns false when there is no intent, no data URI, or the scheme is not bkdesign. Any
     * bkdesign URI returns true, even when its type matches neither branch and nothing is opened.
     */
    private fun checkScheme(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        val data = intent.data
        if (data == null) {
            return false
        }
        val scheme = data.scheme
        if (!TextUtils.equals(scheme, "bkdesign")) {
            return false
        }
        //构建URI链接，根据接口类型以及参数进行请求详细信息
        var reqUrl: String? = data.toString()
        reqUrl = reqUrl!!.replaceFirst("//", "//app.example?")
        val reqUri = Uri.parse(reqUrl)
        val type = reqUri.getQueryParameter("type")
        //当前是模板请求，使用Query 的模板请求接口v2
        if (TextUtils.equals(type, "template")) {
            var templateID: Long = -1
            // A missing or non-numeric id makes the conversion throw. The catch turns that into
            // -1, so no request is made and no loading dialog appears.
            try {
                val templateIDStr = reqUri.getQueryParameter("id")
                templateID = templateIDStr.toLong()
            } catch (e: Exception) {
                templateID = -1
            }
            if (templateID != -1L) {
                // The loading dialog stays up until the editor reports its result or the request
                // fails or fails validation.
                ProgressUtils.showLoadingDialog(this, "", 0)
                Api.getInstance().getTemplateDetailV2(templateID)
                        .subscribe(object : ApiListener<BaseResponse<DesignTemplateContent?>?>() {
                            override fun onCompleted() {
                                super.onCompleted()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                ProgressUtils.dismissLoadingDialog()
                                ToastUtil.showShort(R.string.unknown_error)
                            }

                            override fun onResponse(baseResponse: BaseResponse<DesignTemplateContent?>?) {
                                if (null == baseResponse) {
                                    return
                                }
                                if (!baseResponse.isSucceed || baseResponse.result == null) {
                                    ProgressUtils.dismissLoadingDialog()
                                    ToastUtil.showShort(baseResponse.msg)
                                    return
                                }
                                // The editor reports success asynchronously. A false result shows
                                // an open-failed toast after the dialog is dismissed.
                                EditManager.getInstance().startEditActivity(this@MainActivityForPoster, 0, baseResponse.result,
                                        true, object : DesignCallback.OnComplete1<Boolean?> {
                                    override fun onComplete(isSucceed: Boolean?) {
                                        ProgressUtils.dismissLoadingDialog()
                                        if (!isSucceed!!) {
                                            ToastUtil.showShort(R.string.open_failed)
                                        }
                                    }
                                })
                            }
                        })
            }
        } else if (TextUtils.equals(type, "works")) {
            var worksID: Long = -1
            try {
                val worksIDStr = reqUri.getQueryParameter("id")
                worksID = worksIDStr.toLong()
            } catch (e: Exception) {
                worksID = -1
            }
            if (worksID != -1L) {
                ProgressUtils.showLoadingDialog(this, "", 0)
                Api.getInstance().getWorksDetailV2(worksID)
                        .subscribe(object : ApiListener<BaseResponse<DesignWorksContent?>?>() {
                            override fun onCompleted() {
                                super.onCompleted()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                ProgressUtils.dismissLoadingDialog()
                                ToastUtil.showShort(R.string.unknown_error)
                            }

                            override fun onResponse(baseResponse: BaseResponse<DesignWorksContent?>?) {
                                if (null == baseResponse) {
                                    return
                                }
                                if (baseResponse.isSucceed && baseResponse.result != null) {
                                    // The works result is serialized to JSON and parsed back into
                                    // a JsonObject so it can be stored as the detail of a
                                    // collect-style content.
                                    val gson = Gson()
                                    val detail = gson.toJson(baseResponse.result)
                                    val designContent = DesignCollectContent()
                                    // The content is given collectId -1 and type 2 before the
                                    // detail is converted back into a design content.
                                    designContent.collectId = -1
                                    designContent.type = 2
                                    designContent.detail = JsonParser().parse(detail).asJsonObject
                                    val pickContent = designContent.detailToDesignContent()
                                    // typeId is taken from the concreteID of the content that
                                    // detailToDesignContent builds from that detail.
                                    designContent.typeId = pickContent.concreteID

                                    EditManager.getInstance().startEditActivity(this@MainActivityForPoster, 0,
                                            designContent, true, object : DesignCallback.OnComplete1<Boolean?> {
                                        override fun onComplete(isSucceed: Boolean?) {
                                            ProgressUtils.dismissLoadingDialog()
                                            if (!isSucceed!!) {
                                                ToastUtil.showShort(R.string.open_failed)
                                            }
                                        }
                                    })
                                } else {
                                    ProgressUtils.dismissLoadingDialog()
                                    ToastUtil.showShort(baseResponse.msg)
                                }
                            }
                        })
            }
        }
        return true
    }

    companion object {
        @JvmStatic
        fun launchActivity(context: Context) {
            // Starts the activity with a plain explicit intent and no extra flags.
            val intent = Intent(context, MainActivityForPoster::class.java)
            context.startActivity(intent)
        }
    }
}
