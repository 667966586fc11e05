/*
 * Offers a bottom sheet that chooses between a high-definition save without a watermark and a
 * standard save with a watermark, where the standard option depends on a stored count.
 * onCreateView resets that count when the stored first-show timestamp falls on an earlier day. It
 * then labels the standard option with the remaining uses and enables or disables it from the
 * count. A tap on either option dismisses the sheet and calls the matching OnSavePromptListener
 * method. showDialog sets the listener right after committing the add transaction.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Color;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MattingConfirmPromptDialog extends DialogFragment implements View.OnClickListener {
    private View mContentView;
    private TextView mLeftTimeTxtView;

    /**
     * May be null; both option handlers check it, so without a listener a tap only dismisses the
     * sheet.
     */
    private OnSavePromptListener mListener;

    public static void showDialog(FragmentManager fragmentManager, OnSavePromptListener listener) {
        if (null == fragmentManager) {
            return;
        }
        MattingConfirmPromptDialog mattingConfirmPromptDialog = new MattingConfirmPromptDialog();
        // The listener is set after the commit, but the commit is carried out later, so the
        // listener is in place once the view and its click handlers exist.
        mattingConfirmPromptDialog.showAllowingStateLoss(fragmentManager, "");
        mattingConfirmPromptDialog.setOnSavePromptListener(listener);
    }

    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each of the three views dismisses the sheet; only the two option views also notify the
        // listener.
        if (R.id.clayout_hd_vip == id) {
            onHDVipClick();
        } else if (R.id.txt_sd_free_matting_desc == id) {
            onSDClick();
        } else if (R.id.txt_cancel == id) {
            onCancelClick();
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        attributes.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_matting_confirm_prompt, container, false);
        mLeftTimeTxtView = mContentView.findViewById(R.id.txt_sd_free_matting_desc);

        // Defaults to -1 when no first-show timestamp is stored; that instant lies in a year
        // before the current one, so the count is reset.
        long firstShowFreeMattingTimestamp = PreferenceUtil.getLong("PREF_FREE_MATTING_FIRST_SHOW_TIMESTAMP", -1);
        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");
        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MM");
        SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");

        // Year, month and day are compared in turn, so the count resets only when the stored date
        // is strictly earlier than today. For example, a stored month 3 in the current year, while
        // Calendar reports index 3 (4 after adding one), resets it; a timestamp from earlier today
        // keeps it.
        int year = Integer.valueOf(simpleDateFormatYear.format(firstShowFreeMattingTimestamp));
        int month = Integer.valueOf(simpleDateFormatMonth.format(firstShowFreeMattingTimestamp));
        int day = Integer.valueOf(simpleDateFormatDay.format(firstShowFreeMattingTimestamp));
        if (year < Calendar.getInstance().get(Calendar.YEAR)) {
            PreferenceUtil.putInt("PREF_FREE_MATTING_TIMES", 0);
        } else if (year == Calendar.getInstance().get(Calendar.YEAR)) {
            // Calendar.MONTH is zero-based while the MM pattern is one-based, hence the +1 in both
            // comparisons.
            if (month < (Calendar.getInstance().get(Calendar.MONTH) + 1)) {
                PreferenceUtil.putInt("PREF_FREE_MATTING_TIMES", 0);
            } else if (month == (Calendar.getInstance().get(Calendar.MONTH) + 1)) {
                if (day < (Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
                    PreferenceUtil.putInt("PREF_FREE_MATTING_TIMES", 0);
                }
            }
        }

        // The label shows 1 minus the count: no uses shows 1 left, one use shows 0. Only a count
        // of exactly 1 disables the option and greys its text.
        int freeMattingTimes = PreferenceUtil.getInt("PREF_FREE_MATTING_TIMES", 0);
        mLeftTimeTxtView.setText(String.format(getString(R.string.sd_no_watermark_format), 1 - freeMattingTimes));
        if (freeMattingTimes == 1) {
            mLeftTimeTxtView.setEnabled(false);
            mLeftTimeTxtView.setClickable(false);
            mLeftTimeTxtView.setTextColor(Color.parseColor("#FF666666"));
        } else {
            mLeftTimeTxtView.setEnabled(true);
            mLeftTimeTxtView.setClickable(true);
            mLeftTimeTxtView.setTextColor(Color.parseColor("#FF333333"));
        }

        mContentView.findViewById(R.id.clayout_hd_vip).setOnClickListener(this);
        mLeftTimeTxtView.setOnClickListener(this);
        mContentView.findViewById(R.id.txt_cancel).setOnClickListener(this);

        return mContentView;
    }

    public void onHDVipClick() {
        // Dismisses before notifying, so the listener runs while the sheet is already closing.
        dismissAllowingStateLoss();
        if (null != mListener) {
            mListener.onSaveHDWithoutWatermark();
        }
    }

    public void onSDClick() {
        dismissAllowingStateLoss();
        if (null != mListener) {
            mListener.onSaveSDWithWatermark();
        }
    }

    public void setOnSavePromptListener(OnSavePromptListener listener) {
        mListener = listener;
    }

    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        // 适应androidx 中DialogFragment中的mDismissed导致的dialog show的时候没有起作用的问题
        try {
            // The fragment is added through a transaction instead of show(), so the private fields
            // that show() would set are set here by reflection; a failure is only logged and the
            // add still happens.
            Class<?> clazz = DialogFragment.class;
            final Field mDismissedField = clazz.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);
            final Field mShownByMeField = clazz.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Implemented by the caller of showDialog; each option tap calls exactly one of these methods.
     */
    public interface OnSavePromptListener {
        void onSaveHDWithoutWatermark();

        void onSaveSDWithWatermark();
    }
}
