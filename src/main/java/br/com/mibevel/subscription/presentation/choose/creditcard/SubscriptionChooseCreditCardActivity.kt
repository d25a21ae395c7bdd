/*
 * Lets the user pick a payment method for a subscription group that arrives as JSON in the intent.
 * onCreate installs the presenter, parses the extra and calls the presenter's init. The presenter
 * later calls back setOptionsList, which turns payment methods into display strings for the base
 * list, or close, which ends the screen.
 */
package br.com.mibevel.subscription.presentation.choose.creditcard

import android.os.Bundle

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity

import com.google.gson.Gson

/**
 * Class with activity for choosing subscription payment method
 */

class SubscriptionChooseCreditCardActivity: SubscriptionChooseActivity()
, SubscriptionChooseCreditCardContract.View
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The presenter is assigned before super.onCreate so that it is already set while the base
        // class's onCreate runs.
        val presenter = SubscriptionChooseCreditCardPresenter(this)
        this.presenter = presenter
        super.onCreate(savedInstanceState)

        setTitle(R.string.label_choose_credit_card)
        val i = intent
        var subscription : DTOSubscriptionGroup? = null
        i?.let {
            try {
                val gson= Gson()
                subscription = gson.fromJson(it.getStringExtra("SubscriptionExtra") ?: "", DTOSubscriptionGroup::class.java)
            } catch (_:Exception){}
        }
        // A missing intent, an absent extra or a parse failure all leave subscription null, so the
        // screen finishes without calling init.
        if(subscription == null)
        {
            // missing subscription
            finish()
            return
        }

        titleView.setText(R.string.title_choose_subscription_credit_card)
        applyButton.setText(R.string.button_save)

        presenter.init(subscription!!)
    }

    override fun setOptionsList(options: List<DTOSubscriptionPaymentMethod>, selected: Int, none: Any?)
    {
        setOptionsList(options.map {
            getString(
                R.string.label_subscription_credit_card_concat
                , it.systemName
                , it.account?.cardNumber?.replace("*","")
            )
        },selected)
    }

    override fun close()
    {
        finish()
    }
}
