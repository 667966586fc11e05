// Hand-written stand-in for what the removed kotlin-android-extensions plugin generated
// for res/layout/fragment_photo_effect_select_color.xml: one property per view id that PhotoEffectSelectColorDialogFragment uses, on Fragment.
package kotlinx.android.synthetic.main.fragment_photo_effect_select_color

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R

val Fragment.ivDismiss: ImageView get() = requireView().findViewById<ImageView>(R.id.ivDismiss)!!
val Fragment.ivConfirm: ImageView get() = requireView().findViewById<ImageView>(R.id.ivConfirm)!!
val Fragment.rvColorList: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rvColorList)!!
val Fragment.rvColorListSelected: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rvColorListSelected)!!
