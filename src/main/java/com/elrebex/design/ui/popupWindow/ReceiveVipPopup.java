/*
 * Shows a popup offering a membership claim tied to the title passed in; tapping receive while
 * logged out shows a toast and opens the login screen. A logged-in tap sends the claim with a
 * loading indicator and title as its argument. Success stores a preference flag, refreshes the
 * cached user and closes; failure shows the error and stays open. The clipboard is cleared in both
 * outcomes. Outside touches are consumed by the touch interceptor.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.design.R;
import com.elrebex.design.activity.LoginActivity;
import com.elrebex.design.network.ApiCallHelper;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.util.ClipboardUtils;
import com.elrebex.design.util.PrefsUtils;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.user.UserCache;

import retrofit2.Call;
import retrofit2.Response;

public class ReceiveVipPopup extends BasePopupWindow implements View.OnClickListener, View.OnTouchListener {
    private Button btnReceive;
    private ImageView btnClose;
    private String title;
    private TextView tvTitle;

    public ReceiveVipPopup(@NonNull Context context, String title) {
        super(context);
        this.title = title;
        // tvTitle must already be assigned by initContentView when the constructor reaches this
        // call.
        tvTitle.setText(title);
    }

    private void receiveVip() {
        ApiCallHelper.enqueueWithLoading(ApiManager.getInstance().getHeaderService().receiveVip(title), new
                ApiCallHelper.ResponseCallback() {
                    @Override
                    public void onFailure(Call call, Throwable t, @Nullable Object tag) {
                        ToastUtils.showToastText("领取失败：" + t.getMessage());
                        ClipboardUtils.clearClipboard(context);
                    }

                    @Override
                    public void onResponse(Call call, Response response, Object bodyObj, @Nullable Object tag) {
                        ToastUtils.showToastText("领取成功");
                        // The preference stores 1 on success.
                        PrefsUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", 1);
                        ClipboardUtils.clearClipboard(context);
                        UserCache.getInstance().updateUserInfo();
                        dismiss();
                    }
                }, true);
    }

    @Override
    protected void initContentView() {
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_receive_vip_layout, null, false);
        setContentView(contentView);

        btnReceive = (Button) contentView.findViewById(R.id.btn_receive);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        btnReceive.setOnClickListener(this);
        btnClose = (ImageView) contentView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        setTouchInterceptor(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnClose) {
            dismiss();
            return;
        }

        if (view == btnReceive) {
            if (UserCache.getInstance().isUserLogin()) {
                receiveVip();
            } else {
                ToastUtils.showToastRes(R.string.txt_need_login);
                LoginActivity.launch(context);
            }
            return;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for touches outside the content view's rectangle, consuming them instead of
        // letting the popup handle them. For example, with content at x 0 and width 600, a touch
        // at x 650 is consumed.
        if (event.getX() < this.getContentView().getX() || event.getX() > (this.getContentView().getX() + this
                .getContentView().getWidth()) || event.getY() < this.getContentView().getY() || event.getY() > (this
                .getContentView().getY() + this.getContentView().getHeight())) {
            return true;
        }
        return false;
    }
}
