/*
 * Full-height bottom dialog fragment that lets the user spend a remaining H5 design quota, pay
 * once, or go to the VIP page. showDialog stores the activity, header text and listener on a new
 * instance and adds it with state loss allowed. onCreateView styles the window, binds clicks and
 * starts the price request whose response fills in the pay option. onViewCreated then chooses
 * which options are visible from the cached user's quota and VIP status. Click paths end in
 * delayDismiss, except when the pay or VIP path returns early for missing data.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import java.lang.reflect.Field;

/**
 * 解锁H5设计权限对话框
 */
public class UnlockH5RightsDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Product type sent both to the price request and to the payment screen, so both refer to the
     * same product.
     */
    static final int H5_PRICE_PRODUCT_TYPE = 10;

    private View mContentView;
    private FragmentActivity mActivity;
    private OnUnlockH5RightsListener mListener;
    private ImageView mCloseImgView;
    private TextView mDescTxtView;
    private String mUnlockTextString;
    private ConstraintLayout mUnlockLayout;
    private ConstraintLayout mPayLayout;
    private ConstraintLayout mVipLayout;
    private TextView mPayPriceTxtView;
    private TextView mPayDescTxtView;
    private TextView mUnlockTxtView;
    /**
     * Null until a successful price response arrives; the pay click is ignored while it is null.
     */
    private VipComboContent mUnlockPrice;

    private void delayDismiss() {
        // The Handler binds to the calling thread's looper, here the UI thread that dispatches
        // clicks, so the dismissal runs 100 ms later on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 100);
    }

    /**
     * 显示对话框
     * @param activity
     * @param headStr
     * @param listener
     */
    public static void showDialog(FragmentActivity activity, String headStr, OnUnlockH5RightsListener listener) {
        if(activity == null) {
            return;
        }

        UnlockH5RightsDialog dialog = new UnlockH5RightsDialog();
        dialog.setParentActivity(activity);
        dialog.setUnlockTextString(headStr);
        dialog.setOnUnlockH5RightsListener(listener);
        // State is set before the add because onCreateView and onViewCreated read the listener and
        // header text once the transaction runs.
        dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "");
    }


    /**
     * 显示对话框
     * @param activity
     * @param listener
     */
    public static void showDialog(FragmentActivity activity, OnUnlockH5RightsListener listener) {
        // An empty header keeps the layout's own unlock text, since onViewCreated only replaces it
        // when the string is non-empty.
        showDialog(activity, "", listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.imgv_close == id || R.id.llayout_mask == id){

            // The close icon is hidden at once so that it disappears before the delayed dismissal.
            // Tapping the mask behind the dialog closes it the same way.
            mCloseImgView.setVisibility(View.GONE);
            // 延迟100毫秒退出对话框
            delayDismiss();
        } else if(R.id.clayout_unlock == id){
            if(null != mListener) {
                mListener.onUnlockH5DesignClick();
            }
            // 延迟100毫秒退出对话框
            delayDismiss();
        } else if(R.id.clayout_pay == id) {
            // Before the price response arrives, or after it fails, mUnlockPrice is null and
            // tapping pay does nothing.
            if(null == mActivity || null == mUnlockPrice) {
                return;
            }
            PaymentMethodActivity.launchActivity(mActivity, getString(R.string.unlock_h5_rights),
                    mUnlockPrice.price, 0, H5_PRICE_PRODUCT_TYPE, 1, 0, "", "direct_unlock_h5_rights", "");

            delayDismiss();
        } else if(R.id.clayout_vip == id){
            if(null == mActivity) {
                return;
            }
            StartUtil.startVipActivity(mActivity, "vippage_unlock_h5_rights_dlg");
            delayDismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        // 设置窗口属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the raw screen height minus the status bar, for example 2400 - 80 = 2320 px,
        // so the dialog fills everything below the status bar.
        layoutParams.height = ScreenUtil.getRawScreenHeight(getContext()) - ScreenUtil.getStatusBarHeight(getContext());
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_unlock_h5rights, container, false);

        mCloseImgView = mContentView.findViewById(R.id.imgv_close);
        mDescTxtView = mContentView.findViewById(R.id.txt_desc);
        mUnlockLayout = mContentView.findViewById(R.id.clayout_unlock);
        mPayLayout = mContentView.findViewById(R.id.clayout_pay);
        mVipLayout = mContentView.findViewById(R.id.clayout_vip);
        mPayPriceTxtView = mContentView.findViewById(R.id.txt_pay_price);
        mPayDescTxtView = mContentView.findViewById(R.id.txt_pay_desc);
        mUnlockTxtView = mContentView.findViewById(R.id.txt_unlock);

        mCloseImgView.setOnClickListener(this);
        mContentView.findViewById(R.id.llayout_mask).setOnClickListener(this);
        mUnlockLayout.setOnClickListener(this);
        mPayLayout.setOnClickListener(this);
        mVipLayout.setOnClickListener(this);

        // The request starts once views exist, because its callback writes into mPayLayout,
        // mPayPriceTxtView and mPayDescTxtView, which are bound above.
        requestAndUpdatePrice();

        // 延迟300毫秒后显示关闭按钮
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCloseImgView.setVisibility(View.VISIBLE);
            }
        }, 300);

        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 根据剩余H5宣传页设计次数决定视图显示

        // 根据是否是企业VIP或VIP显示不同文案
        int maxQuotaCount;
        // Enterprise VIPs get a maximum of 10 and everyone else 3; the value only feeds the VIP
        // description text.
        if(UserCache.getInstance().isEnterpriseVip()){
            maxQuotaCount = 10;
        }else {
            maxQuotaCount = 3;
        }
        // 可用H5设计次数
        int availableH5Quota = UserCache.getInstance().getUserInfo().getH5DesignQuota();
        // With quota left, only the unlock option shows. With none, the pay option shows, plus the
        // VIP option for non-VIP users. For example, a VIP with 0 of 3 remaining sees the quota
        // text and the pay option but no VIP entry.
        if(availableH5Quota > 0){
            if(UserCache.getInstance().isVip()){
                mDescTxtView.setText(String.format(getString(R.string.h5_vip_quota_desc_format), maxQuotaCount, availableH5Quota));
            }else {
                mDescTxtView.setText(String.format(getString(R.string.h5_not_vip_quota_desc_format), availableH5Quota));
            }
            mUnlockLayout.setVisibility(View.VISIBLE);
            mPayLayout.setVisibility(View.GONE);
            mVipLayout.setVisibility(View.GONE);
        }else {
            if(UserCache.getInstance().isVip()){
                mDescTxtView.setText(String.format(getString(R.string.h5_vip_quota_desc_format), maxQuotaCount, availableH5Quota));
                mVipLayout.setVisibility(View.GONE);
            }else {
                mDescTxtView.setText(R.string.h5_quota_desc);
                mVipLayout.setVisibility(View.VISIBLE);
            }
            mUnlockLayout.setVisibility(View.GONE);
            mPayLayout.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(mUnlockTextString)){
            mUnlockTxtView.setText(mUnlockTextString);
        }
    }

    /**
     * 申请服务器返回价格并更新显示
     */
    public void requestAndUpdatePrice() {
        // 获取支付价格
        int productType = H5_PRICE_PRODUCT_TYPE;
        // On failure a toast is shown and mUnlockPrice stays null, so the pay option does nothing
        // when tapped.
        Api.getInstance().getTotalPayPrice(0, productType, 1, "", 0).subscribe(new ApiListener<BaseResponse<VipComboContent>>() {

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ToastUtil.showShort(R.string.get_price_failed);
            }

            @Override
            public void onResponse(BaseResponse<VipComboContent> response) {
                // A null response is dropped silently, without a toast.
                if (response == null) return;

                if (response.isSucceed()) {
                    mUnlockPrice = response.getResult();

                    // 如果是VIP显示折扣价格
                    if(UserCache.getInstance().isVip()) {
                        mPayLayout.setBackgroundResource(R.drawable.bg_rounded_corner_8dp);
                        String priceStr = String.format(getString(R.string.single_payment_format2),
                                response.getResult().price, Integer.parseInt(response.getResult().price) * 2);
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(priceStr);
                        // The span offsets are fixed: characters 0 to 10 keep full size, and from
                        // 10 up to but not including the last character the text is shrunk to 60%
                        // and struck through, however long the formatted price is.
                        spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.6f), 10, priceStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new StrikethroughSpan(), 10, priceStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mPayPriceTxtView.setText(spannableString);
                        mPayPriceTxtView.setTextColor(Color.WHITE);
                    }else {
                        mPayLayout.setBackgroundResource(R.drawable.bg_rounded_corner_8dp_2);
                        mPayPriceTxtView.setText(String.format(getString(R.string.single_payment_format), response.getResult().price));
                        mPayPriceTxtView.setTextColor(getResources().getColor(R.color.vip_per_text_color2));
                    }

                    // descr1 from the same response drives the pay description line; if it is
                    // empty or null, the line is hidden.
                    if(!TextUtils.isEmpty(response.getResult().descr1)){
                        mPayDescTxtView.setVisibility(View.VISIBLE);
                        mPayDescTxtView.setText(response.getResult().descr1);
                    }else {
                        mPayDescTxtView.setVisibility(View.GONE);
                    }

                } else {
                    ToastUtil.showShort(response.getMsg());
                }
            }
        });
    }

    public void setOnUnlockH5RightsListener(OnUnlockH5RightsListener listener) {
        mListener = listener;
    }

    public void setParentActivity(FragmentActivity activity){
        mActivity = activity;
    }

    public void setUnlockTextString(String unlockTextString) {
        this.mUnlockTextString = unlockTextString;
    }

    /**
     * 允许状态丢失的方式显示对话框
     * @param manager
     * @param tag
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        // The same two private DialogFragment flags that show() sets are written here so dismissal
        // behaves as for a self-shown dialog; a failed lookup is only printed.
        try {
            // 通过反射设置DialogFragment的mDismissed与mShownByMe字段
            DialogFragment dialogFragment = this;
            Field mDismissedFiled = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedFiled.setAccessible(true);
            mDismissedFiled.set(dialogFragment, false);
            Field mShownByMeFiled = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeFiled.setAccessible(true);
            mShownByMeFiled.set(dialogFragment, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Committing with state loss avoids the exception that show() throws after the activity's
        // state is saved.
        ft.commitAllowingStateLoss();
    }

    public interface OnUnlockH5RightsListener {
        void onUnlockH5DesignClick();
    }
}
