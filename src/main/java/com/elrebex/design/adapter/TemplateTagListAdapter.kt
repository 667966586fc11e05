/*
 * Shows a vertical list of template tags, and each row can expand into a nested list of child
 * categories fetched from the API and cached by tag name. Binding picks a background from the
 * row's expanded flag and its distance from selectedPosition. It then loads the children, from
 * childGroups when cached or else through a network call whose result is cached and applied only
 * if the holder still shows the same tag. The holder's onClick collapses the previously selected
 * group, toggles its own and records it as selected. A tap on a child category is passed to
 * OnClassSelectedListener.
 */
package com.elrebex.design.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.design.R
import com.elrebex.design.adapter.viewholder.BaseViewHolder
import com.elrebex.design.api.Api
import com.elrebex.design.api.ApiCallHelper
import com.elrebex.design.util.DensityHelper
import com.elrebex.design.response.BaseResponse
import com.elrebex.design.response.TemplateGroupListResponse
import com.elrebex.design.response.TemplateGroupModel
import retrofit2.Call
import retrofit2.Response

class TemplateTagListAdapter : BaseRecyclerAdapter<TemplateTagListAdapter.TemplateViewHolder>() {
    private val tagList: ArrayList<TemplateGroupListResponse.ListBean> = ArrayList()
    private var classSelectedListener: OnClassSelectedListener? = null
    /**
     * Used only to choose the backgrounds of the rows next to it; it starts at 0.
     */
    private var selectedPosition = 0
    /**
     * The group last toggled through a holder's onClick; its isExpand is cleared when a different
     * row is clicked.
     */
    private var selectedGroup: TemplateGroupListResponse.ListBean? = null

    /**
     * Keyed by tag name rather than id, so two tags with the same name share one entry. It is
     * filled only by successful responses and is never emptied here.
     */
    private var childGroups = HashMap<String, TemplateGroupModel>()

    override fun getItem(position: Int): Any {
        return tagList[position]
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        // tag item layout
        val view = LayoutInflater.from(parent.context).inflate(2131427497, parent, false)
        return TemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        holder.bind(position, tagList[position])
    }

    fun setSelectedPosition(position: Int, refresh: Boolean) {
        selectedPosition = position
        if (refresh) {
            // Rebinds every row, so the neighbour backgrounds move with the new selection. With
            // refresh false the value only takes effect on the next bind.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    fun setTagList(data: List<TemplateGroupListResponse.ListBean>) {
        tagList.clear()
        tagList.addAll(data)
        notifyDataSetChanged()
    }

    fun setSelectedGroup(bean: TemplateGroupListResponse.ListBean?) {
        selectedGroup = bean
    }

    fun getSelectedGroup() = selectedGroup

    fun setOnClassSelectedListener(listener: OnClassSelectedListener) {
        classSelectedListener = listener
    }

    interface OnClassSelectedListener {
        fun onTemplateSelected(tag: TemplateGroupModel.ListBean, viewHolder: RecyclerView.ViewHolder)
    }

    inner class TemplateViewHolder(itemView: View): BaseViewHolder(itemView) {
        /**
         * Only the first page is ever requested, with this many entries.
         */
        private val pageSize = 20
        /**
         * Each holder owns its nested adapter and its pending request, and both are reused across
         * rebinds.
         */
        private val categoryAdapter = TemplateCategoryListAdapter()
        private var request: Call<BaseResponse<TemplateGroupModel>>? = null
        /**
         * Compared by reference in the response callback to tell whether the holder still shows
         * the tag it asked for.
         */
        private var group: TemplateGroupListResponse.ListBean? = null
        fun bind(position: Int, data: TemplateGroupListResponse.ListBean) {
            group = data
            itemView.findViewById<TextView>(R.id.tvTag).text = data.name
            // The expanded state takes precedence over neighbour position. Example: with
            // selectedPosition 3, row 2 gets the above background, row 4 the below one, and row 3
            // the default unless it is expanded.
            when {
                data.isExpand -> {
                    // expanded tag background
                    itemView.setBackgroundResource(2131165356)
                }
                selectedPosition - position == 1 -> {
                    // tag directly above the selected one
                    itemView.setBackgroundResource(2131165357)
                }
                position - selectedPosition == 1 -> {
                    // tag directly below the selected one
                    itemView.setBackgroundResource(2131165358)
                }
                else -> {
                    // default tag background
                    itemView.setBackgroundResource(2131165355)
                }
            }
            val expandRecyclerView = itemView.findViewById<RecyclerView>(R.id.expandRecyclerView)
            // The adapter and item listener are attached once per holder; later binds reuse them.
            if (expandRecyclerView.adapter == null) {
                expandRecyclerView.adapter = categoryAdapter
                expandRecyclerView.layoutManager = LinearLayoutManager(itemView.context)
                categoryAdapter.setOnItemEventListener { holder, _, _, item, _ ->
                    if (classSelectedListener != null) {
                        classSelectedListener?.onTemplateSelected(item as TemplateGroupModel.ListBean, holder)
                    }
                }
            }

            // Runs on every bind, collapsed or not, so each bound tag triggers a fetch unless it
            // is already cached.
            loadChildGroups(data)

            if (data.isExpand) {
                expandRecyclerView.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivExpand).visibility = View.VISIBLE
                // expanded arrow icon
                itemView.findViewById<ImageView>(R.id.ivExpand).setImageResource(2131165455)
            } else {
                expandRecyclerView.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivExpand).visibility = View.GONE
            }

            // The first row never shows the arrow, even when expanded, though its child list still
            // appears.
            if (position == 0) {
                itemView.findViewById<ImageView>(R.id.ivExpand).visibility = View.GONE
            }
        }

        private fun loadChildGroups (tempData: TemplateGroupListResponse.ListBean) {
            // Cancels any call started by an earlier bind of this holder before the new tag is
            // loaded.
            request?.cancel()
            val groupList = childGroups[tempData.name]
            if (groupList != null) {
                Log.d("onResponse get", tempData.name)
                setExpandHeight(groupList.list.size)
                categoryAdapter.setData(groupList.list)
            } else {
                val client = Api.getInstance().getApiService()
                // Page 1 only, so at most the first pageSize children are requested.
                request = client.getTemplateGroup(tempData.templateCategoryGroupId, 1, pageSize)
                ApiCallHelper.enqueue(request, object : ApiCallHelper.ApiCallback {
                    override fun onResponse(
                            call: Call<*>,
                            response: Response<*>,
                            body: Any,
                            tag: Any?
                    ) {
                        val childGroup = body as TemplateGroupModel
                        Log.d("onResponse put", tempData.name)
                        // Cached even if the holder has moved on, so later binds of this tag hit
                        // the cache.
                        childGroups[tempData.name] = childGroup
                        // Example: a holder bound to tag A, then rebound to B before A's reply
                        // arrives, caches A but does not show A's children in B's row.
                        if (group !== tempData) return
                        setExpandHeight(childGroup.list.size)
                        categoryAdapter.setData(childGroup.list)
                    }

                    // Nothing is cached on failure, so the next bind of this tag requests again.
                    override fun onFailure(
                            call: Call<*>,
                            throwable: Throwable,
                            tag: Any?
                    ) {

                    }
                })
            }
        }

        fun onClick() {
            // 将展开视图取消
            val selectedGroup = getSelectedGroup()
            // Uses equality, not identity. Clicking the already selected row skips this step and
            // simply toggles it closed.
            if (selectedGroup != null && selectedGroup != group) {
                selectedGroup.isExpand = false
            }
            // Requires bind to have run first.
            val d = group!!
            d.isExpand = !d.isExpand
            notifyItemChanged(adapterPosition)
            setSelectedGroup(d)
        }

        private fun setExpandHeight(groupSize: Int) {
            val itemHeight = DensityHelper.dp2px(48f)
            // Example: 5 children give 5 × 48dp, converted to pixels, so the nested list is tall
            // enough for every child without scrolling.
            val expandHeight = itemHeight * groupSize
            // Assumes the nested RecyclerView sits in a LinearLayout; other parent params would
            // fail this cast.
            var layoutParams = itemView.findViewById<RecyclerView>(R.id.expandRecyclerView).layoutParams as LinearLayout.LayoutParams
            layoutParams.height = expandHeight
            itemView.findViewById<RecyclerView>(R.id.expandRecyclerView).layoutParams = layoutParams
        }
    }
    fun clearSelection() {
        // Reaches only children already fetched into the cache. Every key comes from the map
        // itself, so each lookup finds a value.
        for (key in childGroups.keys) {
            val list = childGroups[key]!!.list
            for (item in list) {
                item.isSelected = false
            }
        }
        notifyDataSetChanged()
    }
}
