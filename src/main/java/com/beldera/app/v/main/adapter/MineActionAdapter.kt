/*
 * Binds ActionInfo items into rows inflated from item_mine_action. Each row puts the item's icon
 * into iv_icon and its label into tv_text.
 */
package com.beldera.app.v.main.adapter

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.beldera.app.R

class MineActionAdapter : BaseQuickAdapter<ActionInfo, QuickViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_mine_action, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ActionInfo?) {
        // A null item falls back to the ic_setting drawable and passes null as the text.
        holder.setImageResource(R.id.iv_icon, item?.icon ?: R.drawable.ic_setting)
        holder.setText(R.id.tv_text, item?.text)
    }
}
