/*
 * Lets the user edit a works item's name, either in the local LitePal database or on the server,
 * depending on the isLocal extra. start puts the id, current name and isLocal flag into the
 * intent. onCreate reads these and fills the edit box, and tapping the title bar's right text
 * calls submitRename. A successful rename sends the id and new name through EventBroadcaster with
 * event 9, and the screen then closes.
 */
package com.elrebex.design.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrebex.design.R;
import com.elrebex.design.draft.EventBroadcaster;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.ui.TitleBar;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.ToastUtils;

import org.litepal.LitePal;

public class WorksRenameActivity extends BaseFragmentActivity
{
    public static void start(Context context, long worksId, String worksName, boolean isLocal)
    {
        // A null context makes start return without doing anything.
        if(context == null)
        {
            return;
        }

        Intent intent = new Intent(context, WorksRenameActivity.class);
        intent.putExtra("EXTRA_WORKS_ID", worksId);
        intent.putExtra("EXTRA_WORKS_NAME", worksName);
        intent.putExtra("EXTRA_WORKS_IS_LOCAL", isLocal);
        context.startActivity(intent);
    }

    @BindView(R.id.customTitleBar)
    TitleBar mTitlebar;
    @BindView(R.id.et_name)
    EditText mNameEditText;

    /**
     * Id of the works item to rename; it is 0 when the extra is missing, and submitRename treats 0
     * as nothing to rename.
     */
    private long worksId;
    /**
     * Name at the time the screen opened, used to detect an unchanged entry.
     */
    private String worksName;
    /**
     * True renames EditContent rows in the local database; false renames the item through
     * ApiManager.
     */
    private boolean isLocal;

    @Override
    protected int getStatusBarColor()
    {
        return ColorUtils.parseHexColor("#ffffff");
    }

    @Override
    protected boolean isStatusBarLightMode()
    {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_rename);
        ButterKnife.bind(this);

        if(getIntent() != null)
        {
            worksId = getIntent().getLongExtra("EXTRA_WORKS_ID", 0);
            worksName = getIntent().getStringExtra("EXTRA_WORKS_NAME");
            if(!TextUtils.isEmpty(worksName))
            {
                mNameEditText.setText(worksName);
            }

            isLocal = getIntent().getBooleanExtra("EXTRA_WORKS_IS_LOCAL", false);
        }

        mTitlebar.setOnBackBtnClickListener(new TitleBar.OnBackClickListener()
        {
            @Override
            public void onBackClick()
            {
                finish();
            }
        });

        mTitlebar.setOnRightTextViewOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitRename();
            }
        });
    }

    private void submitRename()
    {
        String newName = mNameEditText.getText().toString();
        // An id of 0, an empty field or an unchanged name closes the screen without writing
        // anything; e.g. leaving "Poster" as "Poster" just finishes.
        if(0 == worksId || TextUtils.isEmpty(newName) || TextUtils.equals(newName, worksName))
        {
            finish();
            return;
        }

        if(isLocal)
        {
            ContentValues values = new ContentValues();
            values.put("name", newName);
            String where = "userId=? and worksId=?";
            // Only rows with this user's id and this worksId are updated, with the two values
            // bound to the ? placeholders in that order.
            int updateCount = LitePal.updateAll(EditContent.class, values, where, String.valueOf(UserCache.getInstance().getUserId()), String.valueOf(worksId));
            // When no row matches, no event is sent and the screen stays open.
            if(updateCount > 0)
            {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_WORKS_ID", worksId);
                intent.putExtra("EXTRA_WORKS_NAME", newName);
                EventBroadcaster.getInstance().sendEvent(intent, 9);
                finish();
            }
        }
        else
        {
            // The server path closes the screen in onError and in onComplete, so it closes whether
            // or not the rename succeeds; a refused rename shows the server message as a toast.
            ApiManager.getInstance().renameWorks(worksId, newName).subscribe(new BaseApiObserver<BaseResponse>()
            {
                @Override
                public void onError(Throwable e)
                {
                    super.onError(e);
                    finish();
                }

                @Override
                public void onSuccess(BaseResponse response)
                {
                    if(response == null)
                    {
                        return;
                    }

                    if(response.isSucceed())
                    {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_WORKS_ID", worksId);
                        intent.putExtra("EXTRA_WORKS_NAME", newName);
                        EventBroadcaster.getInstance().sendEvent(intent, 9);
                    }
                    else
                    {
                        ToastUtils.showToastTextWithAppContext(response.getMsg());
                    }
                }

                @Override
                public void onComplete()
                {
                    super.onComplete();
                    finish();
                }
            });

        }

    }
}
