/*
 * Shows a menu of writing templates and sends each tap to the settings screen with a fixed config
 * id, so the id order in onClick must match the configs that AIWritingManager serves for those
 * ids. On create it asks for login when no user is cached. If the login flow then reports failure
 * or cancel through onEventReceive, the screen closes itself, so the menu is not left open without
 * a signed-in user.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StartUtil;

/**
 * 高级版
 */
public class AIWritingAdvancedActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Starts a new instance with no extras, because every choice this screen offers is fixed in
     * onClick.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, AIWritingAdvancedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_writing_advanced);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        findViewById(R.id.cardv_photocopy).setOnClickListener(this);
        findViewById(R.id.cardv_literary_poetry).setOnClickListener(this);
        findViewById(R.id.cardv_popular_title).setOnClickListener(this);
        findViewById(R.id.cardv_official_article).setOnClickListener(this);
        findViewById(R.id.cardv_good_recommend).setOnClickListener(this);
        findViewById(R.id.cardv_ad).setOnClickListener(this);
        findViewById(R.id.cardv_store_promotion).setOnClickListener(this);
        findViewById(R.id.cardv_product_title).setOnClickListener(this);
        findViewById(R.id.cardv_free_writing).setOnClickListener(this);

        // The layout and listeners are set before this check, so the menu is already built behind
        // the login screen when it returns.
        if (!UserCache.getInstance().isUserLogin()) {
            StartUtil.startLoginActivity(this);
        }
    }

    /**
     * Cards map to config ids 0 through 8, for example photocopy passes 0 and free writing passes
     * 8. The records button passes 1 to the record list, the same value the overseas menu passes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.imgv_records == id) {
            // 记录
            AICreationRecordListActivity.launchActivity(this, 1);
        } else if (R.id.cardv_photocopy == id) {
            AIWritingSettingActivity.launchActivity(this, 0);
        } else if (R.id.cardv_literary_poetry == id) {
            AIWritingSettingActivity.launchActivity(this, 1);
        } else if (R.id.cardv_popular_title == id) {
            AIWritingSettingActivity.launchActivity(this, 2);
        } else if (R.id.cardv_official_article == id) {
            AIWritingSettingActivity.launchActivity(this, 3);
        } else if (R.id.cardv_good_recommend == id) {
            AIWritingSettingActivity.launchActivity(this, 4);
        } else if (R.id.cardv_ad == id) {
            AIWritingSettingActivity.launchActivity(this, 5);
        } else if (R.id.cardv_store_promotion == id) {
            AIWritingSettingActivity.launchActivity(this, 6);
        } else if (R.id.cardv_product_title == id) {
            AIWritingSettingActivity.launchActivity(this, 7);
        } else if (R.id.cardv_free_writing == id) {
            AIWritingSettingActivity.launchActivity(this, 8);
        }
    }

    /**
     * Calls super first so the base event handling still runs. Only login failure or cancel closes
     * the screen, and every other event passes through unchanged.
     */
    @Override
    public void onEventReceive(int what, Intent intent) {
        super.onEventReceive(what, intent);
        if (what == ReceiverAction.ACTION_USER_LOGIN_FAILED || what == ReceiverAction.ACTION_USER_LOGIN_CANCEL) {
            finish();
        }
    }
}
