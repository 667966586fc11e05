/*
 * Popup that offers a VIP reward for the invite code shown in its label. Tapping receive sends the
 * code through updateInvite when a user is logged in; otherwise it opens login and the popup stays
 * up. Success stores a preference flag, refreshes cached user info and dismisses, and both
 * outcomes clear the clipboard. A touch interceptor consumes touches that fall outside the content
 * bounds.
 */
package com.elrebex.base.ui.popupWindow;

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

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ClipBoardUtils;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class ReceiveVipPopupWindow extends BaseBottomPopupWindow implements View.OnClickListener, View.OnTouchListener {
    private Button btnReceive;
    private TextView tvInviteCode;
    private String inviteCode;
    private ImageView ivDismiss;

    public ReceiveVipPopupWindow(@NonNull Context context, String inviteCode) {
        super(context);
        this.inviteCode = inviteCode;
        // tvInviteCode is assigned in initView, so the base constructor must have run that method
        // before this line.
        tvInviteCode.setText(inviteCode);
    }

    @Override
    protected void initView() {
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Wrap-content size over a transparent background, so only the inflated layout is drawn.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_receive_vip, null, false);
        setContentView(contentView);
        btnReceive = (Button) contentView.findViewById(R.id.btnReceive);
        tvInviteCode = (TextView) contentView.findViewById(R.id.tvInviteCode);
        btnReceive.setOnClickListener(this);
        ivDismiss = (ImageView) contentView.findViewById(R.id.ivDismiss);
        ivDismiss.setOnClickListener(this);
        setTouchInterceptor(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivDismiss) {
            dismiss();
            return;
        }
        if (v == btnReceive) {
            if (UserCache.getInstance().isUserLogin()) {
                updateInviteCode();
            } else {
                StartUtil.startLoginActivity(mContext);
            }
        }
    }

    private void updateInviteCode() {
        RequestHelper.request(Api.getInstance().getApiService().updateInvite(inviteCode), new RequestHelper.Callback() {
            @Override
            public void onFailure(Call call, Throwable t, @Nullable Object extra) {
                // Failure shows a short toast with the error message and leaves the popup open,
                // but still clears the clipboard.
                ToastUtil.showShort("领取失败：" + t.getMessage());
                ClipBoardUtils.clearClipBoard(mContext);
            }

            @Override
            public void onResponse(Call call, Response response, Object data, @Nullable Object extra) {
                ToastUtil.showShort("领取成功");
                // Stores 1 under this key as the flag that the reward was received.
                PreferenceUtil.putInt("PREF_KEY_IS_RECEIVE_VIP", 1);
                ClipBoardUtils.clearClipBoard(mContext);
                UserCache.getInstance().updateUserInfo();
                ReceiveVipPopupWindow.this.dismiss();
            }
        }, true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View contentView = getContentView();
        // Returns true for points outside the content view's bounds, which consumes them before
        // the popup window handles them. With content at x 40 and width 200, a touch at x 10 or
        // 250 is consumed, while one at x 100 passes through.
        return event.getX() < contentView.getX() || event.getX() > contentView.getX() + contentView.getWidth()
                || event.getY() < contentView.getY() || event.getY() > contentView.getY() + contentView.getHeight();
    }
}
