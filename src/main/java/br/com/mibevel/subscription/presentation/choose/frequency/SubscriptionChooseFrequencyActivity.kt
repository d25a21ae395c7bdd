/*
 * Lets the user pick a delivery frequency for a subscription group that arrives as JSON in the
 * intent, in the same way as the credit-card screen. onCreate installs the presenter, parses the
 * extra and calls init, and the presenter answers with setOptionsList or close.
 */
package br.com.mibevel.subscription.presentation.choose.frequency

import android.os.Bundle

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity

import com.google.gson.Gson

/**
 * Class with activity for choosing subscription delivery frequency
 */

class SubscriptionChooseFrequencyActivity: SubscriptionChooseActivity()
    , SubscriptionChooseFrequencyContract.View
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        val presenter = SubscriptionChooseFrequencyPresenter(this)
        this.presenter = presenter
        // The presenter is set before super.onCreate so that it exists while the base class's
        // onCreate runs.
        super.onCreate(savedInstanceState)

        setTitle(R.string.label_choose_delivery_frequency)
        val i = intent
        var subscription : DTOSubscriptionGroup? = null
        i?.let {
            try {
                var gson= Gson()
                subscription = gson.fromJson(it.getStringExtra("SubscriptionExtra") ?: "", DTOSubscriptionGroup::class.java)
            } catch (_:Exception){}
        }
        // If the extra cannot be read or parsed, subscription stays null and the screen ends
        // before init is called.
        if(subscription == null)
        {
            // missing subscription
            finish()
            return
        }

        titleView.setText(R.string.title_choose_frequency)
        applyButton.setText(R.string.button_save)

        presenter.init(subscription!!)
    }

    override fun setOptionsList(options: List<DTOSubscriptionFrequency>, selected: Int, none: Any?)
    {
        setOptionsList(options.map {
            // A frequency with no name is listed as an empty entry, so each list position still
            // matches the same index in the presenter's options.
            it.name ?: ""
        },selected)
    }

    override fun close()
    {
        finish()
    }
}
