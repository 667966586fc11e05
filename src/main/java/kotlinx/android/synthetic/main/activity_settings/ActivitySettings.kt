// Hand-written stand-in for what the removed kotlin-android-extensions plugin generated
// for res/layout/activity_settings.xml: one property per view id that SettingsActivity uses, on Activity.
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.ui.widget.SettingItemView

/**
 * Each setting row is read as a SettingItemView. A view of another class under one of these ids
 * fails with ClassCastException when it is used. Because every property calls findViewById on each
 * read, a caller that touches a row several times in a row can keep the result in a local
 * variable. The !! throws NullPointerException when the activity's current layout lacks the id.
 */
val Activity.itemInviteCode: SettingItemView get() = findViewById<SettingItemView>(R.id.itemInviteCode)!!
val Activity.itemAccountManage: SettingItemView get() = findViewById<SettingItemView>(R.id.itemAccountManage)!!
val Activity.item_clear_cache: SettingItemView get() = findViewById<SettingItemView>(R.id.item_clear_cache)!!
val Activity.item_multi_language: SettingItemView get() = findViewById<SettingItemView>(R.id.item_multi_language)!!
val Activity.item_encourage: SettingItemView get() = findViewById<SettingItemView>(R.id.item_encourage)!!
val Activity.item_question: SettingItemView get() = findViewById<SettingItemView>(R.id.item_question)!!
val Activity.item_feedback: SettingItemView get() = findViewById<SettingItemView>(R.id.item_feedback)!!
val Activity.item_switch_server: SettingItemView get() = findViewById<SettingItemView>(R.id.item_switch_server)!!
val Activity.item_about: SettingItemView get() = findViewById<SettingItemView>(R.id.item_about)!!
val Activity.item_filing: SettingItemView get() = findViewById<SettingItemView>(R.id.item_filing)!!
/**
 * llayout_recommend and imgv_recommend are two independent lookups of a LinearLayout and an
 * ImageView. This file does not link one to the other.
 */
val Activity.llayout_recommend: LinearLayout get() = findViewById<LinearLayout>(R.id.llayout_recommend)!!
val Activity.imgv_recommend: ImageView get() = findViewById<ImageView>(R.id.imgv_recommend)!!
/**
 * tvLogout is a plain TextView, unlike the SettingItemView rows above.
 */
val Activity.tvLogout: TextView get() = findViewById<TextView>(R.id.tvLogout)!!
