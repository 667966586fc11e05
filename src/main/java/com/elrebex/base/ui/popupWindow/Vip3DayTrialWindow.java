/*
 * DialogFragment popup offering a three-day VIP trial. Its confirm button starts a Google Play
 * purchase of the overseas yearly subscription through the application object. setParentActivity
 * must be called before showAllowingStateLoss, because that activity supplies both the
 * FragmentManager that adds the fragment and the activity the purchase runs against. The window is
 * sized and animated in onCreateView before the layout is inflated.
 */
package com.elrebex.base.ui.popupWindow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.ScreenUtil;

import java.lang.reflect.Field;

public class Vip3DayTrialWindow extends DialogFragment implements View.OnClickListener {
    private FragmentActivity mActivity;
    private View mContentView;
    private TextView mDiscountValueTxtView;
    private TextView mDiscountMoreTxtView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_vip_discount_close == id) {
            dismiss();
        } else if (R.id.txt_vip_discount_use == id) {
            // The instanceof check also rejects null. If setParentActivity was never called, the
            // button does nothing and the popup stays open.
            if (mActivity instanceof FragmentActivity) {
                BaseApplication.getDefaultApplication().doGooglePay(mActivity, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID, null);
                dismiss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog's window is configured before inflating: zero decor padding, 287 dp width,
        // wrap-content height, centring and the bottom-dialog animation. A ColorDrawable with no
        // colour set draws nothing, which replaces the default dialog background.
        Window window = getDialog().getWindow();
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.dp2px(287);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.view_vip_3day_trial, container, false);
        mDiscountValueTxtView = mContentView.findViewById(R.id.txt_vip_discount_value);
        mDiscountMoreTxtView = mContentView.findViewById(R.id.txt_vip_discount_more);
        // The yearly price is a fixed string literal formatted into the resource text, so it does
        // not follow the store's price or currency.
        mDiscountMoreTxtView.setText(String.format(getString(R.string.year_after_trial_ends), "$36.99"));
        mContentView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_vip_discount_use).setOnClickListener(this);
        return mContentView;
    }

    public void setParentActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Repeats what DialogFragment.show does, but commits with commitAllowingStateLoss so it can be
     * called after the activity has saved its state without throwing. The two private flags are
     * set by reflection to the values show itself sets. If the reflection fails, the exception is
     * printed and the fragment is still added.
     */
    public void showAllowingStateLoss(@Nullable String tag) {
        try {
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);

            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mActivity must already be set through setParentActivity, or this line throws a
        // NullPointerException.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
