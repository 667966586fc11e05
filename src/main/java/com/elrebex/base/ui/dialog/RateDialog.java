/*
 * Wraps a non-cancelable AlertDialog that asks the user to rate the app or send feedback. The
 * constructor builds the dialog and wires three views to onClick, which routes to report, rate or
 * a plain close. rate opens the package's store page and records, per user, that the prompt is no
 * longer needed. report opens FeedbackActivity, and show sizes the window after showing it.
 */
package com.elrebex.base.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.elrebex.base.R;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ScreenUtil;

public class RateDialog implements View.OnClickListener {
    private Context mContext;
    private AlertDialog mDialog;

    public RateDialog(@NonNull Context context) {
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_rate, null);

        // Not cancelable, so back presses and outside taps do not close it; only the three wired
        // views do.
        builder.setCancelable(false).setView(view);
        mDialog = builder.create();

        view.findViewById(R.id.tv_report).setOnClickListener(this);
        view.findViewById(R.id.tv_rate).setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_report == id) {
            report();
        } else if (R.id.tv_rate == id) {
            rate();
        } else if (R.id.ivClose == id) {
            // Checks isShowing, so a close tap on a dialog that is not showing does nothing.
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.cancel();
            }
        }
    }

    private void report() {
        FeedbackActivity.launchActivity(mContext);
        mDialog.cancel();
    }

    void rate() {
        try {
            String packageName = mContext.getPackageName();
            String googleMarket = "market://details?id=" + packageName;
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(googleMarket));
            mContext.startActivity(rateIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded even when opening the store failed, so the flag is cleared whenever rate runs.
        PreferenceUtil.putBooleanByUser("PREF_NEED_SHOW_RATE_DIALOG", false);
        mDialog.cancel();
    }

    public void show() {
        mDialog.show();

        Window window = mDialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is set after show() so it applies to the window that showing creates; the
            // height is left as the dialog set it.
            attributes.width = ScreenUtil.dp2px(295);
            window.setAttributes(attributes);
        }
    }
}
