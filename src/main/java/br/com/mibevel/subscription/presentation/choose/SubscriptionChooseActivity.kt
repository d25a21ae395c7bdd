/*
 * Base screen for picking one option from a radio list and returning the choice to the caller. A
 * presenter pushes labels and an initial index through setOptionsList, and the apply button stays
 * disabled until a radio is checked. Pressing apply passes the checked index to the presenter, and
 * when the presenter calls onSelectComplete the updated group is put on the result intent as JSON
 * and the screen finishes. Subclasses supply the presenter and may add views to the container.
 */
package br.com.mibevel.subscription.presentation.choose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.widget.MibevelButton

open class SubscriptionChooseActivity: MibevelBaseActivity(), SubscriptionChooseContract.View {

    /**
     * It is open and lateinit so a subclass can override it with an initialized property, and it
     * must be set before apply is pressed.
     */
    protected open lateinit var presenter: SubscriptionChooseContract.Presenter
    private val options by lazy { findViewById<RadioGroup>(R.id.choose_subscription_options)!! }
    protected val titleView by lazy { findViewById<TextView>(R.id.choose_subscription_title)!! }
    protected val applyButton by lazy { findViewById<MibevelButton>(R.id.choose_subscription_apply)!! }
    protected val container by lazy { findViewById<ViewGroup>(R.id.choose_subscription_container)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_subscription_choose)
        setDisplayHomeAsUpEnabled(true)

        applyButton.setOnClickListener { onApplyClick() }
        // Any checked radio enables apply, and a cleared group disables it.
        options.setOnCheckedChangeListener { _, i -> setApplyButtonEnabled(i != RadioGroup.NO_ID) }

        setApplyButtonEnabled(false)
    }

    override fun setOptionsList(options: List<String>, selected: Int) {
        // Clearing the check before removing views resets the group to NO_ID, so the listener
        // disables apply until a new selection exists.
        this.options.clearCheck()
        this.options.removeAllViews()
        val inflater = LayoutInflater.from(context)
        options.forEachIndexed { index, s ->
            val checkbox  = inflater.inflate(R.layout.radio_subscription_option, this.options, false) as RadioButton
            // Each button's id is its position, so checkedRadioButtonId maps straight back to the
            // presenter's list index.
            checkbox.id = index
            checkbox.text = s
            this.options.addView(checkbox)
        }
        // An index outside the list, such as -1, leaves nothing checked and apply disabled.
        if (selected in options.indices) {
            this.options.check(selected)
        }
    }

    override fun onSelectComplete(subscription: DTOSubscriptionGroup) {
        val data = Intent()
        data.putJsonExtra(SUBSCRIPTION_EXTRA, subscription)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun onApplyClick() {
        // This guard is kept even though the button is disabled without a selection.
        if (options.checkedRadioButtonId == RadioGroup.NO_ID) return
        presenter.onSelectOption(options.checkedRadioButtonId)
    }

    private fun setApplyButtonEnabled(enabled: Boolean) {
        applyButton.isEnabled = enabled
        if (enabled) applyButton.setColor(1)
        else applyButton.setColor(4, ContextCompat.getColor(context, R.color.disabled_item))
    }

    companion object {
        const val SUBSCRIPTION_EXTRA = "SubscriptionExtra"
    }


}
