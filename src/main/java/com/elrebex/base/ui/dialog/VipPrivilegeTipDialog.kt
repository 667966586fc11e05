/*
 * A fixed-width VIP tip dialog: a top image, a message, a main button that opens the VIP page,
 * close icons and a secondary tv_cancel button. The constructor inflates the layout and wires the
 * main and close buttons. The companion factories build the variants by changing text, visibility
 * and listeners on the same view IDs, then show the dialog. The message comes either as plain text
 * or as HTML built from colored segments by TextColorUtils.getHtmlText.
 */
package com.elrebex.base.ui.dialog

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrebex.base.R
import com.elrebex.base.glide.GlideRoundCornerTransformation
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.FileUtil
import com.elrebex.base.util.ScreenUtil
import com.elrebex.base.util.StartUtil
import com.elrebex.base.util.TextColorUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target

class VipPrivilegeTipDialog : Dialog {
    constructor(context: Context) : super(context, R.style.dialog) {
        setContentView(R.layout.dialog_vip_privilege_tip)
        val lp: WindowManager.LayoutParams? = window?.attributes
        // The width is fixed at 240dp, and the height comes from the layout.
        lp?.width = ScreenUtil.dp2px(240f)
        window?.attributes = lp
        val dp = ScreenUtil.dp2px(9.6f)
        // The transformation gets the 9.6dp radius as its first two corner arguments and 0 for the
        // last two.
        Glide.with(findViewById<ImageView>(R.id.iv_top))
            .load(R.drawable.ic_vip_dialog_top)
            .override(Target.SIZE_ORIGINAL)
            .transform(GlideRoundCornerTransformation(dp, dp, 0, 0))
            .into(findViewById(R.id.iv_top))

        // Opens the VIP page with a fixed source tag, then cancels the dialog.
        findViewById<TextView>(R.id.tv_more_vip_privilege).setOnClickListener {
            StartUtil.startVipActivity(context, "vippage_design_cloud_limit_pop")
            cancel()
        }
        // Both close icons cancel. The variants differ in which one is visible.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            cancel()
        }
        findViewById<ImageView>(R.id.iv_bottom_close).setOnClickListener {
            cancel()
        }
    }

    /**
     * Meant for markup built by TextColorUtils.getHtmlText. setText shows the string as it is.
     */
    fun setHtmlText(text: String) {
        findViewById<TextView>(R.id.tv_tip).text = Html.fromHtml(text)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.tv_tip).text = text
    }

    fun setButtonText(text: String) {
        findViewById<TextView>(R.id.tv_more_vip_privilege).text = text
    }

    /**
     * tv_cancel has no listener from the constructor, so tapping it does nothing until one is set
     * here.
     */
    fun setCancelClickListener(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(onClickListener)
    }

    fun setCancelText(text: String) {
        findViewById<TextView>(R.id.tv_cancel).text = text
    }

    companion object {
        fun showTipDialog(context: Context, text: String) {
            val privilegeTipDialog = VipPrivilegeTipDialog(context)
            privilegeTipDialog.setText(text)
            privilegeTipDialog.show()
        }

        /**
         * Returns the dialog already shown, so the caller can keep configuring it.
         */
        fun showVipProtectionDialog(
            context: Context,
            dayProtected: Int,
            dayRemaining: Int
        ): VipPrivilegeTipDialog {
            val privilegeTipDialog = VipPrivilegeTipDialog(context)
            // Labels alternate with the numbers in a separate color. With 30 and 335, for example,
            // the two counts appear as their own colored segments between the label text.
            var htmlText = TextColorUtils.getHtmlText("#333333", "VIP特权已守护") +
                    TextColorUtils.getHtmlText("#3fb59d", dayProtected.toString()) +
                    TextColorUtils.getHtmlText("#333333", "天，特权剩余") +
                    TextColorUtils.getHtmlText("#3fb59d", dayRemaining.toString()) +
                    TextColorUtils.getHtmlText("#333333", "天")
            // For a lifetime VIP (isForeverVip == 1), the remaining-day count is dropped and the
            // renew button is hidden.
            if (UserCache.getInstance().getUserInfo().isForeverVip == 1) {
                htmlText = TextColorUtils.getHtmlText("#333333", "VIP特权已守护") +
                        TextColorUtils.getHtmlText("#3fb59d", dayProtected.toString()) +
                        TextColorUtils.getHtmlText(
                            "#333333",
                            "天，厉害了，特权终身有效！"
                        )
                privilegeTipDialog.findViewById<TextView>(R.id.tv_more_vip_privilege).visibility =
                    View.GONE
            }
            privilegeTipDialog.setHtmlText(htmlText)
            // This variant uses the iv_close icon instead of tv_cancel, relabels the main button
            // and adds 38dp of bottom padding to the container.
            privilegeTipDialog.findViewById<TextView>(R.id.tv_cancel).visibility =
                View.GONE
            privilegeTipDialog.findViewById<ImageView>(R.id.iv_close).visibility =
                View.VISIBLE
            privilegeTipDialog.findViewById<TextView>(R.id.tv_more_vip_privilege).text = "续费"
            privilegeTipDialog.findViewById<ConstraintLayout>(R.id.container).setPadding(
                0, 0, 0, ScreenUtil.dp2px(38f)
            )
            privilegeTipDialog.show()
            return privilegeTipDialog
        }

        fun showMattingTipDialog(
            context: Context,
            text: String,
            bottomBtnText: String,
            bottomBtnClick: View.OnClickListener?
        ) {
            val vipPrivilegeTipDialog = VipPrivilegeTipDialog(context)
            vipPrivilegeTipDialog.setText(text)
            // tv_cancel acts as the bottom button. If bottomBtnClick is null, tapping it neither
            // runs code nor dismisses the dialog.
            bottomBtnClick?.let {
                vipPrivilegeTipDialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(it)
            }
            vipPrivilegeTipDialog.findViewById<TextView>(R.id.tv_cancel).text = bottomBtnText
            vipPrivilegeTipDialog.show()
        }

        fun showMaxDesignUploadTipDialog(
            context: Context,
            saveLocalClickListener: View.OnClickListener?
        ) {
            val vipPrivilegeTipDialog = VipPrivilegeTipDialog(context)
            val htmlText = TextColorUtils.getHtmlText("#333333", context.getString(R.string.cloud_space_is_full))
            vipPrivilegeTipDialog.setHtmlText(htmlText)
            vipPrivilegeTipDialog.show()
            // The listener is attached after show. The callback receives a null view, and the
            // dialog is dismissed afterward.
            vipPrivilegeTipDialog.setCancelClickListener {
                saveLocalClickListener?.onClick(null)
                vipPrivilegeTipDialog.dismiss()
            }
        }

        fun showMaxVideoUploadTipDialog(
            context: Context,
            saveLocalClickListener: View.OnClickListener?
        ) {
            val notifyDialog = VipPrivilegeTipDialog(context)
            val htmlText = TextColorUtils.getHtmlText("#333333", context.getString(R.string.cloud_space_is_full))
            notifyDialog.setHtmlText(htmlText)
            // Same as the design-upload variant, but with an explicit cancel label on tv_cancel.
            notifyDialog.setCancelText(context.getString(R.string.cancel))
            notifyDialog.show()
            notifyDialog.setCancelClickListener {
                saveLocalClickListener?.onClick(null)
                notifyDialog.dismiss()
            }
        }

        fun showCloudSpaceDetailDialog(context: Context, usedSize: Long, totalSize: Long) {
            val spaceNotifyDialog = VipPrivilegeTipDialog(context)
            val usedSizeText = FileUtil.formatFileSize(usedSize)
            val totalSizeText = FileUtil.formatFileSize(totalSize)
            // A totalSize of -1 means unlimited, and the formatted total is then not used. The
            // used size is always shown.
            val htmlText = TextColorUtils.getHtmlText("#333333", String.format("个人云空间：%s\n已用云空间：%s", if (-1L == totalSize) "无限" else totalSizeText, usedSizeText))
            // VIP users get no buttons. Other users get only the upgrade button, which opens the
            // VIP page through the constructor's listener.
            if (UserCache.getInstance().isVip) {
                spaceNotifyDialog.findViewById<TextView>(R.id.tv_more_vip_privilege).visibility = View.GONE
                spaceNotifyDialog.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            } else {
                spaceNotifyDialog.findViewById<TextView>(R.id.tv_more_vip_privilege).visibility = View.VISIBLE
                spaceNotifyDialog.findViewById<TextView>(R.id.tv_more_vip_privilege).text = "升级2G"
                spaceNotifyDialog.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            }
            spaceNotifyDialog.setHtmlText(htmlText)
            spaceNotifyDialog.show()
        }
    }
}
