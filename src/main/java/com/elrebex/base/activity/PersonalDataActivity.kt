/*
 * Lets the user edit their avatar, nickname, gender, age and introduction, then sends the changes
 * to the server in one multipart form. Each edit path (photo picker then crop screen, edit screen,
 * option pop window, birth-date dialog) stores its new value in a field and enables the confirm
 * text in the title bar. Confirm builds the form from whichever fields are set and issues the call
 * through RequestHelper, with this activity as the callback. Both callbacks compare the returned
 * call with updateUserInfoCall. On success they refresh the user cache and close the screen.
 */
package com.elrebex.base.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import com.elrebex.base.Const
import com.elrebex.base.R
import com.elrebex.base.api.Api
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.glide.GlideOptions
import com.elrebex.base.ui.popupWindow.OptionPopWindow
import com.elrebex.base.ui.widget.DatePicker
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.DateTimeUtil
import com.elrebex.base.util.FileUtil
import com.elrebex.base.util.ScreenUtil
import com.elrebex.base.util.ToastUtil
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.android.synthetic.main.activity_personal_data.*
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class PersonalDataActivity : BaseFragmentActivity(), View.OnClickListener, RequestHelper.Callback {
    /**
     * 修改数据相关
     */
    private var avatarFile: File? = null
    /**
     * A null field means the value is unchanged, and it is left out of the form. The nickname is
     * an exception: initData seeds it from the cache, so a cached non-empty nickname is sent with
     * every update.
     */
    private var nickname: String? = null
    private var sex:Int? = null
    private var age: Int? = null
    private var userDesc: String? = null


    /**
     * onActivityResult checks this code after the photo-picker code. Any other code falls through
     * to the edit-screen branch, so this value must not clash with those codes.
     */
    private var requestCodeCropImage = 100
    private var mBirthDialog: Dialog? = null
    /**
     * Kept so the callbacks can tell this request apart by identity.
     */
    private var updateUserInfoCall: Call<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_data)
        initView()
        initData()
    }

    override fun getStateBarColor(): Int {
        return Color.WHITE
    }

    override fun isHandleStateBar(): Boolean {
        return true
    }

    private fun initView() {
        titleBar.setOnBackBtnClickListener { finish() }
        titleBar.setTvRightText(getString(R.string.confirm))
        // Confirm stays disabled until an edit path enables it.
        titleBar.setTvRightEnable(false)
        titleBar.setOnRightTextViewOnClickListener { updateUserInfo() }
        conAvatar.setOnClickListener(this)
        conNickName.setOnClickListener(this)
        conIntroduce.setOnClickListener(this)
        conSex.setOnClickListener(this)
        conAge.setOnClickListener(this)
    }

    /**
     * Builds the dialog on first use only. Later calls reuse it, so the picker keeps the user's
     * last choice.
     */
    private fun createDialog() {
        if (mBirthDialog == null) {
            val rootView = LayoutInflater.from(this).inflate(R.layout.dialog_times, null)
            val picker = rootView.findViewById<View>(R.id.datepicker) as DatePicker
            picker.updateDate(1990, 0, 1)
            //设置最大日期为一年后
            picker.maxDate = System.currentTimeMillis() + 365L * 24 * 3600 * 1000
            rootView.findViewById<ImageButton>(R.id.ib_close).setOnClickListener { mBirthDialog?.dismiss() }
            rootView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
                mBirthDialog?.dismiss()
                // The picker month is zero-based, so the initial 1990, 0, 1 becomes "1990-1-1".
                val date = "${picker.year}-${picker.month + 1}-${picker.dayOfMonth}"
                try {
                    val realDate = DateTimeUtil.parse(date)
                    val age = DateTimeUtil.getAge(realDate);
                    tvAge.text = "" + age
                    this.age = age;
                } catch (e: Exception) {
                    e.printStackTrace()
                    tvAge.text = "" + 0
                    this.age = 0;
                }
                // Enabled even when the fallback was used.
                titleBar.setTvRightEnable(true)
            }
            mBirthDialog = Dialog(this, R.style.dialog)
            mBirthDialog!!.setCanceledOnTouchOutside(false)
            mBirthDialog!!.setContentView(rootView)
        }
    }

    private fun initData() {
        // With no cached user, the views and fields keep their defaults.
        val userInfo = UserCache.getInstance().userInfo ?: return
        Glide.with(ivAvatar)
                .load(userInfo.userImg)
                .apply(GlideOptions.getCircleAvatarOption())
                .into(ivAvatar)
        tvNickName.text = userInfo.userName
        nickname = userInfo.userName
        // Any sex value other than 0 is shown as female.
        tvSex.text =if(userInfo.sex == 0) getString(R.string.male) else getString(R.string.female)
        tvAge.text = "${userInfo.userAge}"
        tvIntroduce.text = userInfo.userDesc
        tvUserId.text = "${userInfo.userId}"
    }

    override fun onClick(v: View?) {
        if (v == conAvatar) {
            PhotoPickerActivity.launchActivityForResult(this, Const.REQUEST_CODE_GET_SINGLE_PHOTO,
                    false, 0, "")
        }
        if (v == conNickName) {
            EditPersonalDataActivity.launchActivity(this, EditPersonalDataActivity.REQUEST_CODE_NICK_NAME,
                tvNickName.text.toString())
        }

        if (v == conIntroduce) {
            EditPersonalDataActivity.launchActivity(this, EditPersonalDataActivity.REQUEST_CODE_INTRODUCE,
                tvIntroduce.text.toString())
        }

        if (v == conAge ) {
            showDateDialog()
        }
        if (v == conSex) {
            val popWindow =OptionPopWindow.Builder(this)
                    .addItems(getString(R.string.male))
                    .addItems(getString(R.string.female))
                    .setOptionSelectListener(object : OptionPopWindow.OptionSelectListener {
                        override fun onItemClick(popupWindow: OptionPopWindow, title: String?, index: Int, tag: Any?) {
                            popupWindow.dismiss()
                            tvSex.text = title
                            // The index follows the addItems order (0 male, 1 female), which
                            // matches the mapping in initData.
                            sex = index
                            titleBar.setTvRightEnable(true)
                        }

                        override fun onCancleItemClick() {
                        }

                        override fun onDismissWindow() {
                        }
                    }).build()
            popWindow.show(v)
        }
        if (v == conAge) {
            showDateDialog()
        }
    }

    private fun showDateDialog() {
        createDialog()
        mBirthDialog?.show()
        // The window is read after show(). The width is the screen width minus a 15dp margin on
        // each side. For example, a 1080px screen at density 3 gives 1080 − 90 = 990px.
        val window: Window = mBirthDialog!!.getWindow()!!
        val wl: WindowManager.LayoutParams = window.getAttributes()
        wl.width = ScreenUtil.getRawScreenWidth(this) - 2 * ScreenUtil.dp2px(15.0f)
        window.attributes = wl
    }


    private fun updateUserInfo() {
        val requestBuilder = MultipartBody.Builder()
        requestBuilder.setType(MultipartBody.FORM)
        // The file part is added only after the crop screen has delivered an existing file.
        avatarFile?.let {RequestBody.create(MultipartBody.FORM, it) }?.let { requestBuilder.addFormDataPart("file", "desgins", it) }
        if (!TextUtils.isEmpty(nickname)) {
            requestBuilder.addFormDataPart("userName", nickname!!)
        }
        // Only fields the user actually set are added. Age and sex are sent as decimal strings.
        sex?.let { requestBuilder.addFormDataPart("sex", "${sex}") }
        age?.let { requestBuilder.addFormDataPart("userAge", "${it}") }
        userDesc?.let { requestBuilder.addFormDataPart("userDesc", "${userDesc}") }

        updateUserInfoCall = Api.getInstance().apiService.updateUserInfo(requestBuilder.build())
        RequestHelper.request(updateUserInfoCall, this, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, or results with no data, change nothing, including the confirm state.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (Const.REQUEST_CODE_GET_SINGLE_PHOTO == requestCode) { // 裁剪图片
                val pathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST")
                // Only the first returned path is used. A null or empty list gives "", which leads
                // to the not-exist toast.
                val path = if (pathList == null || pathList.isEmpty()) "" else pathList[0]
                if (TextUtils.isEmpty(path) || !FileUtil.isFileExist(path)) {
                    ToastUtil.showShort(R.string.image_not_exist)
                    return;
                }
                // The picked photo goes through the crop screen first. Its result comes back under
                // requestCodeCropImage.
                PhotoCropActivity.launchActivityForResult(this, requestCodeCropImage, path)
            } else if(requestCode == requestCodeCropImage) {
                val imagePath = data.getStringExtra("EXTRA_IMAGE_URL")
                val file = File(imagePath)
                // A crop result whose file is missing is ignored silently.
                if(file.exists()) {
                    avatarFile = file
                    Glide.with(ivAvatar)
                            .load(file)
                            .apply(GlideOptions.getCircleAvatarOption())
                            .into(ivAvatar)
                    titleBar.setTvRightEnable(true)
                }
            } else {
                // This branch handles every remaining request code. It enables confirm even when
                // the nickname was rejected.
                val content = data.getStringExtra("CONTENT_KEY")
                if (EditPersonalDataActivity.REQUEST_CODE_NICK_NAME == requestCode) {
                    // An empty nickname keeps the previous one, both shown and stored.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShort(R.string.nickname_is_not_empty)
                    } else {
                        tvNickName.text = content
                        nickname = content
                    }
                }
                if (EditPersonalDataActivity.REQUEST_CODE_INTRODUCE == requestCode) {
                    // An empty introduction is stored and sent as an empty part. A missing extra
                    // leaves userDesc null, so it is left out of the form.
                    tvIntroduce.text = content
                    userDesc = content
                }
                titleBar.setTvRightEnable(true)
            }
        }
    }



    override fun onFailure(call: Call<Any>, t: Throwable, tag: Any?) {
        // Calls other than the update request are ignored.
        if (call == updateUserInfoCall) {
            ToastUtil.showShort(R.string.modify_failed)
        }
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>, data: Any, tag: Any?) {
        if (call == updateUserInfoCall) {
            // Confirm is disabled to block a second submit before the screen closes.
            UserCache.getInstance().updateUserInfo()
            titleBar.setTvRightEnable(false)
            ToastUtil.showShort(R.string.modify_succeed)
            finish()
        }
    }
}
