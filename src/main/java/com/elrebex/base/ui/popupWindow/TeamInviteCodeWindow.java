/*
 * Shows an invite code in a focusable, wrap-sized popup over a dimmed background. The add-team
 * button sends a logged-out user to login; otherwise it opens the team web page with the code and
 * closes. setInviteCode works before or after the views exist: the code is kept in mInviteCode and
 * shown when initView runs, or at once.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.UrlUtil;
import com.google.gson.JsonObject;

public class TeamInviteCodeWindow extends BaseBottomPopupWindow implements View.OnClickListener
{
    private String mInviteCode;
    private TextView mInviteCodeTxtView;

    public TeamInviteCodeWindow(Context context)
    {
        super(context);
    }

    @Override
    protected void initView()
    {
        setBgAlpha(0.4f);
        final View view = View.inflate(mContext, R.layout.view_team_invite_code, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mInviteCodeTxtView = view.findViewById(R.id.txt_invite_code);

        view.findViewById(R.id.btn_add_team).setOnClickListener(this);
        view.findViewById(R.id.imgv_dismiss).setOnClickListener(this);
        // 拦截落在内容区域外的触摸事件
        setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returns true to consume any touch outside the content's bounds, so the popup's
                // own handling sees only touches on the content.
                View contentView = getContentView();
                return event.getX() < contentView.getX()
                        || event.getX() > contentView.getX() + contentView.getWidth()
                        || event.getY() < contentView.getY()
                        || event.getY() > contentView.getY() + contentView.getHeight();
            }
        });

        // Applies a code that was set before the views were created; an empty code keeps the
        // layout's text.
        if(!TextUtils.isEmpty(mInviteCode))
        {
            mInviteCodeTxtView.setText(mInviteCode);
        }
    }

    public void onAddTeamClick()
    {
        // A logged-out user is sent to login and the popup stays open.
        if(!UserCache.getInstance().isUserLogin())
        {
            StartUtil.startLoginActivity(mContext);
        }
        else
        {
            // The page receives {"type":1,"content":code} as its JSON extra; a null code becomes a
            // JSON null.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", 1);
            jsonObject.addProperty("content", mInviteCode);
            WebViewActivity.launchActivity(mContext, "", UrlUtil.getTeamUrl(), false, true, "", jsonObject.toString());

            dismiss();
        }
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.btn_add_team == id)
        {
            onAddTeamClick();
        }
        else if(R.id.imgv_dismiss == id)
        {
            dismiss();
        }
    }

    public void setInviteCode(String inviteCode)
    {
        this.mInviteCode = inviteCode;

        // Before initView the code is only stored. An empty code is stored but does not replace
        // the shown text.
        if(mInviteCodeTxtView != null && !TextUtils.isEmpty(inviteCode))
        {
            mInviteCodeTxtView.setText(inviteCode);
        }
    }
}
