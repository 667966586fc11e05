/*
 * Popup that shows a team invite code and a button to join the team. The code may be set before or
 * after the layout is bound: initContentView shows any code already stored, and setInviteCode
 * updates the bound text view directly. If the user is logged in, joining opens the team page in a
 * web view with the code; otherwise it shows a tip and starts the login screen.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.design.activity.LoginActivity;
import com.elrebex.design.activity.WebViewActivity;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.util.UrlUtils;
import com.google.gson.JsonObject;

public class TeamInviteCodeWindow extends BasePopupWindow{
    @BindView(R.id.tx_invite_code)
    TextView mInviteCodeTxtView;

    /**
     * Kept apart from the text view so it can be applied when the layout is bound and sent when
     * joining.
     */
    private String inviteCode;

    public TeamInviteCodeWindow(Context context) {
        super(context);
    }

    @Override
    protected void initContentView() {
        this.setDimAlpha(0.4f);
        View contentView = View.inflate(mContext, R.layout.popwindow_team_invite_code, null);
        ButterKnife.bind(this, contentView);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Returns true, consuming the touch, when its coordinates fall outside the content view's
        // bounds. For example, with content 300 wide at x 0, a touch at x 320 is consumed.
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View contentView = getContentView();
                return (event.getX() < contentView.getX()) ||
                        (event.getX() > contentView.getX() + contentView.getWidth()) ||
                        (event.getY() < contentView.getY()) ||
                        (event.getY() > contentView.getY() + contentView.getHeight());
            }
        });

        // Applies a code set before the layout was bound; a null or empty code leaves the layout's
        // text as it is.
        if(!TextUtils.isEmpty(this.inviteCode)){
            mInviteCodeTxtView.setText(inviteCode);
        }
    }

    public void setInviteCode(String inviteCode){
        this.inviteCode = inviteCode;

        // Until the layout is bound the code is only stored.
        if(mInviteCodeTxtView != null && !TextUtils.isEmpty(inviteCode)) {
            mInviteCodeTxtView.setText(inviteCode);
        }
    }

    @OnClick(R.id.btn_add_team)
    public void onAddTeamClick(){
        if(UserCache.getInstance().isUserLogin()){
            JsonObject jsonParam = new JsonObject();
            // The web view receives a JSON string with type 1 and the invite code as content.
            jsonParam.addProperty("type", 1);
            jsonParam.addProperty("content", inviteCode);
            WebViewActivity.startWithOptions(mContext, "", UrlUtils.getTeamMainUrl(), false, true, "", jsonParam.toString());
            dismiss();
        } else{
            // When the user is not logged in, the window stays open while the login screen starts.
            ToastUtils.showToastRes(R.string.invite_code_tip);
            LoginActivity.launch(mContext);
        }
    }

    @OnClick(R.id.iv_dismiss)
    public void onDismissClick(){
        dismiss();
    }
}
