/*
 * Popup promoting VIP membership, built on the package's bottom popup base with a 287 dp width.
 * The close icon only dismisses it. The more and upgrade buttons both open the VIP page tagged
 * "vippage_vip_open_pop" and then dismiss.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

public class VipOpenWindow extends BaseBottomPopupWindow implements View.OnClickListener {
    public VipOpenWindow(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setBgAlpha(0.4f);
        View view = View.inflate(mContext, R.layout.view_vip_open, null);
        setContentView(view);
        // The width matches the 287 dp used by the VIP dialogs in this package, and the height
        // follows the content.
        setWidth(ScreenUtil.dp2px(287));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.imgv_vip_open_close).setOnClickListener(this);
        view.findViewById(R.id.txt_vip_open_more).setOnClickListener(this);
        view.findViewById(R.id.txt_vip_open_upgrade).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_vip_open_close == id) {
            dismiss();
        } else if (R.id.txt_vip_open_more == id || R.id.txt_vip_open_upgrade == id) {
            StartUtil.startVipActivity(mContext, "vippage_vip_open_pop");
            dismiss();
        }
    }
}
