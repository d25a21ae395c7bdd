/*
 * Implements CheckoutInterface for the four built-in steps. Each step index maps to a title, a
 * fragment and a completion check, all keyed by the same DEFAULT_STEP_* constants. Completion is
 * judged from the Cart passed in and from StoreConfig flags, and payment completion goes to the
 * shared CheckoutPaymentManager. The Context given at construction is used only to load strings
 * and the step drawable.
 */
package br.com.mibevel.base.checkout

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import br.com.mibevel.base.R
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.presentation.address.CheckoutAddressFragment
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.checkout.presentation.profile.CheckoutProfileFragment
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.service.singleton.StoreConfig

/**
 * The default checkout, used when no custom checkout module is set: profile, address, payment and
 * resume, in the order of the DEFAULT_STEP_* indices.
 */
class CheckoutController(private val context: Context) : CheckoutInterface {

    /**
     * Read on every access, so it returns whatever getInstance gives at that moment.
     */
    override val paymentManager: CheckoutPaymentManager
        get() = CheckoutPaymentManager.getInstance()

    /**
     * Every step gets the same icon; the !! throws if the drawable cannot be loaded.
     */
    override fun getStepDrawable(step: Int): Drawable = ContextCompat.getDrawable(context, R.drawable.checkout_step_icon)!!

    /**
     * Any index other than the first three, including out-of-range ones, gets the resume title.
     */
    override fun getStepTitle(step: Int): String = when (step) {
        CheckoutInterface.DEFAULT_STEP_PROFILE -> context.getString(R.string.checkout_step_title_profile)
        CheckoutInterface.DEFAULT_STEP_ADDRESS -> context.getString(R.string.checkout_step_title_address)
        CheckoutInterface.DEFAULT_STEP_PAYMENT -> context.getString(R.string.checkout_step_title_payment)
        else -> context.getString(R.string.checkout_step_title_resume)
    }

    /**
     * Unlike the title, an unknown index returns null here instead of the resume fragment.
     */
    override fun getStepFragment(step: Int): Fragment? = when (step) {
        CheckoutInterface.DEFAULT_STEP_PROFILE -> CheckoutProfileFragment.newInstance()
        CheckoutInterface.DEFAULT_STEP_ADDRESS -> CheckoutAddressFragment.newInstance()
        CheckoutInterface.DEFAULT_STEP_PAYMENT -> CheckoutPaymentFragment.newInstance()
        CheckoutInterface.DEFAULT_STEP_RESUME -> CheckoutResumeFragment.newInstance()
        else -> null
    }

    /**
     * Matches the four indices that getStepFragment returns a fragment for.
     */
    override fun totalSteps(): Int = 4

    /**
     * The resume step is never complete: it ends with the order itself.
     */
    override fun isStepComplete(step: Int, cart: Cart): Boolean = when (step) {
        CheckoutInterface.DEFAULT_STEP_PROFILE -> isProfileComplete(cart)
        CheckoutInterface.DEFAULT_STEP_ADDRESS -> isAddressComplete(cart)
        CheckoutInterface.DEFAULT_STEP_PAYMENT -> paymentManager.isCartWithCompletePayment(cart)
        else -> false
    }

    // Same fields that the profile step requires before it moves on.
    private fun isProfileComplete(cart: Cart): Boolean {
        val client = cart.client ?: return false
        // A document is required only when the store uses documents and has not turned off the
        // mandatory check.
        val documentRequired = StoreConfig.getBoolean(ConfigurationEnum.hasDocument) &&
                !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)
        if (documentRequired && client.document.isNullOrEmpty()) return false
        if (client.firstName.isNullOrEmpty() || client.lastName.isNullOrEmpty() || client.phone.isNullOrEmpty()) return false
        // Company fields count only when the store shows company info and the client is corporate.
        // In that case all four fields must be non-empty.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile) && client.isCorporate) {
            return !client.corporateDocument.isNullOrEmpty() && !client.corporateName.isNullOrEmpty() &&
                    !client.tradeName.isNullOrEmpty() && !client.stateInscription.isNullOrEmpty()
        }
        return true
    }

    // An address with a number, freight for every item and a valid choice in every freight group.
    private fun isAddressComplete(cart: Cart): Boolean {
        // A null shipping, null selected address or null number all return false here.
        if (cart.shipping?.selectedAddress?.number == null) return false
        val items = cart.items
        // A null or empty item list, or any item without freight ids, fails before the freight
        // groups are built.
        if (items.isNullOrEmpty() || items.any { it.freightIds.isNullOrEmpty() }) return false
        val groups = FreightBySellerV2.create(cart)
        // An empty group list is checked first because all() on an empty list is true and would
        // pass.
        return groups.isNotEmpty() && groups.all { group -> group.toList().all { it.isSelectedValid() } }
    }
}
