// Hand-written stand-in for what the removed kotlin-android-extensions plugin generated
// for res/layout/activity_matting.xml: one property per view id that MattingActivity uses, on Activity.
package kotlinx.android.synthetic.main.activity_matting

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.ui.MattingView

/**
 * Each property runs findViewById again on every read and keeps no reference. The !! turns an id
 * missing from the current content view into a NullPointerException where the property is read, so
 * read these only after the activity has set the matting layout as its content.
 */
val Activity.ivBack: ImageView get() = findViewById<ImageView>(R.id.ivBack)!!
val Activity.tvMatting: TextView get() = findViewById<TextView>(R.id.tvMatting)!!
/**
 * The generic findViewById call does not check the type. A view of another class under this id
 * fails with ClassCastException when this property is used as a MattingView.
 */
val Activity.ctrl_common_matting: MattingView get() = findViewById<MattingView>(R.id.ctrl_common_matting)!!
val Activity.linearMenu: LinearLayout get() = findViewById<LinearLayout>(R.id.linearMenu)!!
val Activity.txt_matting_keep: TextView get() = findViewById<TextView>(R.id.txt_matting_keep)!!
val Activity.txt_matting_discard: TextView get() = findViewById<TextView>(R.id.txt_matting_discard)!!
val Activity.txt_matting_eraser: TextView get() = findViewById<TextView>(R.id.txt_matting_eraser)!!
val Activity.txt_matting_undo: TextView get() = findViewById<TextView>(R.id.txt_matting_undo)!!
val Activity.txt_matting_redo: TextView get() = findViewById<TextView>(R.id.txt_matting_redo)!!
val Activity.viewSeat: View get() = findViewById<View>(R.id.viewSeat)!!
val Activity.shadow: View get() = findViewById<View>(R.id.shadow)!!
val Activity.progressbar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressbar)!!
