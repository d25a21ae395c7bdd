/*
 * Binds the generic custom selection dialog to a default row layout built around a check box. The
 * parent-based creator inflates the row and passes it to the subclass's view-based creator. That
 * creator returns a Holder whose setChecked toggles the check box.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

abstract class MibevelSelectionDialogV2<T>(
        context: Context,
        options: List<T> = listOf(),
        selected: Int = -1
) : MibevelCustomSelectionDialog<T>(context, options, selected) {

    interface Listener<U> : MibevelCustomSelectionDialog.Listener<U>

    abstract class Holder<U>(view: View) : MibevelCustomSelectionDialog.Holder<U>(view) {

        protected val option by lazy {
            // The lookup runs on first access, and the !! throws if the row lacks this id.
            view.findViewById<MibevelCheckBox>(R.id.mibevel_selection_options_default)!!
        }

        override fun setChecked(checked: Boolean) {
            option.isChecked = checked
        }
    }

    override fun creator(parent: ViewGroup): MibevelCustomSelectionDialog.Holder<T> {
        // The parent supplies layout params without attaching, so the caller adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_mibevel_selection_option_default, parent, false)
        return creator(view)
    }

    protected abstract fun creator(view: View): Holder<T>

}
