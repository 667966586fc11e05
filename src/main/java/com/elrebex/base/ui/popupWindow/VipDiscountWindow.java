/*
 * DialogFragment popup advertising a time-limited VIP discount, with a countdown that updates
 * every second until a given end time and then closes the popup. setDiscountEndTimestamp starts a
 * java.util.Timer whose background task computes the remaining seconds and posts the display
 * update to a Handler, so view changes run on that Handler's thread. Both onDismiss and each new
 * countdown cancel the previous timer. setDiscountValue and setIsFromGuideActivity write into
 * views found in onCreateView, so they work only after the view exists. setParentActivity must
 * come before showAllowingStateLoss and any button press.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class VipDiscountWindow extends DialogFragment implements View.OnClickListener {
    private FragmentActivity mActivity;
    private View mContentView;
    private TextView mDiscountValueTxtView;
    private TextView mRemainingHourTxtView;
    private TextView mRemainingMinuteTxtView;
    private TextView mRemainingSecondTxtView;

    private ImageView mBgImageView;

    /**
     * Created lazily by setDiscountEndTimestamp on the calling thread's Looper. That method must
     * therefore be called from a thread that has a Looper, normally the main thread.
     */
    private Handler mMainHandler = null;
    /**
     * Replaced each time a countdown starts. It is set to null once cancelled, whether by
     * onDismiss, by a new countdown or by the time running out.
     */
    private Timer mDiscountTimer = null;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_vip_discount_close == id) {
            // Uses the dismiss variant that tolerates saved state, matching how the popup is
            // shown.
            dismissAllowingStateLoss();
        } else if (R.id.txt_vip_discount_use == id || R.id.txt_vip_discount_more == id) {
            StartUtil.startVipActivity(mActivity, "vippage_vip_discount_pop");
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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

        mContentView = inflater.inflate(R.layout.view_vip_discount, container, false);
        mDiscountValueTxtView = mContentView.findViewById(R.id.txt_vip_discount_value);
        mRemainingHourTxtView = mContentView.findViewById(R.id.txt_vip_discount_remaining_time_hour);
        mRemainingMinuteTxtView = mContentView.findViewById(R.id.txt_vip_discount_remaining_time_minute);
        mRemainingSecondTxtView = mContentView.findViewById(R.id.txt_vip_discount_remaining_time_second);
        mBgImageView = mContentView.findViewById(R.id.imgv_vip_discount_bg);
        mContentView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_vip_discount_use).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_vip_discount_more).setOnClickListener(this);

        // The discount value is hidden on the overseas build, although setDiscountValue still
        // writes text into it.
        mDiscountValueTxtView.setVisibility(BaseApplication.getDefaultApplication().isOverseasVersion() ? View.GONE : View.VISIBLE);
        return mContentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cancelling here stops the timer thread, so it no longer posts updates for a dismissed
        // fragment.
        super.onDismiss(dialog);
        if (mDiscountTimer != null) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }
    }

    public void setDiscountEndTimestamp(final long endTimestamp) {
        // Cancelling any earlier timer keeps at most one countdown running per popup.
        if (mDiscountTimer != null) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        if (mMainHandler == null) {
            mMainHandler = new Handler();
        }

        mDiscountTimer = new Timer();
        // A delay of 0 runs the first tick immediately, then every 1000 ms after that.
        mDiscountTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Remaining time in whole seconds. Integer division truncates toward zero, so 500
                // ms past the end gives 0 and shows 00:00:00. The popup closes only on the next
                // tick, when -1500 ms gives -1.
                long duration = (endTimestamp - System.currentTimeMillis()) / 1000;
                if (mMainHandler != null) {
                    mMainHandler.post(() -> {
                        if (duration < 0) {
                            // The timer is cancelled before dismissing so no further ticks post
                            // after the countdown expires.
                            if (mDiscountTimer != null) {
                                mDiscountTimer.cancel();
                                mDiscountTimer = null;
                            }
                            dismissAllowingStateLoss();
                        } else {
                            // Example: 3725 seconds gives hour 1, minute 2 and second 5, shown as
                            // 01, 02 and 05. Hours do not wrap at 24, so 90000 seconds shows 25.
                            int hour = (int) (duration / 3600);
                            int minute = (int) (duration % 3600 / 60);
                            int second = (int) (duration % 60);
                            // Ticks that arrive before onCreateView has found the text views skip
                            // the update instead of failing.
                            if (mRemainingHourTxtView != null && mRemainingMinuteTxtView != null && mRemainingSecondTxtView != null) {
                                mRemainingHourTxtView.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
                                mRemainingMinuteTxtView.setText(minute < 10 ? "0" + minute : String.valueOf(minute));
                                mRemainingSecondTxtView.setText(second < 10 ? "0" + second : String.valueOf(second));
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    public void setDiscountValue(String discount) {
        // Null or empty input leaves the current text unchanged. Non-numeric text makes
        // Float.parseFloat throw NumberFormatException.
        if (TextUtils.isEmpty(discount)) {
            return;
        }
        // Multiplies by ten and truncates. For example, "0.8" shows 8, and "0.75" becomes 7.5 and
        // shows 7.
        mDiscountValueTxtView.setText(String.valueOf((int) (Float.parseFloat(discount) * 10)));
    }

    public void setIsFromGuideActivity(boolean isFromGuideActivity) {
        // Chooses between two background images. It needs onCreateView to have run first, because
        // mBgImageView is null before that.
        if (isFromGuideActivity) {
            mBgImageView.setImageResource(R.drawable.bg_vip_discount2);
        } else {
            mBgImageView.setImageResource(R.drawable.bg_vip_discount);
        }
    }

    public void setParentActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Same manual show as the trial popup: sets the two DialogFragment flags by reflection, prints
     * any failure, then adds the fragment with a commit that tolerates saved state. It needs
     * mActivity to be set first.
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
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
