/*
 * Reads the stored pushes from PushRepository on each resume and reverses them. It then hands them
 * to an inner RecyclerView adapter that binds each row's title, message and formatted date. When
 * nothing is stored, the placeholder takes the list's place. A row tap goes through open, which
 * passes the push's app data to PushRedirect with this screen's request code.
 */
package br.com.mibevel.push.presentation.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.push.manager.PushRepository
import br.com.mibevel.push.model.PushItem
import br.com.mibevel.push.utils.PushRedirect
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import java.util.Date

/**
 * The push inbox: the pushes received on this device, newest first. Opening one follows the
 * redirect it carries, as tapping its notification does.
 */
class PushListActivity : MibevelBaseActivity() {

    /**
     * Lazy, so the view lookups run only after setContentView in onCreate; looking them up earlier
     * would find no view.
     */
    private val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.push_list_list) }
    private val placeHolder: MibevelPlaceHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.push_list_placeholder) }
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_list)
        setTitle(R.string.title_push_list)
        setDisplayHomeAsUpEnabled(true)

        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Pushes that arrived while the screen was in the background show up on return.
        showPushes(PushRepository.pushItems.reversed())
    }

    private fun showPushes(items: List<PushItem>) {
        adapter.items = items
        if (items.isEmpty()) {
            list.gone()
            placeHolder.setTitle(R.string.push_list_empty)
            placeHolder.visible()
        } else {
            placeHolder.gone()
            list.visible()
        }
    }

    private fun open(item: PushItem) {
        // Pushes without app data carry no redirect and only show their text.
        val push = item.push ?: return
        // The Boolean telling whether a redirect was followed is not used here.
        PushRedirect(push).eval(this, REQUEST_OPEN_PUSH)
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {

        /**
         * Each assignment replaces the rows and redraws them all; the empty default shows nothing
         * until onResume sets the stored pushes.
         */
        var items: List<PushItem> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_push_list, parent, false))
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            holder.message.text = item.message
            // item.date is taken as milliseconds since the epoch, the unit that Date(Long)
            // expects.
            holder.date.text = DateFormatter.format(this@PushListActivity, Date(item.date), DateFormatter.Type.DATE_TEXT_AT_TIME)
            // The listener captures this row's item, so a recycled holder gets a fresh listener on
            // every bind.
            holder.itemView.setOnClickListener { open(item) }
        }
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.push_list_item_title)
        val message: TextView = view.findViewById(R.id.push_list_item_message)
        val date: TextView = view.findViewById(R.id.push_list_item_date)
    }

    companion object {
        private const val REQUEST_OPEN_PUSH = 7895
    }
}
