/*
 * Runs the settings screen: it shows or hides rows by build type, sends every row tap through one
 * click handler, and fills rows with current values such as cache size, app version and chosen
 * language. onCreate inflates the layout, wires the listeners in initView and fills the rows in
 * setViewState. onResume then refreshes the parts that depend on login state each time the screen
 * comes back. Language and server choices go through option popups whose callbacks write
 * preferences; the language callback also restarts the main activity. Cache size is computed off
 * the main thread with RxJava and posted back to its row, and logout asks the server first, then
 * clears local state however the request ends.
 */
package com.elrebex.base.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.elrebex.base.BaseApplication
import com.elrebex.base.Const
import com.elrebex.base.R
import com.elrebex.base.api.Api
import com.elrebex.base.api.ApiListener
import com.elrebex.base.manager.DataCleanManager
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.ui.popupWindow.OptionPopWindow
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.LanguageUtils
import com.elrebex.base.util.LoginUtil
import com.elrebex.base.util.PhoneUtil
import com.elrebex.base.util.PreferenceUtil
import com.elrebex.base.util.ProgressUtils
import com.elrebex.base.util.StartUtil
import com.elrebex.base.util.ToastUtil
import com.elrebex.base.util.UrlUtil
import java.io.File
import kotlinx.android.synthetic.main.activity_settings.*
import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Serves as the single click listener for all rows; initView registers it on each row, and onClick
 * tells the rows apart by comparing the tapped view with each row.
 */
class SettingsActivity : BaseFragmentActivity(), View.OnClickListener {
    /**
     * Overseas builds show the language row and hide the invite-code and filing rows. Other builds
     * show invite code, hide language, and show the filing row only when the channel name starts
     * with the prefix tested below. Listeners are set on every row whatever its visibility, so a
     * hidden row simply never receives a tap.
     */
    private fun initView() {
        if (BaseApplication.getDefaultApplication().isOverseasVersion) {
            itemInviteCode.visibility = View.GONE
            item_multi_language.visibility = View.VISIBLE
            item_filing.visibility = View.GONE
        } else {
            itemInviteCode.visibility = View.VISIBLE
            item_multi_language.visibility = View.GONE
            val channelName = BaseApplication.getDefaultApplication().channelName
            if (channelName.startsWith("oppo")) {
                item_filing.visibility = View.VISIBLE
            } else {
                item_filing.visibility = View.GONE
            }
        }
        itemInviteCode.setOnClickListener(this)
        itemAccountManage.setOnClickListener(this)
        item_clear_cache.setOnClickListener(this)
        item_multi_language.setOnClickListener(this)
        item_encourage.setOnClickListener(this)
        item_question.setOnClickListener(this)
        item_feedback.setOnClickListener(this)
        item_switch_server.setOnClickListener(this)
        tvLogout.setOnClickListener(this)
        item_about.setOnClickListener(this)
        llayout_recommend.setOnClickListener(this)
        item_filing.setOnClickListener(this)

        // Replaces the feedback row's label from code on every creation, so any text given to this
        // row in the layout is overwritten.
        item_feedback.setName("常见问题&&反馈问题")
    }

    /**
     * Overrides the base activity's status-bar hooks: styling is switched on and the colour is
     * white.
     */
    override fun isHandleStateBar(): Boolean {
        return true
    }

    override fun getStateBarColor(): Int {
        return Color.WHITE
    }

    /**
     * Shared end of every logout path: it clears the session through LoginUtil, closes the loading
     * dialog opened in onClick and finishes the screen. It is called from both the success and the
     * error callback, so the user is logged out locally even when the server call fails.
     */
    private fun logout() {
        LoginUtil.logout(this)
        ProgressUtils.dismissLoadingDialog()
        finish()
    }

    /**
     * Each branch compares v with one row. The branches are separate ifs rather than else-ifs, but
     * since every row is a distinct view, at most one matches per tap.
     */
    override fun onClick(v: View?) {
        if (itemInviteCode == v) { //邀请码
            startActivity(Intent(this, InviteCodeActivity::class.java))
        }
        if (v == item_switch_server) { //切换接口
            switchUrl()
        }
        if (v == item_question) { //常见问题
            WebViewActivity.launchActivity(
                this,
                getString(R.string.common_question),
                UrlUtil.getQuestionUrl()
            )
        }
        if (v == item_encourage) { //鼓励一下
            StartUtil.gotoMarket(this)
        }
        if (v == item_multi_language) { //多语言
            switchLanguage()
        }
        if (v == itemAccountManage) {
            onAccountManageClick()
        }
        // Reading item_clear_cache.desc after cleanCache still gives the old size, because the row
        // text is refreshed only by setCacheSize afterwards, and asynchronously. So the toast
        // reports the size text the row showed before cleaning, that is, the amount just freed.
        if (v == item_clear_cache) {
            DataCleanManager.cleanCache(this)
            var string =
                String.format(getString(R.string.clear_cache_tips), item_clear_cache.desc)
            ToastUtil.showShort(string)
            setCacheSize()
        }
        if (v == item_feedback) { //反馈问题
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        if (v == tvLogout) {
            // The dialog stays up until logout() dismisses it. When no user is logged in, the
            // local path runs at once without a server call.
            ProgressUtils.showLoadingDialog(this, getString(R.string.exiting_login), 0)
            if (UserCache.getInstance().isUserLogin) {
                Api.getInstance().logout()
                    .subscribe(object : ApiListener<BaseResponse<*>>() {

                        // Only defers to ApiListener; closing the screen happens in onResponse or
                        // onError.
                        override fun onCompleted() {
                            super.onCompleted()
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            logout()
                        }

                        // Any response, whatever it contains, is treated as success and leads to
                        // the local logout.
                        override fun onResponse(response: BaseResponse<*>?) {
                            logout()
                        }
                    })
            } else {
                logout()
            }
        }
        // Flips the toggle and stores the new state under a per-user key. onResume reads the same
        // key back with a default of true, so the toggle survives leaving and reopening the
        // screen.
        if (v == llayout_recommend) {
            imgv_recommend.isSelected = !imgv_recommend.isSelected
            PreferenceUtil.putBooleanByUser(
                "PREF_PERSONALIZED_RECOMMEND_OPEN",
                imgv_recommend.isSelected
            );
        }
        if (v == item_about) { //关于
            StartUtil.startAboutActivity(this)
        }
        if (v == item_filing) {
            FilingInfoActivity.launchActivity(this)
        }
    }

    /**
     * Logged-in users go to account management; anyone else is sent to the login screen instead.
     */
    private fun onAccountManageClick() {
        if (UserCache.getInstance().isUserLogin) {
            StartUtil.startAccountManagerActivity(this)
        } else {
            StartUtil.startLoginActivity(this)
        }
    }

    /**
     * Sums two directory sizes on an IO thread, the app cache dir and the temp directory at
     * Const.EDIT_DATA_TEMP_FILE_PATH, formats the total and sets it on the cache row on the main
     * thread. If cacheDir does not exist, nothing is emitted and the row keeps its old text.
     * Errors end in the empty onError and leave the row unchanged. At most one value is ever
     * emitted, so BackpressureMode.NONE does not come into play.
     */
    private fun setCacheSize() {
        Observable.create<String>({ emitter ->
            if (cacheDir.exists()) {
                var cacheSize =
                    DataCleanManager.getCacheSize(cacheDir) + DataCleanManager.getCacheSize(
                        File(Const.EDIT_DATA_TEMP_FILE_PATH)
                    )
                emitter.onNext(DataCleanManager.getFormatSize(cacheSize))
            }
            emitter.onCompleted()
        }, Emitter.BackpressureMode.NONE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<String>() {
                override fun onNext(cacheSize: String?) {
                    item_clear_cache.setDesc(cacheSize)
                }

                override fun onCompleted() {
                }

                override fun onError(throwable: Throwable) {
                }
            })
    }

    /**
     * Only the stored codes "en" and "zh-CN" map to their own labels. Any other stored value, for
     * example "fr", leaves the follow-system label on the row.
     */
    private fun setLanguage() {
        var appLanguage = LanguageUtils.getAppLanguage()
        var desc = getString(R.string.follow_system)

        if (TextUtils.equals(appLanguage, "en")) {
            desc = getString(R.string.english)
        } else if (TextUtils.equals(appLanguage, "zh-CN")) {
            desc = getString(R.string.familiar)
        }
        item_multi_language.setDesc(desc)
    }

    /**
     * Fills the rows that depend on session and device state once, at creation; the logout
     * button's visibility is set again by onResume.
     */
    private fun setViewState() {
        if (UserCache.getInstance().isUserLogin) {
            tvLogout.visibility = View.VISIBLE
        } else {
            tvLogout.visibility = View.GONE
        }

        var versionName = PhoneUtil.getAppVersionName()
        item_about.setDesc(versionName)

        setCacheSize()
        setLanguage()
        // Hides the server row and presets its description to the same base URL that switchUrl
        // writes for index 0.
        item_switch_server.visibility = View.GONE
        item_switch_server.setDesc("https://api.app.example/api/")
    }

    /**
     * Item positions are the indices the listener checks, so adding, removing or reordering an
     * addItems call shifts every later choice. Index 3 stores "en", index 4 "ja", and so on up to
     * index 12, which stores "ru".
     */
    private fun switchLanguage() {
        OptionPopWindow.Builder(this)
            .addItems(getString(R.string.follow_system))//跟随系统-0
            .addItems(getString(R.string.familiar))//简体中文-1
            .addItems(getString(R.string.complex))//繁体中文-2
            .addItems(getString(R.string.english)).addItems(getString(R.string.setting_ja))
            .addItems(getString(R.string.setting_pt)).addItems(getString(R.string.setting_es))
            .addItems(getString(R.string.setting_fr)).addItems(getString(R.string.setting_it))
            .addItems(getString(R.string.setting_de)).addItems(getString(R.string.setting_ko))
            .addItems(getString(R.string.setting_ar)).addItems(getString(R.string.setting_ru))
            .setOptionSelectListener(object : OptionPopWindow.OptionSelectListener {

                override fun onItemClick(
                    popupWindow: OptionPopWindow,
                    title: String?,
                    index: Int,
                    tag: Any?
                ) {
                    // Every branch updates the row label at once, but saves the code and restarts
                    // the main activity only when the stored code differs. Picking the current
                    // language again therefore does nothing beyond closing the popup.
                    popupWindow.dismiss()
                    // The follow-system choice restarts only when some language code is currently
                    // stored; TextUtils.isEmpty counts both null and an empty string as no stored
                    // code.
                    if (index == 0) {
                        item_multi_language.setDesc(getString(R.string.follow_system))
                        if (!TextUtils.isEmpty(LanguageUtils.getAppLanguage())) {
                            LanguageUtils.saveAppLanguage("")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (1 == index) {
                        var desc = getString(R.string.familiar)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "zh-CN"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("zh-CN")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (2 == index) {
                        var desc = getString(R.string.complex)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "zh-TW"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("zh-TW")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (3 == index) {
                        var desc = getString(R.string.english)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "en"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("en")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (4 == index) {
                        var desc = getString(R.string.setting_ja)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "ja"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("ja")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (5 == index) {
                        var desc = getString(R.string.setting_pt)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "pt"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("pt")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (6 == index) {
                        var desc = getString(R.string.setting_es)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "es"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("es")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (7 == index) {
                        var desc = getString(R.string.setting_fr)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "fr"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("fr")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (8 == index) {
                        var desc = getString(R.string.setting_it)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "it"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("it")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (9 == index) {
                        var desc = getString(R.string.setting_de)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "de"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("de")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (10 == index) {
                        var desc = getString(R.string.setting_ko)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "ko"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("ko")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (11 == index) {
                        var desc = getString(R.string.setting_ar)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "ar"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("ar")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    } else if (12 == index) {
                        var desc = getString(R.string.setting_ru)
                        item_multi_language.setDesc(desc)
                        if (!TextUtils.equals(
                                LanguageUtils.getAppLanguage(),
                                "ru"
                            )
                        ) {
                            LanguageUtils.saveAppLanguage("ru")
                            BaseApplication.getDefaultApplication().resetAndRestartMainActivity()
                        }
                    }
                }

                // Cancelling or dismissing the popup leaves both the stored language and the row
                // label untouched.
                override fun onCancleItemClick() {
                }

                override fun onDismissWindow() {
                }

            }).build().show(item_multi_language)
    }

    /**
     * Offers three back ends in the order they are added. Index 0 is the release entry, index 1
     * the test entry, and any other index falls through to the local entry.
     */
    private fun switchUrl() {
        OptionPopWindow.Builder(this)
            .addItems(getString(R.string.release_rounter))
            .addItems(getString(R.string.debug_rounter))
            .addItems("本地服务器")
            .setOptionSelectListener(object : OptionPopWindow.OptionSelectListener {

                override fun onItemClick(
                    popupWindow: OptionPopWindow,
                    title: String?,
                    index: Int,
                    tag: Any?
                ) {
                    popupWindow.dismiss()
                    // release() on the Api singleton runs before the new PREF_BASE_URL is stored.
                    // updateUserInfo runs only after both preferences and the row label have been
                    // set.
                    Api.getInstance().release()
                    when (index) {
                        0 -> {
                            PreferenceUtil.putString("PREF_BASE_URL", "https://api.app.example/api/")
                            // Only the release choice stores false for PREF_TEST_MODE; the other
                            // two choices store true.
                            PreferenceUtil.putBoolean("PREF_TEST_MODE", false)
                            item_switch_server.setDesc("https://api.app.example/api/")
                            ToastUtil.showShort("切换成功：" + "https://api.app.example/api/")
                        }
                        1 -> {
                            PreferenceUtil.putString("PREF_BASE_URL", "http://api-test.app.example/api/")
                            PreferenceUtil.putBoolean("PREF_TEST_MODE", true)
                            item_switch_server.setDesc("http://api-test.app.example/api/")
                            ToastUtil.showShort("切换成功：" + "http://api-test.app.example/api/")
                        }
                        else -> {
                            PreferenceUtil.putString("PREF_BASE_URL", "http://192.168.50.12:8082/api/")
                            PreferenceUtil.putBoolean("PREF_TEST_MODE", true)
                            item_switch_server.setDesc("http://192.168.50.12:8082/api/")
                            ToastUtil.showShort("切换成功：" + "http://192.168.50.12:8082/api/")
                        }
                    }
                    UserCache.getInstance().updateUserInfo()
                }

                override fun onCancleItemClick() {
                }

                override fun onDismissWindow() {
                }

            }).build().show(item_switch_server)
    }

    /**
     * setContentView must run before initView and setViewState. The synthetic view properties look
     * views up in the inflated layout and would be null before it exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        initView()
        setViewState()
    }

    /**
     * Runs on every resume, so coming back from the login or account screens updates the logout
     * button and the recommend toggle without recreating the activity.
     */
    override fun onResume() {
        super.onResume()

        if (UserCache.getInstance().isUserLogin) {
            tvLogout.visibility = View.VISIBLE
            imgv_recommend.isEnabled = true

            // When no value is stored for this user, the toggle shows as on, because the default
            // passed is true.
            var isInrecommend = PreferenceUtil.getBooleanByUser("PREF_PERSONALIZED_RECOMMEND_OPEN", true);
            imgv_recommend.isSelected = isInrecommend
        } else {
            tvLogout.visibility = View.GONE
            // Logged-out users cannot change the toggle; its selected state is left as it was.
            imgv_recommend.isEnabled = false
        }
    }
}
