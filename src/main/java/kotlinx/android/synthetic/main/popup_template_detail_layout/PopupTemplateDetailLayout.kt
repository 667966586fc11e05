// Hand-written stand-in for what the removed kotlin-android-extensions plugin generated
// for res/layout/popup_template_detail_layout.xml: one property per view id that DesignTemplateDetailFragmentDialog uses, on Fragment.
package kotlinx.android.synthetic.main.popup_template_detail_layout

import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.design.R

/**
 * These properties go through requireView(), which throws IllegalStateException while the fragment
 * has no view, that is before onCreateView returns one or after the view is destroyed. Only read
 * them between those points. Ids resolve through com.elrebex.design.R. Each read searches the view
 * tree again, and !! throws NullPointerException when the id is absent.
 */
val Fragment.ivTakeBack: ImageView get() = requireView().findViewById<ImageView>(R.id.ivTakeBack)!!
val Fragment.ivMore: ImageView get() = requireView().findViewById<ImageView>(R.id.ivMore)!!
val Fragment.ivShare: ImageView get() = requireView().findViewById<ImageView>(R.id.ivShare)!!
val Fragment.tvTitle: TextView get() = requireView().findViewById<TextView>(R.id.tvTitle)!!
val Fragment.conImageContainer: ConstraintLayout get() = requireView().findViewById<ConstraintLayout>(R.id.conImageContainer)!!
val Fragment.ivPreview: ImageView get() = requireView().findViewById<ImageView>(R.id.ivPreview)!!
/**
 * videoView is read as a VideoView. A different view class under this id fails with
 * ClassCastException when it is used.
 */
val Fragment.videoView: VideoView get() = requireView().findViewById<VideoView>(R.id.videoView)!!
/**
 * btnPlay is typed as an ImageView, unlike btnStartDesign, btnEdit and btnSaveOrShare, which are
 * Buttons. Code calling Button-only members on it will not compile.
 */
val Fragment.btnPlay: ImageView get() = requireView().findViewById<ImageView>(R.id.btnPlay)!!
val Fragment.ivVipCorner: ImageView get() = requireView().findViewById<ImageView>(R.id.ivVipCorner)!!
val Fragment.ivCollect: ImageView get() = requireView().findViewById<ImageView>(R.id.ivCollect)!!
val Fragment.ivWaterMarkRemove: ImageView get() = requireView().findViewById<ImageView>(R.id.ivWaterMarkRemove)!!
val Fragment.tvPersonalUseOnly: TextView get() = requireView().findViewById<TextView>(R.id.tvPersonalUseOnly)!!
val Fragment.conAdjustSizeBar: ConstraintLayout get() = requireView().findViewById<ConstraintLayout>(R.id.conAdjustSizeBar)!!
/**
 * The CheckBox and the Spinner in the size bar are separate lookups, with no link between them in
 * this file.
 */
val Fragment.cbSmartAdaptation: CheckBox get() = requireView().findViewById<CheckBox>(R.id.cbSmartAdaptation)!!
/**
 * spinner and recyclerView are generic names. If another package declares a Fragment extension
 * property with the same name and both are imported with wildcards, Kotlin reports the call as
 * ambiguous.
 */
val Fragment.spinner: Spinner get() = requireView().findViewById<Spinner>(R.id.spinner)!!
val Fragment.ivConvertVipIcon: ImageView get() = requireView().findViewById<ImageView>(R.id.ivConvertVipIcon)!!
/**
 * frameStartDesign and btnStartDesign are looked up independently, so reading one does not give
 * the other.
 */
val Fragment.frameStartDesign: FrameLayout get() = requireView().findViewById<FrameLayout>(R.id.frameStartDesign)!!
val Fragment.btnStartDesign: Button get() = requireView().findViewById<Button>(R.id.btnStartDesign)!!
val Fragment.bottomBar: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.bottomBar)!!
val Fragment.btnEdit: Button get() = requireView().findViewById<Button>(R.id.btnEdit)!!
val Fragment.btnSaveOrShare: Button get() = requireView().findViewById<Button>(R.id.btnSaveOrShare)!!
val Fragment.shareLayout: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.shareLayout)!!
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
