/*
 * Small dialog fragment, 224 dp wide and placed at the top of the screen, that shows the
 * dialog_illustrate layout with an optional replacement description.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class IllustrateDialog extends BaseDialogFragment {
    private TextView mTitleTxtView;
    private TextView mDescTxtView;

    private String mIllustrateDesc;

    public static void showDialog(FragmentManager fragmentManager) {
        if(fragmentManager == null) {
            return;
        }

        // A null manager shows nothing; the new instance carries no description, so the layout's
        // own text is kept.
        new IllustrateDialog().showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public int getDialogWidth() {
        return ScreenUtil.dp2px(224);
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mTitleTxtView = view.findViewById(R.id.txt_title);
        mDescTxtView = view.findViewById(R.id.txt_desc);
        // setIllustrateDesc must be called before the view is created; a null or empty value
        // leaves the layout's text in place.
        if(!TextUtils.isEmpty(mIllustrateDesc)) {
            mDescTxtView.setText(mIllustrateDesc);
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.dialog_illustrate;
    }

    public void setIllustrateDesc(String mIllustrateDesc) {
        this.mIllustrateDesc = mIllustrateDesc;
    }

    @Override
    public int styleResID() {
        return R.style.dialog;
    }

    @Override
    public int getDialogGravity()
    {
        return Gravity.TOP;
    }
}
