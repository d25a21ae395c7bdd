/*
 * Shows a single-choice dialog with one radio button per string in selectionList, checking the one
 * at selectedIndex. The views exist only after init(), which the constructor runs when
 * selectionList is non-null. Cancel runs its callback and then dismisses. Positive reads the
 * checked button's tag and text and hands them to onPositiveButtonClicked without dismissing.
 * Button setters change the button text only once init() has built the buttons, but the listeners
 * they store are read at click time.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.mibevel.utils.ui.MibevelBaseDialog
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.widget.MibevelButton

open class MibevelSelectionDialog @JvmOverloads constructor(
        context: Context,
        var selectionList: List<String>? = null,
        var selectedIndex: Int = 0
) : MibevelBaseDialog(context) {

    /**
     * Initialised before the init block below, so init() sees it; init() copies it into the header
     * only once, and later changes do not show.
     */
    var title: String = context.getString(R.string.title_select_default)

    protected var selectionDialogTitle: TextView? = null
    protected var radioGroup: RadioGroup? = null
    private var cancelButton: MibevelButton? = null
    private var onCancelButtonClick: (() -> Unit)? = null
    private var positiveButton: MibevelButton? = null
    private var onPositiveButtonClick: ((Int, String) -> Unit)? = null
    protected var view: View? = null

    /**
     * A subclass built with a null list can fill selectionList and call init() itself.
     */
    init {
        if (selectionList != null) {
            init()
        }
    }

    protected fun init() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.widget_mibevel_selection_dialog, null)
        selectionDialogTitle = contentView.findViewById(R.id.mibevel_selection_dialog_title)
        selectionDialogTitle?.text = this.title

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        radioGroup = contentView.findViewById(R.id.mibevel_selection_radio_group)
        cancelButton = contentView.findViewById(R.id.mibevel_selection_cancel_button)
        positiveButton = contentView.findViewById(R.id.mibevel_selection_positive_button)

        val radioButtons = ArrayList<RadioButton>()

        selectionList?.forEachIndexed { i, s ->
            val rdb = LayoutInflater.from(context).inflate(R.layout.adapter_mibevel_selection_radio, radioGroup, false) as RadioButton
            radioButtons.add(rdb)
            radioGroup?.addView(radioButtons[i])
            radioButtons[i].text = s
            // View ids are offset by 100; the tag keeps the option's index
            radioButtons[i].id = i + 100
            radioButtons[i].tag = i
            // An out-of-range selectedIndex such as -1 leaves nothing checked.
            radioButtons[i].isChecked = i == selectedIndex
        }

        addContentView(contentView, params)
        expandWidth()

        cancelButton?.setOnClickListener {
            onCancelButtonClick?.invoke()
            dismiss()
        }

        positiveButton?.setOnClickListener {

            // With nothing checked the id is -1, the lookup gives null and the click is ignored.
            // For example, choosing the third option finds id 102 and tag 2.
            val button = radioGroup
                    ?.checkedRadioButtonId
                    ?.let { radioButtonId ->  contentView?.findViewById<RadioButton>(radioButtonId)   }
                    ?: return@setOnClickListener

            // The tag gives the index directly, without undoing the id offset.
            onPositiveButtonClicked(button.tag as Int, button.getText().toString())
        }
    }

    open fun setOnPositiveButton(text: String, listener: (Int, String) -> Unit) {
        positiveButton?.text = text
        onPositiveButtonClick = listener
    }

    /**
     * Subclasses can override this hook; the dialog stays open unless the listener closes it.
     */
    open fun onPositiveButtonClicked(index: Int, value: String) {
        onPositiveButtonClick?.invoke(index, value)
    }

    fun setOnCancelButton(text: String, listener: () -> Unit) {
        cancelButton?.text = text
        onCancelButtonClick = listener
    }
}
