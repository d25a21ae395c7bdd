/*
 * Specializes the choose screen to set a subscription group's delivery address. The group arrives
 * as JSON in the intent, and if it is absent or unparsable the screen finishes. Otherwise the
 * title and button text change, an add-address footer is appended, and the presenter loads the
 * client's addresses. Coming back successfully from the add-address flow makes the presenter
 * reload and preselect the last address.
 */
package br.com.mibevel.subscription.presentation.choose.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract

import com.google.gson.Gson

class SubscriptionChooseAddressActivity : SubscriptionChooseActivity(), SubscriptionChooseAddressContract.View {

    /**
     * The presenter is built with this activity as its view, and the same object is exposed below
     * as the base class's presenter.
     */
    private val mPresenter: SubscriptionChooseAddressContract.Presenter = SubscriptionChooseAddressPresenter(this)

    override var presenter: SubscriptionChooseContract.Presenter = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.label_choose_address_subscription)
        intent?.let { intent ->
            val subscription: DTOSubscriptionGroup = try {
                // A parse exception or a null result ends the let block, so execution falls
                // through to finish.
                Gson().fromJson(intent.getStringExtra(SUBSCRIPTION_EXTRA) ?: "", DTOSubscriptionGroup::class.java)
            } catch (e: Exception) {
                null
            } ?: return@let

            titleView.setText(R.string.title_choose_subscription_address)
            applyButton.setText(R.string.button_save)
            insertAddAddressView()
            mPresenter.init(subscription)
            // Returning here skips the finish call, which is reached only when the intent or the
            // group is unavailable.
            return
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ADD_ADDRESS -> {
                // Only a successful add triggers a reload. This request code is consumed either
                // way and never reaches super.
                if (resultCode == Activity.RESULT_OK)
                    mPresenter.reload()
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun close() {
        finish()
    }

    private fun insertAddAddressView() {
        val view = LayoutInflater.from(context).inflate(R.layout.client_address_footer, container, false)
        container.addView(view)
        view.setOnClickListener {
            RedirectController.redirect(this, ModuleName.REGISTER_ADDRESS, REQUEST_ADD_ADDRESS)
        }
    }

    companion object {
        const val REQUEST_ADD_ADDRESS = 0x14F
    }

}
