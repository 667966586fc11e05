/*
 * Shows the user's own invite code and lets them bind a friend's code, closing at once if no user
 * is logged in. initView first looks for a code cached for the current user and asks the server
 * only when that cache is empty. A separate request checks the bind status and locks the
 * friend-code field when the status is 1. The activity is the callback for the get, create and
 * update requests, and onResponse and onFailure tell these apart by comparing the returned call
 * with the stored call fields.
 */
package com.elrebex.base.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import com.elrebex.base.R
import com.elrebex.base.api.Api
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.InviteCodeResponse
import com.elrebex.base.response.InviteStatusResponse
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.ClipBoardUtils
import com.elrebex.base.util.InviteCodeUtils
import com.elrebex.base.util.PreferenceUtil
import com.elrebex.base.util.ScreenUtil
import com.elrebex.base.util.ToastUtil
import com.elrebex.base.util.UrlUtil
import kotlinx.android.synthetic.main.activity_invite_code.*
import retrofit2.Call
import retrofit2.Response

class InviteCodeActivity : BaseFragmentActivity(), RequestHelper.Callback, View.OnClickListener {

    /**
     * Stored so the shared callbacks can match a result by equality; each new request replaces it,
     * so only the latest call of each kind is recognised.
     */
    private var getInviteCodeCall: Call<BaseResponse<InviteCodeResponse>>? = null

    private var createInviteCodeCall: Call<BaseResponse<InviteCodeResponse>>? = null

    private var updateInviteCodeCall: Call<BaseResponse<Any>>? = null

    /**
     * Null or empty means the user has no code yet, so tapping the card creates one instead of
     * copying.
     */
    private var mInviteCode: String? = null

    override fun getStateBarColor() = Color.WHITE

    override fun isHandleStateBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        initView()
    }

    /**
     * A null code does nothing and shows no toast.
     */
    private fun copyToClipBoard(content: String?) {
        if (content != null) {
            val systemService = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            systemService.setPrimaryClip(ClipData.newPlainText("Label", content))
            ToastUtil.showShort("复制成功")
        }

    }

    private fun createInviteCode() {
        createInviteCodeCall = Api.getInstance().apiService.createInviteCode()
        RequestHelper.request(createInviteCodeCall, this, true)
    }

    private fun getInviteCode() {
        getInviteCodeCall = Api.getInstance().apiService.getInviteCode()
        RequestHelper.request(getInviteCodeCall, this, true)
    }

    private fun getInviteStatus() {
        // Uses its own anonymous callback, so this result never reaches the activity's onResponse;
        // a failure is ignored and the friend-code field stays editable.
        RequestHelper.request(Api.getInstance().apiService.inviteStatus, object : RequestHelper.Callback {
            override fun onResponse(call: Call<*>?, response: Response<*>?, data: Any?, tag: Any?) {
                data as InviteStatusResponse
                val inviteStatus = data.inviteStatus
                if (inviteStatus == 1) {
                    tvBind.setPadding(0, 0, ScreenUtil.dp2px(26f), 0)
                    tvBind.text = "已绑定"
                    tvBind.background = null
                    tvBind.setTextColor(Color.parseColor("#ff999999"))
                    etFriendInviteCode.setEnabled(false)
                    tvBind.isEnabled = false
                    // Replaces the field's input filters with a 100-character limit before the
                    // status text is written into it.
                    etFriendInviteCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                    etFriendInviteCode.setText("已绑定好友激活码")
                }
            }

            override fun onFailure(call: Call<*>?, t: Throwable?, tag: Any?) {

            }
        })
    }

    private fun initView() {
        tvBind.setOnClickListener(this)
        conInviteCode.setOnClickListener(this)
        // 判断是否已经登录
        if (!UserCache.getInstance().isUserLogin) {
            ToastUtil.showShort(R.string.please_login_first)
            finish()
            return
        }
        getInviteStatus()
        // The empty default makes a missing cache entry lead to a server fetch.
        mInviteCode = PreferenceUtil.getStringByUser("PREF_KEY_INVITE_CODE", "")
        if (TextUtils.isEmpty(mInviteCode)) {
            getInviteCode()
        } else {
            setInviteCode(mInviteCode)
        }
    }

    private fun setInviteCode(inviteCode: String?) {
        // Empty input shows the not-activated state and leaves the cache untouched, so a failed
        // fetch keeps any earlier cached code.
        if (TextUtils.isEmpty(inviteCode)) {
            tvInviteCode.text = "未激活邀请码"
            tvCopy.text = "去激活"
        } else {
            tvInviteCode.text = inviteCode
            tvCopy.text = "复制并邀请"
            //缓存inviteCode
            PreferenceUtil.putStringByUser("PREF_KEY_INVITE_CODE", inviteCode)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun updateInviteCode(inviteCode: String) {
        // The service result is cast so it can be stored in the field that onResponse compares
        // against.
        updateInviteCodeCall = Api.getInstance().apiService.updateInvite(inviteCode) as Call<BaseResponse<Any>>
        RequestHelper.request(updateInviteCodeCall, this, true)
    }

    override fun onClick(v: View?) {
        if (v == conInviteCode) {
            if (TextUtils.isEmpty(mInviteCode)) {
                createInviteCode()
            } else {
                copyToClipBoard(mInviteCode)
                WebViewActivity.launchActivity(this, "VIP特权免费领", UrlUtil.getShareToGetViPUrl())
            }
        }
        if (v == tvBind) {
            val inviteCode = etFriendInviteCode.text.toString()
            if (TextUtils.isEmpty(inviteCode)) {
                ToastUtil.showShort("请输入邀请码。")
                return
            }
            // Input under 4 characters is rejected. Exactly 4 passes unchecked. Longer input must
            // satisfy isInviteCode; for example, "abc" is rejected and "ab12" is sent unchanged.
            if ((inviteCode.length > 4 && !InviteCodeUtils.isInviteCode(inviteCode)) || inviteCode.length < 4) {
                ToastUtil.showShort("请输入邀请码。")
                return
            }
            if (inviteCode.length == 4) {
                updateInviteCode(inviteCode)
            } else {
                // Only codes longer than 4 characters are decoded before they are sent.
                val decodeInviteCode = InviteCodeUtils.decodeInviteCode(inviteCode)
                updateInviteCode(decodeInviteCode)
            }
        }
    }

    override fun onResponse(call: Call<*>?, response: Response<*>?, data: Any?, tag: Any?) {
        if (getInviteCodeCall == call) {
            data as InviteCodeResponse
            mInviteCode = data.inviteCode
            setInviteCode(mInviteCode)
        }
        // After a code is created, the share page opens at once, just as tapping the card does
        // when a code already exists.
        if (createInviteCodeCall == call) {
            data as InviteCodeResponse
            mInviteCode = data.inviteCode
            setInviteCode(mInviteCode)
            val shareToGetViPUrl = UrlUtil.getShareToGetViPUrl()
            WebViewActivity.launchActivity(this, "VIP特权免费领", shareToGetViPUrl)
        }
        if (updateInviteCodeCall == call) {
            ToastUtil.showShort(R.string.receive_success)
            // After a successful bind, the clipboard is cleared, which may remove a code the user
            // pasted from it.
            ClipBoardUtils.clearClipBoard(this)
        }
    }

    override fun onFailure(call: Call<*>?, t: Throwable?, tag: Any?) {
        // A failed get or create resets the display to the not-activated state, while a failed
        // bind only shows a toast.
        if (getInviteCodeCall == call) {
            ToastUtil.showShort("获取邀请码失败:" + t?.message)
            setInviteCode("")
        }
        if (createInviteCodeCall == call) {
            ToastUtil.showShort("创建邀请码失败:" + t?.message)
            setInviteCode("")
        }
        if (updateInviteCodeCall == call) {
            ToastUtil.showShort("领取失败:" + t?.message)
        }
    }
}
