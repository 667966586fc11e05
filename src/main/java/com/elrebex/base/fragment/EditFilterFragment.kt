/*
 * Shows a horizontal list of nine fixed photo filters and applies the tapped one to the photo
 * element passed to setElement. initView sets up the list's layout, spacing and touch listener,
 * and initData builds the filter models, gives them to FilterListAdapter and attaches the adapter.
 * A tap on a filter holder toggles its selection: deselecting sends -1 to the element, and
 * selecting sends that model's type.
 */
package com.elrebex.base.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.adapter.FilterListAdapter
import com.elrebex.base.edit.CanvasEditPhotoElement
import com.elrebex.base.fragment.common.BaseFragment
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.FilterListModel
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.util.ScreenUtil

class EditFilterFragment : BaseFragment() {
    /**
     * Backing list for the adapter, filled only in initData, so each further initData call appends
     * nine more entries.
     */
    private val data: ArrayList<FilterListModel> = ArrayList()
    private var filterAdapter: FilterListAdapter = FilterListAdapter()
    /**
     * Target of filter changes; while it is null, taps still toggle a holder's selection but no
     * setPhotoFilter call is made.
     */
    private var element: CanvasEditPhotoElement? = null

    fun setElement(element: CanvasEditPhotoElement) {
        this.element = element
    }

    override fun initData() {
        // The type values run from 1 to 9 in the order the models are added, so the model at list
        // index i has type i + 1.
        val model1 = FilterListModel()
        model1.name = "LOMO"
        model1.isVip = 1
        model1.type = 1

        val model2 = FilterListModel()
        model2.name = "美肤"
        model2.isVip = 0
        model2.type = 2

        val model3 = FilterListModel()
        model3.name = "美白"
        model3.isVip = 0
        model3.type = 3

        val model4 = FilterListModel()
        model4.name = "彩铅"
        model4.isVip = 0
        model4.type = 4

        val model5 = FilterListModel()
        model5.name = "复古"
        model5.isVip = 0
        model5.type = 5

        val model6 = FilterListModel()
        model6.name = "日系小清新"
        model6.isVip = 0
        model6.type = 6

        val model7 = FilterListModel()
        model7.name = "素描"
        model7.isVip = 0
        model7.type = 7

        val model8 = FilterListModel()
        model8.name = "粉粉女生"
        model8.isVip = 0
        model8.type = 8

        val model9 = FilterListModel()
        model9.name = "水彩"
        model9.isVip = 0
        model9.type = 9

        data.add(model1)
        data.add(model2)
        data.add(model3)
        data.add(model4)
        data.add(model5)
        data.add(model6)
        data.add(model7)
        data.add(model8)
        data.add(model9)

        // The data is set before the adapter is attached, so the list holds all nine entries when
        // the adapter is attached.
        filterAdapter.setData(data)

        mContentView.findViewById<RecyclerView>(R.id.recyclerFilterList).adapter = filterAdapter
    }

    override fun initView() {
        mContentView.findViewById<RecyclerView>(R.id.recyclerFilterList).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        // Adds a left offset of 8 dp to the items, converted to pixels by ScreenUtil.
        mContentView.findViewById<RecyclerView>(R.id.recyclerFilterList).addItemDecoration(RecyclerViewItemDecoration().left(ScreenUtil.dp2px(8f)))

        // The listener is built with the same RecyclerView it is attached to.
        mContentView.findViewById<RecyclerView>(R.id.recyclerFilterList).addOnItemTouchListener(MyOnRecyclerViewItemClickListener(mContentView.findViewById(R.id.recyclerFilterList)))
    }


    override fun layoutResID(): Int {
        return R.layout.fragment_edit_filter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class MyOnRecyclerViewItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            val position = vh!!.adapterPosition
            // Only FilterHolder taps toggle selection; any other holder skips this block and goes
            // straight to applying its model's type.
            if (vh is FilterListAdapter.FilterHolder) {
                // Tapping a selected filter again removes it
                if (vh.isSelect()) {
                    vh.select(false)
                    // Sends -1 instead of a type, and the return below skips the type lookup.
                    element?.setPhotoFilter(-1)
                    return
                } else {
                    vh.select(true)
                }
            }

            // A newly selected holder reaches this line, so a tap at position 4 sends type 5.
            val type = filterAdapter.getData(position).type
            element?.setPhotoFilter(type)
        }

    }
}
