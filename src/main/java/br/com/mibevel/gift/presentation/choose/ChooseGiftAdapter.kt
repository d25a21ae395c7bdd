package br.com.mibevel.gift.presentation.choose

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.gift.presentation.widget.SelectableGiftView
import br.com.mibevel.provider.model.Gift

/**
 * One row per available item of every gift group, in group order. The rows show the items'
 * isSelected flags, which the presenter changes; a change is undone by re-binding the row.
 */
class ChooseGiftAdapter(private val listener: Listener) : RecyclerView.Adapter<ChooseGiftAdapter.Holder>() {

    interface Listener {
        fun onGiftSelectionChange(group: Int, gift: Int, checked: Boolean)
        fun onGiftSelectLocked(group: Int, gift: Int)
    }

    class Holder(val view: SelectableGiftView) : RecyclerView.ViewHolder(view)

    private var gifts: List<Gift> = emptyList()
    // (group, gift) of each row
    private val rows = mutableListOf<Pair<Int, Int>>()
    private val lockedGroups = mutableSetOf<Int>()

    fun setGifts(gifts: List<Gift>) {
        this.gifts = gifts
        rows.clear()
        gifts.forEachIndexed { group, gift ->
            gift.availableItems?.indices?.forEach { rows.add(Pair(group, it)) }
        }
        lockedGroups.clear()
        notifyDataSetChanged()
    }

    fun notifyGiftChange(group: Int, gift: Int) {
        val position = rows.indexOf(Pair(group, gift))
        if (position >= 0) notifyItemChanged(position)
    }

    /**
     * In a locked group no more items can be checked; unchecking stays possible.
     */
    fun lockGroup(group: Int, lock: Boolean) {
        if (lock) lockedGroups.add(group) else lockedGroups.remove(group)
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = SelectableGiftView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (group, gift) = rows[position]
        val item = gifts[group].availableItems[gift]
        // Cleared first, so filling the row does not report a change.
        holder.view.setOnCheckedChangeListener(null)
        holder.view.setGiftItem(item)
        holder.view.setOnCheckedChangeListener { _, checked ->
            if (checked && !item.isSelected && lockedGroups.contains(group)) {
                notifyItemChanged(holder.adapterPosition)
                listener.onGiftSelectLocked(group, gift)
            } else {
                listener.onGiftSelectionChange(group, gift, checked)
            }
        }
    }
}
