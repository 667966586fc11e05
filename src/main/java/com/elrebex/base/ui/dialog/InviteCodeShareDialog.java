/*
 * Shows a bottom sheet with four share buttons, each mapped to a platform code from 0 to 3 that is
 * passed to ShareManager. The invite code is read first from per-user preferences. If none is
 * stored, it is fetched from the server, and when the server returns an empty code a second
 * request asks it to create one. The code is then turned into a share link and sent with a fixed
 * title, a fixed text and the launcher icon as a thumbnail.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.manager.ShareManager;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

import retrofit2.Call;
import retrofit2.Response;

public class InviteCodeShareDialog extends DialogFragment implements View.OnClickListener {
    private View mContentView;

    /**
     * Does nothing when fragmentManager is null; shows with plain show and an empty tag.
     */
    public static void showDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }

        InviteCodeShareDialog inviteCodeShareDialog = new InviteCodeShareDialog();
        inviteCodeShareDialog.show(fragmentManager, "");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists at this point because DialogFragment builds it before the
        // view. The window is made full width, wrapped in height, bottom-aligned and animated with
        // the bottom style. It also gets an empty ColorDrawable background and a padding-free
        // decor view, so the layout reaches the screen edges.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_invite_code_share, container, false);
        mContentView.findViewById(R.id.llayout_wechat_share).setOnClickListener(this);
        mContentView.findViewById(R.id.llayout_moment_share).setOnClickListener(this);
        mContentView.findViewById(R.id.llayout_qq_share).setOnClickListener(this);
        mContentView.findViewById(R.id.llayout_qzone_share).setOnClickListener(this);

        return mContentView;
    }

    @Override
    public void onClick(View v) {
        // Codes 0 to 3 follow the order of the four buttons, and ShareManager receives that number
        // as its platform.
        int id = v.getId();
        if (R.id.llayout_wechat_share == id) {
            requestAndShareInviteCode(0);
        } else if (R.id.llayout_moment_share == id) {
            requestAndShareInviteCode(1);
        } else if (R.id.llayout_qq_share == id) {
            requestAndShareInviteCode(2);
        } else if (R.id.llayout_qzone_share == id) {
            requestAndShareInviteCode(3);
        }
    }

    private void requestAndShareInviteCode(int platform) {
        // A stored code skips the network. This method does not write a fetched code back to
        // preferences, so every share without a stored code goes to the server again.
        String inviteCode = PreferenceUtil.getStringByUser("PREF_KEY_INVITE_CODE", "");
        if (!TextUtils.isEmpty(inviteCode)) {
            shareInviteCodeImpl(platform, inviteCode);
            return;
        }

        // Both failure callbacks are empty, so a failed request shares nothing and shows nothing.
        RequestHelper.request(Api.getInstance().getApiService().getInviteCode(), new RequestHelper.Callback() {
            @Override
            public void onResponse(Call call, Response response, Object responseData, @Nullable Object tag) {
                // responseData is cast to InviteCodeResponse, so the callback expects that type
                // for both the fetch and the create request.
                String inviteCode = ((InviteCodeResponse) responseData).getInviteCode();
                if (TextUtils.isEmpty(inviteCode)) {
                    // 服务器生成邀请码
                    RequestHelper.request(Api.getInstance().getApiService().createInviteCode(), new RequestHelper.Callback() {
                        @Override
                        public void onResponse(Call call, Response response, Object responseData, @Nullable Object tag) {
                            String inviteCode = ((InviteCodeResponse) responseData).getInviteCode();
                            shareInviteCodeImpl(platform, inviteCode);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t, @Nullable Object tag) {

                        }
                    }, true);
                } else {
                    shareInviteCodeImpl(platform, inviteCode);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t, @Nullable Object tag) {

            }
        }, true);
    }

    private void shareInviteCodeImpl(int platform, String inviteCode) {
        // Stops when the fragment is no longer attached or when the code is empty, which also
        // covers an empty code from the create request.
        if (getActivity() == null || TextUtils.isEmpty(inviteCode)) {
            return;
        }

        String title = "免费拿会员";
        String content = "我在青柠APP做设计，可商用👍，现在点下方可免费获得VIP会员！";
        // The code gets a fixed prefix before UrlUtil builds the link; for example, "AB12" becomes
        // "QNSJ_AB12".
        String url = UrlUtil.getShareInviteCodeUrl(String.format("QNSJ_%s", inviteCode));
        Drawable iconDrawable = getActivity().getDrawable(R.mipmap.ic_launcher);
        Bitmap bitmap = null;
        // A BitmapDrawable hands over its own bitmap. Any other drawable, such as a vector or
        // adaptive icon, is drawn onto a new ARGB_8888 bitmap at its intrinsic size.
        if (iconDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            iconDrawable.draw(canvas);
        }
        if (bitmap == null) {
            ToastUtil.showShort("bitmap is null");
            return;
        }
        // The drawable bitmap is used as the share thumbnail.
        ShareManager.getInstance().shareWeb(getActivity(), platform, url, bitmap, title, content);
    }
}
