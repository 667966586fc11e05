/*
 * Popup offering a VIP discount with a live countdown in hours, minutes and seconds; either
 * function view opens VipActivity and closes the window. startCountdown runs a Timer tick every
 * second off the main thread and posts each remaining-seconds value to a Handler. The handler then
 * updates the text, or dismisses the window once time is up. The dismiss listener cancels the
 * timer whichever way the window closes.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.design.activity.VipActivity;
import com.elrebex.design.util.DisplayUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VipDiscountWindow extends BasePopupWindow{

    @BindView(R.id.txt_remaining_hour)
    TextView mRemainingHourTxtView;

    @BindView(R.id.txt_remaining_minute)
    TextView mRemainingMinuteTxtView;

    @BindView(R.id.txt_remaining_second)
    TextView mRemainingSecondTxtView;

    @BindView(R.id.txt_discount_value)
    TextView mDiscountValueTxtView;

    private Handler handler = null;
    private Timer countdownTimer = null;

    public VipDiscountWindow(Context context) {
        super(context);
    }

    @Override
    protected void initContentView() {
        setDimAlpha(0.4f);
        View view = View.inflate(context, R.layout.window_vip_discount, null);
        ButterKnife.bind(this, view);
        setContentView(view);
        setWidth(DisplayUtils.dpToPx(287.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }
        });
    }

    @OnClick(R.id.img_close)
    public void onCloseClick() {
        dismiss();
    }

    @OnClick({R.id.txt_vip, R.id.img_receive})
    public void onFunctionClick(View v) {
        VipActivity.start(context, "vippage_vip_discount_pop");
        dismiss();
    }

    /**
     * Any earlier timer is cancelled first, so only one countdown ticks at a time. Handler()
     * attaches to the calling thread's looper, so text updates run on whichever thread first calls
     * startCountdown; for them to reach the views, that should be the main thread.
     */
    public void startCountdown(long endTime) {
        // 每秒刷新一次
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (handler == null) {
            handler = new Handler();
        }

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            private void updateCountdownText(long countdown) {
                if (countdown < 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }

                    dismiss();
                    return;
                }

                // 3725 seconds gives 01, 02 and 05. Hours are not wrapped at 24, so 90000 seconds
                // shows 25.
                int hour = (int) (countdown / 3600);
                int minute = (int) (countdown / 60 % 60);
                int second = (int) (countdown % 60);

                if (mRemainingHourTxtView != null && mRemainingMinuteTxtView != null && mRemainingSecondTxtView != null) {
                    mRemainingHourTxtView.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
                    mRemainingMinuteTxtView.setText(minute < 10 ? "0" + minute : String.valueOf(minute));
                    mRemainingSecondTxtView.setText(second < 10 ? "0" + second : String.valueOf(second));
                }
            }

            @Override
            public void run() {
                // Long division truncates toward zero, so anything from 999 ms before the deadline
                // to 999 ms after it shows 0. The window closes only once the deadline is at least
                // a full second past.
                long countdown = (endTime - System.currentTimeMillis()) / 1000;
                if (handler != null) {
                    handler.post(() -> updateCountdownText(countdown));
                }
            }
        }, 0, 1000);
    }

    public void setDiscountValue(float discountValue) {
        // Shows the value times ten, truncated; 0.75 gives 7.
        mDiscountValueTxtView.setText(String.valueOf((int) (discountValue * 10)));
    }
}
