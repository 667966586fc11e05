/*
 * Renames one or more works, identified by ids from the intent, either in local LitePal records or
 * through a server request. launchActivity passes the ids, the current name and a local flag.
 * onCreate fills the input with the name and makes the title bar's right text run
 * updateNameAndSendBroadcast. After a successful rename, an ACTION_WORKS_RENAME event with the ids
 * and new name is sent through BroadcastReceiverManager so other screens can update. The screen
 * closes after a local update, after an empty or unchanged name, and when the request completes or
 * fails.
 */
package com.elrebex.base.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 作品重命名Activity
 */
public class WorksRenameActivity extends BaseFragmentActivity
{
    private TitleBar mTitlebar;
    private EditText mNameEditText;        //作品名输入框

    private long[] mWorksIdList;           //作品id列表
    private String mWorksOriginName;       //作品原名
    private boolean mWorksIsLocal;         //作品是否是本地作品

    /**
     * 跳转到作品重命名界面
     * @param context
     * @param worksIdList
     * @param worksName
     * @param isLocalDesign
     */
    public static void launchActivity(Context context, long[] worksIdList, String worksName, boolean isLocalDesign)
    {
        // Returns silently without launching for a null context or an empty id list; no
        // FLAG_ACTIVITY_NEW_TASK is added here.
        if (context == null || worksIdList == null || worksIdList.length == 0)
        {
            return;
        }

        Intent intent = new Intent(context, WorksRenameActivity.class);
        intent.putExtra("EXTRA_WORKS_ID_LIST", worksIdList);
        intent.putExtra("EXTRA_WORKS_NAME", worksName);
        intent.putExtra("EXTRA_WORKS_IS_LOCAL", isLocalDesign);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        // White status bar, parsed from a hex colour string.
        return ConvertUtil.convertColorToInt("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_rename);

        mTitlebar = findViewById(R.id.customv_titlebar);
        mNameEditText = (EditText)findViewById(R.id.et_name);
        // Without an intent mWorksIdList stays null, and confirming then just closes the screen.
        if(getIntent() != null)
        {
            mWorksIdList = getIntent().getLongArrayExtra("EXTRA_WORKS_ID_LIST");
            mWorksOriginName = getIntent().getStringExtra("EXTRA_WORKS_NAME");
            // The field is prefilled only with a non-empty name, so an empty one leaves it blank.
            if(!TextUtils.isEmpty(mWorksOriginName))
            {
                mNameEditText.setText(mWorksOriginName);
            }
            mWorksIsLocal = getIntent().getBooleanExtra("EXTRA_WORKS_IS_LOCAL", false);
        }

        mTitlebar.setOnBackBtnClickListener(new TitleBar.OnBackBtnClickListener()
        {
            @Override
            public void onBackBtnClick()
            {
                finish();
            }
        });
        mTitlebar.setOnRightTextViewOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateNameAndSendBroadcast();
            }
        });
    }

    /**
     * 修改作品名称
     */
    private void updateNameAndSendBroadcast()
    {
        final String newName = mNameEditText.getText().toString();
        // The comparison uses the exact string with no trimming, so "A " differs from "A"; an
        // empty or unchanged name closes without saving or broadcasting.
        if(mWorksIdList == null || mWorksIdList.length == 0 || TextUtils.isEmpty(newName) || TextUtils.equals(newName, mWorksOriginName))
        {
            finish();
            return;
        }

        if(mWorksIsLocal)
        {
            //修改本地保存的作品名
            for(int i = 0; i < mWorksIdList.length; ++i)
            {
                ContentValues values = new ContentValues();
                values.put("name", newName);
                // Runs one updateAll per id on EditContent rows matching the current user and that
                // works id, setting the "name" column; ids {3, 8} give two updates.
                LitePal.updateAll(EditContent.class, values, "userId=? and worksId=?", String.valueOf(UserCache.getInstance().getUserId()), String.valueOf(mWorksIdList[i]));
            }

            //发送作品重命名广播(事件9)
            Intent event = new Intent();
            // Uses the same extra keys as launchActivity, with the full id array and the new name.
            event.putExtra("EXTRA_WORKS_ID_LIST", mWorksIdList);
            event.putExtra("EXTRA_WORKS_NAME", newName);
            BroadcastReceiverManager.getInstance().sendEvent(event, ReceiverAction.ACTION_WORKS_RENAME);

            finish();
        }
        else
        {
            // The long array is boxed into a List<Long> for updateWorkTitleV2.
            List<Long> idList = new ArrayList<>();
            for(int i = 0; i < mWorksIdList.length; ++i)
            {
                idList.add(mWorksIdList[i]);
            }
            Api.getInstance().updateWorkTitleV2(idList, newName).subscribe(new ApiListener<BaseResponse>()
            {
                @Override
                public void onCompleted()
                {
                    super.onCompleted();
                    // Both onCompleted and onError call finish, so the screen closes whatever the
                    // server says.
                    finish();
                }

                @Override
                public void onError(Throwable e)
                {
                    super.onError(e);
                    finish();
                }

                @Override
                public void onResponse(BaseResponse response)
                {
                    if (response == null)
                    {
                        return;
                    }

                    // Only a successful response sends the rename event, so listeners keep the old
                    // name on failure, and the server's message is shown as a toast.
                    if(response.isSucceed())
                    {
                        //发送作品重命名广播(事件9)
                        Intent event = new Intent();
                        event.putExtra("EXTRA_WORKS_ID_LIST", mWorksIdList);
                        event.putExtra("EXTRA_WORKS_NAME", newName);
                        BroadcastReceiverManager.getInstance().sendEvent(event, ReceiverAction.ACTION_WORKS_RENAME);
                    }
                    else
                    {
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            });
        }
    }
}
