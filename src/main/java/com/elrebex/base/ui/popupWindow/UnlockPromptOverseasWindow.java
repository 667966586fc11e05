/*
 * Shows a prompt over a dimmed background, as wide as the screen minus 48 converted with sp2px.
 * The close icon dismisses it. The experience button opens the VIP page with the source
 * "vippage_unlock_pop", then dismisses.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

public class UnlockPromptOverseasWindow  extends BaseBottomPopupWindow implements View.OnClickListener
{
    public UnlockPromptOverseasWindow(Context context)
    {
        super(context);
    }

    @Override
    protected void initView() {
        setBgAlpha(0.4f);
        final View view = View.inflate(mContext, R.layout.window_unlock_prompt_overseas, null);
        setContentView(view);
        setWidth(ScreenUtil.getScreenWidthPx(mContext) - ScreenUtil.sp2px(48));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());

        // Both clickable views share onClick, which tells them apart by view id.
        view.findViewById(R.id.imgv_close).setOnClickListener(this);
        view.findViewById(R.id.txt_experience).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_close == id)
        {
            dismiss();
        }
        else if (R.id.txt_experience == id)
        {
            // The VIP page is started before dismiss, which closes only this popup.
            StartUtil.startVipActivity(mContext, "vippage_unlock_pop");
            dismiss();
        }
    }
}
