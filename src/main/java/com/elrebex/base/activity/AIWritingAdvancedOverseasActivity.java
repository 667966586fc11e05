/*
 * Offers a second set of writing templates with the same flow as the advanced menu but a separate
 * layout and config ids 9 through 16, so the two menus never share an id. A tap on a card opens
 * the settings screen for that id, and the records button opens the shared record list. Login is
 * requested on create when no user is cached, and a login failure or cancel event closes the
 * screen.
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
 * 海外版
 */
public class AIWritingAdvancedOverseasActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Needs no extras, because the template ids are fixed in onClick rather than passed in.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, AIWritingAdvancedOverseasActivity.class);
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
        setContentView(R.layout.activity_ai_writing_advanced_overseas);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        findViewById(R.id.cardv_rewrite_it).setOnClickListener(this);
        findViewById(R.id.cardv_shorten_it).setOnClickListener(this);
        findViewById(R.id.cardv_expand_it).setOnClickListener(this);
        findViewById(R.id.cardv_instagram_caption).setOnClickListener(this);
        findViewById(R.id.cardv_discount_post).setOnClickListener(this);
        findViewById(R.id.cardv_product_promotion).setOnClickListener(this);
        findViewById(R.id.cardv_customer_testimonial).setOnClickListener(this);
        findViewById(R.id.cardv_paragraph_writer).setOnClickListener(this);

        // Views and listeners are already in place, so the menu is ready once the login screen
        // returns to it.
        if (!UserCache.getInstance().isUserLogin()) {
            StartUtil.startLoginActivity(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids continue from where the advanced menu stops: rewrite is 9 and paragraph writer is
        // 16. Changing one here means the matching config id must exist, or the settings screen
        // gets a null config and builds an empty prompt.
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.imgv_records == id) {
            // 记录
            AICreationRecordListActivity.launchActivity(this, 1);
        } else if (R.id.cardv_rewrite_it == id) {
            // Rewrite it
            AIWritingSettingActivity.launchActivity(this, 9);
        } else if (R.id.cardv_shorten_it == id) {
            // Shorten it
            AIWritingSettingActivity.launchActivity(this, 10);
        } else if (R.id.cardv_expand_it == id) {
            // Expand it
            AIWritingSettingActivity.launchActivity(this, 11);
        } else if (R.id.cardv_instagram_caption == id) {
            // Instagram caption
            AIWritingSettingActivity.launchActivity(this, 12);
        } else if (R.id.cardv_discount_post == id) {
            // Discount post
            AIWritingSettingActivity.launchActivity(this, 13);
        } else if (R.id.cardv_product_promotion == id) {
            // Product promotion
            AIWritingSettingActivity.launchActivity(this, 14);
        } else if (R.id.cardv_customer_testimonial == id) {
            // Customer testimonial
            AIWritingSettingActivity.launchActivity(this, 15);
        } else if (R.id.cardv_paragraph_writer == id) {
            // Paragraph writer
            AIWritingSettingActivity.launchActivity(this, 16);
        }
    }

    /**
     * super runs first to keep the base class event handling. Login failure and cancel are the
     * only events that close this screen.
     */
    @Override
    public void onEventReceive(int what, Intent intent) {
        super.onEventReceive(what, intent);
        if (what == ReceiverAction.ACTION_USER_LOGIN_FAILED || what == ReceiverAction.ACTION_USER_LOGIN_CANCEL) {
            finish();
        }
    }
}
