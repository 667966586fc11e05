// Hand-written stand-in for what the removed kotlin-android-extensions plugin generated
// for res/layout/activity_personal_data.xml: one property per view id that PersonalDataActivity uses, on Activity.
package kotlinx.android.synthetic.main.activity_personal_data

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrebex.base.R
import com.elrebex.base.ui.TitleBar

/**
 * Every read searches the receiving Activity's view tree afresh. The !! throws
 * NullPointerException when the current layout lacks the id. The ids resolve through
 * com.elrebex.base.R, and the title bar is read as a TitleBar from the base ui package.
 */
val Activity.titleBar: TitleBar get() = findViewById<TitleBar>(R.id.titleBar)!!
/**
 * The con* properties are ConstraintLayouts and the matching tv/iv properties are their text or
 * image views. Each is a separate lookup, so reading both costs two tree searches.
 */
val Activity.conAvatar: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.conAvatar)!!
val Activity.ivAvatar: ImageView get() = findViewById<ImageView>(R.id.ivAvatar)!!
val Activity.conNickName: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.conNickName)!!
val Activity.tvNickName: TextView get() = findViewById<TextView>(R.id.tvNickName)!!
val Activity.conIntroduce: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.conIntroduce)!!
val Activity.tvIntroduce: TextView get() = findViewById<TextView>(R.id.tvIntroduce)!!
val Activity.conSex: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.conSex)!!
val Activity.tvSex: TextView get() = findViewById<TextView>(R.id.tvSex)!!
val Activity.conAge: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.conAge)!!
val Activity.tvAge: TextView get() = findViewById<TextView>(R.id.tvAge)!!
/**
 * tvUserId is the one text row here without a ConstraintLayout property beside it.
 */
val Activity.tvUserId: TextView get() = findViewById<TextView>(R.id.tvUserId)!!
