/*
 * Fixed-width 294dp dialog with a close icon, an import action and a "not asking" checkbox, all
 * reported through OnBusinessialImportListener. The layout is built in initView, which the base
 * constructor calls, and it uses the base dimming with a lighter alpha. The import action notifies
 * the listener and then dismisses, while the checkbox reports each change without closing the
 * popup.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class BusinessialImportWindow extends BaseBottomPopupWindow implements View.OnClickListener{
    private CheckBox mNotAskingCheckBox;
    /**
     * This initializer runs after initView has returned from the super constructor, so a listener
     * assigned inside initView would be cleared here.
     */
    private OnBusinessialImportListener mListener = null;

    public BusinessialImportWindow(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Base-class fields are already initialized when initView runs, so 0.4 replaces the 0.6
        // default and is used when the popup is shown.
        setBgAlpha(0.4f);
        View rootView = View.inflate(mContext, R.layout.view_businessial_import, null);
        setContentView(rootView);
        setWidth(ScreenUtil.dp2px(294));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background together with focusable lets a touch outside the popup or the back
        // key close it.
        setBackgroundDrawable(new BitmapDrawable());

        mNotAskingCheckBox = rootView.findViewById(R.id.cb_not_asking);
        // Each checked change is reported at once; if no listener has been set yet, the change is
        // simply not reported.
        mNotAskingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(null != mListener){
                    mListener.onNotAskingCheckedChanged(isChecked);
                }
            }
        });

        rootView.findViewById(R.id.imgv_close).setOnClickListener(this);
        rootView.findViewById(R.id.txt_go_import).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close only dismisses, while the import action notifies the listener first, so the
        // listener runs while the popup is still showing.
        if(R.id.imgv_close == id){
            dismiss();
        }else if(R.id.txt_go_import == id){
            if(null != mListener){
                mListener.onDoImportClick();
            }
            dismiss();
        }
    }

    public void setOnBusinessialImportListener(OnBusinessialImportListener listener){
        mListener = listener;
    }

    public interface OnBusinessialImportListener{
        void onNotAskingCheckedChanged(boolean isChecked);
        void onDoImportClick();
    }
}
