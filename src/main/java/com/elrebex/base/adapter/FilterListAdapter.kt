/*
 * Lists image filters, each with a name and a rounded preview drawable, and tracks one selected
 * filter. Selection lives in two adapter fields. selectedModel is compared by identity when rows
 * bind, and lastSelectedView is the image view currently showing the highlight. A holder's
 * select() removes the highlight from the previous view and applies it to its own. bindData
 * re-applies the highlight to whichever row shows the selected model, so the state follows the
 * views as RecyclerView recycles them.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.glide.GlideOptions
import com.elrebex.base.model.FilterListModel
import com.elrebex.base.util.ScreenUtil
import com.bumptech.glide.Glide

class FilterListAdapter : RecyclerView.Adapter<FilterListAdapter.FilterHolder>() {
    /**
     * Previews are indexed by FilterListModel.type, so type must lie in 0..9; any other value
     * throws ArrayIndexOutOfBoundsException in bindData.
     */
    private val imageRes = arrayOf(R.drawable.filter_saturate, R.drawable.filter_lomo, R.drawable.filter_skin,
            R.drawable.filter_enhance, R.drawable.ic_crayon_filter, R.drawable.ic_antique_filter,
            R.drawable.ic_pixar_filter, R.drawable.ic_sketch_filter, R.drawable.ic_warm_filter,
            R.drawable.ic_water_colour_filter)
    private val filterListModel = ArrayList<FilterListModel>()

    fun setData(data : List<FilterListModel>) {
        filterListModel.clear()
        filterListModel.addAll(data)
        notifyDataSetChanged()
    }

    fun getData(position : Int) : FilterListModel {
        return filterListModel[position]
    }

    override fun getItemCount(): Int {
        return filterListModel.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder {
        return FilterHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_list, parent, false))
    }

    /**
     * Holds this adapter's last selected image view so the next
     * select() can undo its state.
     */
    var lastSelectedView : View? = null

    /**
     * Compared with === in bindData, so after a setData with new but equal objects, no row is
     * highlighted.
     */
    private var selectedModel : FilterListModel? = null

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {
        holder.bindData(filterListModel[position])
    }

    inner class FilterHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView) {

        fun bindData(model : FilterListModel) {
            mItemView.findViewById<TextView>(R.id.tvFilterName).text = model.name
            var resId = imageRes[model.type]
            Glide.with(mItemView)
                    .load(resId)
                    .apply(GlideOptions.getRoundOptions(ScreenUtil.dp2px(3f)))
                    .into(mItemView.findViewById<ImageView>(R.id.ivFilterImage))
            val image = mItemView.findViewById<ImageView>(R.id.ivFilterImage)
            image.isSelected = model === selectedModel
            // The selected image gets a 6dp inset on each side, and others get 0 so a recycled
            // view drops a stale inset.
            val padding = if (image.isSelected) ScreenUtil.dp2px(6f) else 0
            image.setPadding(padding, padding, padding, padding)
            // Rebinding the selected row moves lastSelectedView to the view now showing it, so the
            // next select() resets the right view.
            if (image.isSelected) lastSelectedView = image
        }

        /**
         * Reads the image view's state, which bindData sets from the selected model.
         */
        fun isSelect() : Boolean {
            return mItemView.findViewById<ImageView>(R.id.ivFilterImage).isSelected
        }

        /**
         * The default argument is true; passing false removes this row's highlight and clears
         * selectedModel.
         */
        fun select(isSelect : Boolean = true) {
            lastSelectedView?.isSelected = false
            lastSelectedView?.setPadding(0, 0, 0, 0)
            mItemView.findViewById<ImageView>(R.id.ivFilterImage).isSelected = isSelect
            // getOrNull handles a holder with no position (adapterPosition -1) by leaving no
            // selected model.
            selectedModel = if (isSelect) filterListModel.getOrNull(adapterPosition) else null
            // Recorded even when deselecting, so the next call resets this view.
            lastSelectedView = mItemView.findViewById<ImageView>(R.id.ivFilterImage)

            if (mItemView.findViewById<ImageView>(R.id.ivFilterImage).isSelected) {
                val padding = ScreenUtil.dp2px(6f)
                lastSelectedView?.setPadding(padding, padding, padding, padding)
            } else {
                lastSelectedView?.setPadding(0, 0, 0, 0)
            }
        }
    }
}
