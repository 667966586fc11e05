/*
 * Shows a static help screen. The back icon closes it, and the email row calls
 * AppUtil.sendFeedbackEmail.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.AppUtil;

public class HelpActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static void launchActivity(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added here, so the context passed in is expected to be an
        // Activity.
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_email).setOnClickListener(this);
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.llayout_email == id) {
            AppUtil.sendFeedbackEmail(this);
        }
    }
}
