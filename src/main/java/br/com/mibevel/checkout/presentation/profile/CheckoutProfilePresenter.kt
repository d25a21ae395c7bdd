/*
 * Runs the checkout profile step against the shared cart from CartRepository. init reads the
 * cart's client to prefill the email and client fields, changeEmail validates a typed email and
 * sends it to the cart, and onNextClick either advances or resubmits edited client data. Both
 * submissions go through addClientToCart, whose asynchronous success handler refills the fields,
 * updates the step and advances once isProfileComplete holds. lastEmail is shared state that
 * blocks resubmitting the same email and is cleared on failure. Store configuration flags are read
 * lazily, once per presenter, and decide autocomplete, document and company requirements and
 * whether editing is allowed.
 */
package br.com.mibevel.checkout.presentation.profile

import android.util.Patterns
import br.com.mibevel.base.push.OneSignal
import br.com.mibevel.base.utils.MibevelAccountManager
import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import kotlin.math.min

open class CheckoutProfilePresenter(val view: CheckoutProfileContract.View): CheckoutProfileContract.Presenter {

    private val account: MibevelAccountManager by lazy { MibevelAccountManager(MibevelApplication.getInstance()) }

    /**
     * Holds the email last accepted or loaded from the cart. An equal email in changeEmail returns
     * early.
     */
    private var lastEmail: String = ""

    private val hasEmailAutoComplete by lazy { !StoreConfig.getBoolean(ConfigurationEnum.removeAutocompleteClientEmailOnCheckout) }

    private val hasDocument by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasDocument) }
    /**
     * This flag is inverted: documents are mandatory unless the config disables it, and it only
     * counts when hasDocument is also true.
     */
    private val mandatoryDocument by lazy { !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument) }
    private val disableSmartCheckout by lazy { StoreConfig.getBoolean(ConfigurationEnum.disableSmartCheckout) }
    private val disableProfileEdit by lazy { StoreConfig.getBoolean(ConfigurationEnum.disableCheckoutProfileEdit) }
    private val hasCompanyInformation by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile) }

    override fun init() {
        // Without a cart the step cannot run, so the view is closed before any field is touched.
        val cart = CartRepository.getInstance().getCart()
        if (cart == null) {
            view.closeDueToUnexpectedState()
            return
        }

        // The login placeholder shows only when smart checkout is disabled and nobody is logged
        // in.
        view.setLoginPlaceHolderVisibility(disableSmartCheckout && !ClientUtils.isLogged())
        view.setCompanyFieldsVisibility(hasCompanyInformation)

        updateEmailAutoCompleteList()

        // Client fields stay hidden until an email is known, because only fillClientFields shows
        // them. A cart with no client, or with an empty email, leaves them hidden.
        view.setClientFieldsVisibility(false)
        cart.getClient()?.email?.also { email ->
            if (email.isNotEmpty()) {
                lastEmail = email
                view.showEmail(email)
                fillClientFields(cart)
            }
        }

        // Logged-in users cannot change their email.
        view.setEmailEnabled(!ClientUtils.isLogged())
    }

    override fun changeEmail(email: String) {

        // Checks run in order: empty, unchanged, malformed. An unchanged email is ignored
        // silently, so re-entering the current address sends no second request.
        if (email.isEmpty()) {
            view.showRequiredEmailError()
            return
        }

        if (email == lastEmail) { return }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.showInvalidEmailError()
            return
        }

        // Set before the request, so a repeat of the same email is skipped while it is in flight.
        lastEmail = email

        if (hasEmailAutoComplete) {
            account.addEmail(email)
            updateEmailAutoCompleteList()
        }

        val client = AddClient()
        client.email = email

        addClientToCart(client)
    }

    override fun onNextClick(client: ClientData) {
        CartRepository.getInstance().getCart()?.also { cart ->

            if (disableProfileEdit || !cart.isCanEditData) {
                if (isProfileComplete(cart)) {
                    sendOneSignalData(cart)
                    view.goToNextStep()
                } else {
                    ExternalLog.w(javaClass.simpleName, "CanEditData is false and Cart Client is not valid")
                }
                return
            }

            // Unchanged data skips the request and advances. Any difference resubmits the whole
            // form client with its own token and email.
            if (cart.getClient() != null && areClientEquals(client, cart.getClient()!!)) {
                sendOneSignalData(cart)
                view.goToNextStep()
            } else {
                val addClient = AddClient()
                addClient.token = client.getToken()
                addClient.email = client.email
                addClient.newClient = client
                addClientToCart(addClient)
            }
        }
    }

    private fun addClientToCart(client: AddClient) {

        view.showLoadingDialog()

        // Any selected credit cards are dropped when the client changes
        CardController.getInstance().apply {
            creditCard1 = null
            creditCard2 = null
        }

        CartClientManager.getInstance().addClient(client, object : ServiceObserver<Cart>(Cart::class.java) {

            override fun onSuccess(cart: Cart) {

                // Message code 303 is silently discarded instead of being shown to the user
                val mibeVelResponse = cart.messages?.firstOrNull()?.code
                if (mibeVelResponse == 303) {
                    cart.messages = null
                    CartRepository.getInstance().saveCart(cart)
                } else {
                    CartConsumeMessages(view, cart)
                }

                sendOneSignalData(cart)

                view.dismissLoadingDialog()
                fillClientFields(cart)
                view.updateCheckoutStep()

                cart.client?.also { client -> ExternalApis.sendAddClient(client) }

                // Advancing here means that an email change for a client whose cart data is
                // already complete moves straight on.
                if (isProfileComplete(cart)) {
                    view.goToNextStep()
                }
            }

            // On failure the fields are hidden and lastEmail is cleared, so the same email can be
            // retried.
            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                lastEmail = ""
                view.setClientFieldsVisibility(false)
            }
        })
    }

    private fun updateEmailAutoCompleteList() {
        if (hasEmailAutoComplete) {
            val emails = (account.allEmails ?: emptyList())
            val listSize = emails.size
            // Shows at most the first two stored emails. With 5 stored, min(2, 5) = 2 keeps
            // indices 0 and 1; with none, an empty list is shown.
            val lastIndex = min(2, listSize)
            view.showEmailOptions(emails.subList(0, lastIndex))
        }
    }

    /**
     * Returns false when the cart has no client. Checks stop at the first missing field: the
     * document only when it is required, then first name, last name and phone. Company fields
     * matter only for corporate clients with company info enabled. For example, a corporate client
     * with every personal field set but an empty tradeName gives false.
     */
    fun isProfileComplete(cart: Cart): Boolean {
        cart.client?.also { client ->
            return when {
                hasDocument && mandatoryDocument && client.document.isNullOrEmpty() -> false
                client.firstName.isNullOrEmpty() -> false
                client.lastName.isNullOrEmpty() -> false
                client.phone.isNullOrEmpty() -> false
                hasCompanyInformation && client.isCorporate -> {
                    when {
                        client.corporateDocument.isNullOrEmpty() -> false
                        client.corporateName.isNullOrEmpty() -> false
                        client.tradeName.isNullOrEmpty() -> false
                        client.stateInscription.isNullOrEmpty() -> false
                        else -> true
                    }
                }
                else -> true
            }
        }

        return false
    }

    protected fun fillClientFields(cart: Cart) {
        view.setClientFieldsVisibility(true)
        view.showClientData(cart.client)
        // The fields are editable only under the same condition that onNextClick uses to decide
        // between using the form and ignoring it.
        view.setClientFieldsEnabled(!disableProfileEdit && cart.isCanEditData)
    }

    /**
     * Compares only the fields the store uses: the document is skipped when hasDocument is off,
     * and company fields when company info is off. Email is not compared. The method is open, so
     * subclasses can redefine what counts as a change.
     */
    protected open fun areClientEquals(new: ClientData, old: ClientData): Boolean {

        val isCompanyDataEqual = !hasCompanyInformation ||
                (
                        new.isCorporate == old.isCorporate &&
                                new.corporateDocument == old.corporateDocument &&
                                new.corporateName == old.corporateName &&
                                new.tradeName == old.tradeName &&
                                new.stateInscription == old.stateInscription
                        )

        return new.firstName == old.firstName &&
                new.lastName == old.lastName &&
                (!hasDocument || new.document == old.document) &&
                (new.phone == old.phone) &&
                isCompanyDataEqual
    }

    fun sendOneSignalData(cart: Cart) {
        // Links the client to OneSignal only for editable carts whose client has a non-empty
        // token.
        if (cart.isCanEditData && cart.client != null && cart.client?.getToken()?.isNotEmpty() == true) {
            OneSignal.setExternalUserId(cart.client)
        }
    }

}
