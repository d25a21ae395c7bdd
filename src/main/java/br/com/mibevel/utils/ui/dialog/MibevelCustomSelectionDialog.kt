package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import br.com.mibevel.utils.ui.MibevelBaseDialog
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.widget.MibevelButton

/**
 * Custom Selection Dialog
 *
 * @param T type to display
 * @param context Context of the dialog.
 * @param options Options available to select.
 * @param selectedIndex Pre selected element index.
 * */
abstract class MibevelCustomSelectionDialog<T>(
    context: Context,
    options: List<T> = listOf(),
    selectedIndex: Int = -1
) : MibevelBaseDialog(context) {

    var options: List<T> = options
        set(value) {
            field = value
            // This redraws the whole list, but selected is kept, so it may point past the end of a
            // shorter list.
            adapter.notifyDataSetChanged()
        }

    /**
     * The options setter is not run for its initial value, so it never touches the adapter before
     * this line initializes it.
     */
    private val adapter = Adapter()

    /**
     * Interface to get Item selection callback.
     *
     * @param T type to display
     */
    interface Listener<T> {
        fun onSelect(position: Int, item: T)
    }

    /**
     * Interface to get Item selection callback.
     */
    private var listener: Listener<T>? = null
    fun getListener(): Listener<T>? {
        return listener
    }

    fun setListener(listener: Listener<T>?) {
        this.listener = listener
    }

    /**
     * -1 means nothing is selected. The initializer does not run the setter, so init sets the
     * button state itself.
     */
    var selected = selectedIndex
        set(value) {
            // The old row is refreshed before the field changes so its check clears. The range
            // check skips -1 and any index past the end.
            if (field in 0 until options.size) {
                adapter.notifyItemChanged(field)
            }
            field = value
            if (field in 0 until options.size) {
                adapter.notifyItemChanged(field)
            }
            // Only -1 disables the button. An out-of-range index leaves it enabled and is rejected
            // in onSelectClick.
            updateSelectButtonState()
        }

    /**
     * Access to externally add the dialog title.
     */
    val title: TextView

    /**
     * Access to externally disable or add some action to the cancel button.
     */
    val cancelButton: MibevelButton

    /**
     * Access to externally disable or add some action to the select button.
     */
    val selectButton: MibevelButton

    init {
        val messageDisplay = LayoutInflater.from(context)
            .inflate(R.layout.dialog_mibevel_custom_selection, null)
        addContentView(
            messageDisplay,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        expandWidth()

        val contentList = messageDisplay.findViewById<RecyclerView>(R.id.mibevel_custom_selection_dialog_list)
        contentList.layoutManager = LinearLayoutManager(context)
        contentList.adapter = adapter
        (contentList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        title = messageDisplay.findViewById(R.id.mibevel_custom_selection_dialog_title)
        cancelButton =
            messageDisplay.findViewById(R.id.mibevel_custom_selection_dialog_cancel_button)
        selectButton =
            messageDisplay.findViewById(R.id.mibevel_custom_selection_dialog_select_button)
        cancelButton.setOnClickListener { onCancelClick() }
        selectButton.setOnClickListener { onSelectClick() }
        // Must run after selectButton is assigned. Without it, a preselected index would not
        // enable the button.
        updateSelectButtonState()
    }

    protected abstract fun creator(parent: ViewGroup): Holder<T>

    /**
     * Set the dialog title.
     *
     * @param id Identifier of the string.
     */
    override fun setTitle(id: Int) {
        title.setText(id)
    }

    /**
     * Set the dialog title.
     *
     * @param text String to display.
     */
    override fun setTitle(text: CharSequence?) {
        title.text = text
    }

    private fun updateSelectButtonState() {
        if (selected == -1) {
            selectButton.isEnabled = false
            selectButton.setColor(
                4,
                ContextCompat.getColor(context, R.color.disabled_item)
            )
        } else {
            selectButton.isEnabled = true
            selectButton.setColor(1)
        }
    }

    private fun onCancelClick() {
        dismiss()
    }

    private fun onSelectClick() {
        // This guards against -1 and against an index left stale after options was replaced with a
        // shorter list.
        if (selected !in 0 until options.size) {
            return
        }

        // The dialog closes before the listener runs, so the callback sees it already dismissed.
        dismiss()
        listener?.onSelect(selected, options[selected])
    }

    /**
     * Adapter for the Recycler View.
     */
    inner class Adapter : RecyclerView.Adapter<Holder<T>>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<T> {
            return creator(parent)
        }

        override fun getItemCount(): Int {
            return options.size
        }

        override fun onBindViewHolder(holder: Holder<T>, position: Int) {
            holder.setChecked(selected == position)
            holder.setOption(options[position])
            // adapterPosition is read at click time rather than taken from the bound position, so
            // it stays correct after rows move. It can be NO_POSITION (-1), which clears the
            // selection.
            holder.itemView.setOnClickListener { selected = holder.adapterPosition }
        }
    }

    /**
     * View Holder for Recycler View.
     */
    abstract class Holder<T>(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Type option setter
         *
         * @param item Item to display
         *
         * @see Holder
         */
        abstract fun setOption(item: T)

        /**
         * Sets the visibility of the check.
         *
         * @param checked state of the check.
         */
        abstract fun setChecked(checked: Boolean)
    }
}
