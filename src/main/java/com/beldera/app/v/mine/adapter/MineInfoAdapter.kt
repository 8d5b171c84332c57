package com.beldera.app.v.mine.adapter

import android.content.Context
import android.view.ViewGroup
import com.beldera.app.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

/**
 * [isInfo] true: profile rows, label (value) on the left and text on the right.
 * false: settings rows, icon and text on the left and value on the right.
 */
class MineInfoAdapter(private val isInfo: Boolean) : BaseQuickAdapter<MineInfo, QuickViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_mine_info, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: MineInfo?) {
        item ?: return
        holder.setText(R.id.tv_label, if (isInfo) item.value else item.text)
            .setText(R.id.tv_value, if (isInfo) item.text else item.value)
            .setGone(R.id.iv_icon, isInfo || item.iconResId == 0)
        if (!isInfo && item.iconResId != 0) holder.setImageResource(R.id.iv_icon, item.iconResId)
    }
}
