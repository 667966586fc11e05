/*
 * Lists effect presets as preview icons and marks one of them selected through each entry's
 * isSelected flag. setData replaces the data and addData appends to it. select(model) clears every
 * flagged entry and flags the given one, refreshing only the rows that changed. The stage overload
 * reads which preset an edit element uses from its custom data. When no preset matches, it falls
 * back to the first or second entry, using isNone to tell a plain black fill from anything else.
 */
package com.elrebex.base.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditElement
import com.elrebex.base.edit.CanvasEditPhotoElement
import com.elrebex.base.edit.CanvasEditStage
import com.elrebex.base.edit.model.CanvasEffectLayer
import com.elrebex.base.edit.model.CanvasEffectStyle
import com.elrebex.base.model.EditElementCustomData
import com.elrebex.base.response.EffectModelResponse
import com.elrebex.base.util.ConvertUtil
import com.elrebex.base.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * model is compared against PHOTO_MODEL and TEXT_MODEL from the companion when rows are inflated.
 */
class EffectListAdapter(val model : Int) : RecyclerView.Adapter<EffectListAdapter.EffectViewHolder>() {
    private val dataList = ArrayList<EffectModelResponse>()

    fun addData(data: List<EffectModelResponse>) {
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun setData(data: List<EffectModelResponse>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until itemCount.
     */
    fun getData(position: Int): EffectModelResponse {
        return dataList[position]
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val rootView = when(model) {
            TEXT_MODEL -> LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false)
        }
        return EffectViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.bindData(dataList[position])
    }

    class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: EffectModelResponse) {
            // effectType 0 shows the default text label in place of the icon; every other type
            // shows the icon.
            if (0 == data.effectType) {
                itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvDefaultText).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvDefaultText).visibility = View.GONE
            }
            // effectType -1 loads the bundled no-frame drawable with a 12dp inset; every other
            // type loads previewImgUrl center-cropped with a 10dp inset.
            if (-1 == data.effectType) {
                Glide.with(itemView.findViewById<ImageView>(R.id.ivIcon))
                        .load(R.drawable.ic_none_frame)
                        .into(itemView.findViewById<ImageView>(R.id.ivIcon))
                val padding = ScreenUtil.dp2px(12f)
                itemView.findViewById<ImageView>(R.id.ivIcon).setPadding(padding, padding, padding, padding)
            } else {
                Glide.with(itemView.findViewById<ImageView>(R.id.ivIcon))
                        .load(data.previewImgUrl)
                        .apply(RequestOptions().centerCrop())
                        .into(itemView.findViewById<ImageView>(R.id.ivIcon))
                val padding = ScreenUtil.dp2px(10f)
                itemView.findViewById<ImageView>(R.id.ivIcon).setPadding(padding, padding, padding, padding)

            }
            // A selected entry gets 4dp of padding around the whole item, and the padding is reset
            // to 0 otherwise so recycled rows do not keep it.
            if (data.isSelected) {
                val padding = ScreenUtil.dp2px(4f)
                itemView.setPadding(padding, padding, padding, padding)
            } else {
                itemView.setPadding(0, 0, 0, 0)
            }
            // The VIP badge shows for any nonzero isVip.
            itemView.findViewById<ImageView>(R.id.imgv_effect_vip_flag)
                .setVisibility(if (data.isVip != 0) View.VISIBLE else View.GONE)
                itemView.isSelected = true
        }

    }

    companion object {
        @JvmStatic
        val PHOTO_MODEL = 0
        @JvmStatic
        val TEXT_MODEL = 1
    }

    /**
     * The flag lives on the data objects, so the selection survives rebinding. Each unflagged row
     * and the newly flagged one is refreshed with notifyItemChanged, and the model's position is
     * found by equality.
     */
    fun select(model: EffectModelResponse) {
        for (data in dataList) {
            if (data.isSelected) {
                data.isSelected = false
                notifyItemChanged(dataList.lastIndexOf(data))
            }
        }
        model.isSelected = true
        notifyItemChanged(dataList.indexOf(model))
    }

    /**
     * True only when the element's style has exactly one layer, cast to CanvasEffectLayer, that
     * meets every condition here. Its colour fill must be enabled and hold a single colour that
     * converts to the same int as #000000. Its stroke, shadow and texture must each be absent or
     * disabled, and its maskURI must be empty.
     */
    private fun isNone(stage: CanvasEditStage, element: CanvasEditElement): Boolean {
        val style: CanvasEffectStyle = stage.getElementEffectStyle(element)
        val containers = style.effects
        if (containers.size == 1 &&
                (containers[0] as CanvasEffectLayer).colour != null &&
                (containers[0] as CanvasEffectLayer).colour?.isEnable == true &&
                (containers[0] as CanvasEffectLayer).colour.colors.size == 1 &&
                ConvertUtil.convertColorToInt((containers[0] as CanvasEffectLayer).colour?.colors!![0]) == ConvertUtil.convertColorToInt("#000000") &&
                ((containers[0] as CanvasEffectLayer).stroke == null || !(containers[0] as CanvasEffectLayer).stroke?.isEnable!!) &&
                ((containers[0] as CanvasEffectLayer).shadow == null || !(containers[0] as CanvasEffectLayer).shadow?.isEnable!!) &&
                ((containers[0] as CanvasEffectLayer).texture == null || !(containers[0] as CanvasEffectLayer).texture?.isEnable!!) &&
                TextUtils.isEmpty((containers[0] as CanvasEffectLayer).maskURI)) {
            return true
        }
        return false
    }

    fun select(stage: CanvasEditStage, element: CanvasEditElement) {
        // pid stays 0 when the custom data holds no effect info, because a null result falls back
        // to 0.
        var pid = 0L
        if (element is CanvasEditPhotoElement) {
            // Photo elements read PhotoEffectInfo and all other elements read TextEffectInfo; both
            // supply wordTemplateId.
            val ecdata = EditElementCustomData.create(element.customData).getData<EditElementCustomData.PhotoEffectInfo>()
            pid = ecdata?.wordTemplateId ?: 0
        } else {
            val ecdata = EditElementCustomData.create(element.customData).getData<EditElementCustomData.TextEffectInfo>()
            pid = ecdata?.wordTemplateId ?: 0
        }
        for (model in dataList) {
            // The first entry with an equal id wins, and a pid of -1 never matches. The fallback
            // after the loop indexes entries 0 and 1, so the list needs at least two entries
            // whenever no id matches.
            if (model.wordTemplateId == pid && pid != -1L) {
                select(model)
                return
            }
        }

        // 当不匹配时的处理
        if (isNone(stage, element)) {
            // 选中“暂无”
            select(dataList[1])
        } else {
            // 选中“默认”
            select(dataList[0])
        }
    }
}
