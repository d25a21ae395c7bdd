/*
 * Screen that reuses the shared subscription choose screen to pick a frequency for an existing
 * subscription group. It reads the group from the intent as JSON and hands it to the pay-day
 * presenter, and closes at once if the group cannot be read.
 */
package br.com.mibevel.subscription.presentation.choose.payday

import android.os.Bundle

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity

import com.google.gson.Gson

class SubscriptionChoosePayDayActivity : SubscriptionChooseActivity(), SubscriptionChoosePayDayContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the presenter is already in place while the base
        // class's onCreate runs.
        val presenter = SubscriptionChoosePayDayPresenter(this)
        this.presenter = presenter

        super.onCreate(savedInstanceState)

        setTitle(R.string.label_choose_delivery_frequency)

        val subscriptionToApply = intent?.let {
            try {
                // A missing extra becomes an empty string, which Gson turns into null; malformed
                // JSON is caught and also yields null.
                Gson().fromJson(it.getStringExtra("SubscriptionExtra") ?: "", DTOSubscriptionGroup::class.java)
            } catch (e: Exception) { null }
        }

        if (subscriptionToApply == null) {
            finish()
            return
        } else {

            titleView.setText(R.string.title_choose_frequency)
            applyButton.setText(R.string.button_save)

            presenter.init(subscriptionToApply)
        }
    }

    override fun close() {
        finish()
    }
}
