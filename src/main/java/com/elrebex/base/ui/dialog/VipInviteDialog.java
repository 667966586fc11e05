/*
 * Shows a fixed-width VIP invite dialog whose forgo and close buttons only dismiss it, while the
 * invite button resolves the user's invite code, copies it to the clipboard and opens a web page.
 * The code is resolved in up to three steps: the per-user preference first, then the server's
 * existing code, and, if that code comes back empty, a request that creates one. Every failure
 * path hands an empty string to the callback, which the click handler treats as failure and
 * answers with a toast. A non-empty code is saved to the same preference key that is read first,
 * so later taps skip the network.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.util.ClipBoardUtils;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

public class VipInviteDialog extends BaseDialogFragment implements View.OnClickListener
{
    /**
     * Each branch shown ends in one call to cb, with either a code or an empty string as the
     * failure signal, so callers only need to test for empty.
     */
    private void getInviteCode(final DesignCallback.OnComplete1<String> cb)
    {
        // Reads a per-user value under the same key that onClick writes, so a code fetched once is
        // reused without any request.
        String localInviteCode = PreferenceUtil.getStringByUser("PREF_KEY_INVITE_CODE", "");
        if(!TextUtils.isEmpty(localInviteCode))
        {
            cb.onComplete(localInviteCode);
            return;
        }

        Api.getInstance().getInviteCode().subscribe(new ApiListener<BaseResponse<InviteCodeResponse>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                // A network error becomes the empty-string failure value rather than being passed
                // on as an exception.
                super.onError(e);
                cb.onComplete("");
            }

            @Override
            public void onResponse(BaseResponse<InviteCodeResponse> response)
            {
                // A null or unsuccessful response also maps to the empty-string failure value.
                if(null != response && response.isSucceed())
                {
                    InviteCodeResponse inviteCodeResponse = response.getResult();
                    String inviteCode = inviteCodeResponse.getInviteCode();
                    if(TextUtils.isEmpty(inviteCode))
                    {
                        //如果邀请码为空 则主动请求 创建邀请码
                        Api.getInstance().createInviteCode().subscribe(new ApiListener<BaseResponse<InviteCodeResponse>>()
                        {
                            @Override
                            public void onCompleted()
                            {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                super.onError(e);
                                cb.onComplete("");
                            }

                            @Override
                            public void onResponse(BaseResponse<InviteCodeResponse> response)
                            {
                                // The created code is passed through unchecked; if it is empty,
                                // onClick still ends in the failure toast.
                                if(null != response && response.isSucceed())
                                {
                                    InviteCodeResponse inviteCodeResponse = response.getResult();
                                    cb.onComplete(inviteCodeResponse.getInviteCode());
                                }
                                else
                                {
                                    cb.onComplete("");
                                }
                            }
                        });
                    }
                    else
                    {
                        cb.onComplete(inviteCode);
                    }
                }
                else
                {
                    cb.onComplete("");
                }
            }
        });
    }

    /**
     * A null manager is ignored silently; each call creates and shows a new instance with an empty
     * tag.
     */
    public static void showDialog(FragmentManager manager)
    {
        if(null == manager)
        {
            return;
        }

        new VipInviteDialog().showAllowingStateLoss(manager, "");
    }

    @Override
    public int getDialogWidth()
    {
        // 294 dp is converted to pixels, so the width scales with screen density.
        return ScreenUtil.dp2px(294);
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        rootView.findViewById(R.id.txt_invite).setOnClickListener(this);

        rootView.findViewById(R.id.txt_forgo).setOnClickListener(this);

        rootView.findViewById(R.id.imgv_close).setOnClickListener(this);
    }

    @Override
    public int layoutResID()
    {
        return R.layout.dialog_vip_invite;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Forgo and close behave the same and only dismiss the dialog.
        if(R.id.txt_forgo == id || R.id.imgv_close == id)
        {
            dismissAllowingStateLoss();
        }
        else if(R.id.txt_invite == id)
        {
            getInviteCode(new DesignCallback.OnComplete1<String>()
            {
                @Override
                public void onComplete(String inviteCode)
                {
                    // Only a non-empty code is cached; caching happens before the context check,
                    // so the code is kept even if the fragment has detached by the time the
                    // request returns.
                    if(!TextUtils.isEmpty(inviteCode))
                    {
                        PreferenceUtil.putStringByUser("PREF_KEY_INVITE_CODE", inviteCode);

                        // The callback can arrive asynchronously after the fragment has detached,
                        // when getContext returns null; in that case the clipboard copy and page
                        // launch are skipped.
                        if(null == getContext())
                        {
                            return;
                        }

                        ClipBoardUtils.setClipBoardDatas(getContext(), inviteCode);

                        WebViewActivity.launchActivity(getContext(), "VIP特权免费领", UrlUtil.getShareToGetViPUrl());
                    }
                    else
                    {
                        ToastUtil.showShort("getInviteCode failed");
                    }
                }
            });
        }
    }

    @Override
    public int styleResID()
    {
        return R.style.BottomDialogStyle;
    }
}
