/*
 * Base RecyclerView adapter that holds the current items and forwards a tap on any row to the
 * listener with that row's item, while subclasses create and fill the views.
 */
package br.com.mibevel.utils.base.presentation.filter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ListFilterAdapter<T>(private val listener: Listener<T>) : RecyclerView.Adapter<ListFilterAdapter.Holder>() {

  var items: List<T> = emptyList()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  interface Listener<T> {
    fun onItemClick(item: T)
  }

  override fun getItemCount(): Int = items.size

  override fun onBindViewHolder(holder: Holder, position: Int) {
    val item = items[position]
    holder.itemView.setOnClickListener {
      listener.onItemClick(item)
    }
  }

  open class Holder(view: View) : RecyclerView.ViewHolder(view)
}
