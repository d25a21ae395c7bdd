/*
 * Runs the screen for adding or editing a client address. It reads an optional JSON address and
 * two flags from the launching intent, hands them to the presenter, and then acts as the view that
 * the presenter calls back. Input flows from the fields through isValid into a new ClientAddress,
 * which goes to presenter.checkSaveAddress. Completing the postal code calls
 * presenter.autoCompletePostalCode. hasStateList, set by setStateList, decides whether the
 * free-text state field or the spinner is shown, filled, validated and read, so setStateList must
 * run before fillFields for the state to land in the visible widget.
 */
package br.com.mibevel.client.presentation.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelSpinner
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.others.OthersPostalCodeActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.getTextInputLayout
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import com.google.gson.Gson

open class ClientAddressActivity : MibevelBaseActivity(), ClientAddressContract.View {

    /**
     * Intent extra keys: EXTRA_CLIENT_ADDRESS carries the address as a JSON string, and the other
     * two are boolean flags read in onCreate.
     */
    companion object {
        const val EXTRA_CLIENT_ADDRESS = "ExtraClientAddress"
        const val EXTRA_EDIT_ADDRESS = "ExtraEditAddress"
        const val EXTRA_FROM_CHECKOUT = "ExtraIsFromCheckout"
    }

    private val receiver: EditText by lazy { findViewById<EditText>(R.id.client_address_receiver) }
    /**
     * rawValue is used both to fill and to read the postal code, and to feed autocomplete.
     */
    protected val postalCode: FieldHelper by lazy { FieldHelper.Utils.getInstance().forPostalCode(findViewById(R.id.client_address_postal_code)) }
    private val street: EditText by lazy { findViewById<EditText>(R.id.client_address_street) }
    private val number: EditText by lazy { findViewById<EditText>(R.id.client_address_street_number) }
    private val complement: EditText by lazy { findViewById<EditText>(R.id.client_address_complement) }
    private val neighborhood: EditText by lazy { findViewById<EditText>(R.id.client_address_neighborhood) }
    private val city: EditText by lazy { findViewById<EditText>(R.id.client_address_city) }
    private val state: EditText by lazy { findViewById<EditText>(R.id.client_address_state) }
    private val stateSpinner: MibevelSpinner by lazy { findViewById<MibevelSpinner>(R.id.client_address_state_spinner) }

    /**
     * Parsed from the intent; stays null when the extra is missing or cannot be parsed.
     */
    private var address: ClientAddress? = null
    /**
     * When true, the spinner replaces the free-text state field for filling, validation and
     * saving.
     */
    private var hasStateList = false
    private var isUpdate = false
    private var isFromCheckout = false
    /**
     * Built together with the activity, with this activity as its view, so it exists before
     * onCreate calls init.
     */
    private var presenter: ClientAddressContract.Presenter = ClientAddressPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_client_address)
        setTitle(R.string.title_add_address)
        setDisplayHomeAsUpEnabled(true)

        // A missing extra is parsed as an empty string, and any parse exception leaves address
        // null instead of crashing the screen.
        address = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_CLIENT_ADDRESS) ?: "", ClientAddress::class.java)
        } catch (ex: Exception) {
            null
        }

        // Edit mode needs both the flag and a parsed address: with the flag true but malformed
        // JSON, the screen keeps the add title and shows no delete item.
        isUpdate = intent.getBooleanExtra(EXTRA_EDIT_ADDRESS, false) && address != null
        isFromCheckout = intent.getBooleanExtra(EXTRA_FROM_CHECKOUT, false)

        if (isUpdate) {
            setTitle(R.string.title_edit_address)
        }

        // Listeners are attached before presenter.init, so any field values the presenter fills in
        // during init reach fully wired widgets.
        findViewById<View>(R.id.save_changes_button).setOnClickListener { onSaveClick() }
        postalCode.isRequired = true
        postalCode.setOnCompleteListener { onPostalCodeComplete() }

        // The address may be null here; the presenter drives what is shown through the view
        // callbacks.
        presenter.init(address, isFromCheckout)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The delete item is added only when editing an existing address outside checkout.
        if (isUpdate && !isFromCheckout) {
            val item = menu.add(R.string.confirm_remove_address_dialog_title)
            item.setIcon(R.drawable.ic_trash)
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.setOnMenuItemClickListener {
                onRemoveAddressClick()
                return@setOnMenuItemClickListener true
            }

            tintNavigationIcon(item)
        }

        // Returning true keeps the menu displayed even when no item was added.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Initialized on every resume and disposed on every pause, so each visible period gets its
        // own setup and screen report.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_address))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        // Hides the soft keyboard so it does not stay open after leaving the screen.
        KeyboardHelper.hide(context, toolbar)
        super.onPause()
    }

    override fun setStateList(states: List<String>?) {
        // A null list means free-text entry; an empty non-null list still switches to the spinner.
        hasStateList = states != null

        if (hasStateList) {
            (state.getTextInputLayout() ?: state).gone()
            (stateSpinner.getTextInputLayout() ?: stateSpinner).visible()
            stateSpinner.setList(states)
        } else {
            (state.getTextInputLayout() ?: state).visible()
            (stateSpinner.getTextInputLayout() ?: stateSpinner).gone()
        }
    }

    override fun fillFields(address: ClientAddress) {
        postalCode.rawValue = address.postalCode
        street.setText(address.street)
        number.setText(address.number)
        complement.setText(address.complement)
        neighborhood.setText(address.neighborhood)
        city.setText(address.city)

        // Writes into whichever state widget setStateList made visible, so the call order between
        // the two matters.
        if (hasStateList) {
            stateSpinner.setText(address.state)
        } else {
            state.setText(address.state)
        }

        receiver.setText(address.receiverName)
    }

    override fun showAddressNotFound() {
        Toast.makeText(context, R.string.status_address_not_found, Toast.LENGTH_SHORT).show()
    }

    override fun onSaveSuccess() {
        // Only a successful save returns RESULT_OK; onRemoveSuccess finishes without setting a
        // result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onRemoveSuccess() {
        finish()
    }

    override fun showErrorSellerWhiteLabel() {
        Toast.makeText(context, context.getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show()
    }

    override fun emptySellerWhiteLabel() {
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.seller_whitelabel_dialog_client_address_no_range_title)
        dialog.setDescription(R.string.seller_whitelabel_dialog_client_address_no_range_description)
        dialog.setOkText(R.string.seller_whitelabel_dialog_client_address_no_range_ok_text)

        // With no range available, OK closes the dialog and leaves the screen.
        dialog.setOnOkClickListener(View.OnClickListener {
            dialog.dismiss()
            onBackPressed()
        })

        dialog.show()
    }

    override fun loseCartBySellerWhiteLabel(type: SellerWhiteLabelRepository.RangeTypes, address: ClientAddress) {
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.seller_whitelabel_dialog_client_address_lose_cart_title)
        dialog.setDescription(R.string.seller_whitelabel_dialog_client_address_lose_cart_description)
        dialog.setOkText(R.string.seller_whitelabel_dialog_client_address_lose_cart_ok_text)
        dialog.setCancelText(R.string.seller_whitelabel_dialog_client_address_lose_cart_cancel_text)
        // OK hands the range type and pending address to
        // presenter.redirectOptionsSellerWhiteLabel; cancel closes the dialog and leaves the
        // screen.
        dialog.setOnOkClickListener(View.OnClickListener {
            presenter.redirectOptionsSellerWhiteLabel(type, address)
        })

        dialog.setOnCancelClickListener(View.OnClickListener {
            dialog.dismiss()
            onBackPressed()
        })

        dialog.show()
    }

    override fun goHome() {
        // The current intent is passed along to the redirect, then the screen closes with
        // RESULT_OK.
        RedirectController.redirect(context,ModuleName.HOME,intent)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun goOthersPostalCodeSwl(rangePostalCodeSwlModel: RangePostalCodeSwlModel?) {
        val intent = Intent(context, OthersPostalCodeActivity::class.java)
        // The range model is stored as a JSON extra under the key OthersPostalCodeActivity reads;
        // a null model is passed through as is.
        intent.putJsonExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE, rangePostalCodeSwlModel)
        startActivity(intent)
    }

    // region Custom methods
    private fun onRemoveAddressClick() {
        // Removal needs confirmation: only Yes calls presenter.removeAddress, and No just closes
        // the dialog.
        val dialog = MibevelDialog(this, MibevelDialog.Type.INFORMATION)
        dialog.setTitle(R.string.confirm_remove_address_dialog_title)
        dialog.setDescription(R.string.confirm_remove_address_dialog_description)
        dialog.setOkText(R.string.label_yes)
        dialog.setCancelText(R.string.label_no)

        dialog.setOnOkClickListener(View.OnClickListener { dialog.dismiss(); presenter.removeAddress() })
        dialog.setOnCancelClickListener(View.OnClickListener { dialog.dismiss() })

        dialog.show()
    }

    // Each field is validated in turn; the previous result is passed along so all errors are shown
    private fun isValid(): Boolean {
        // Complement and receiver are never checked, so they may be saved empty.
        val isValid = postalCode.isValid(true)
        val isStreetValid = street.validate({ it.isNotEmpty() }, isValid, R.string.error_street_not_informed)
        val isNumberValid = number.validate({ it.isNotEmpty() }, isStreetValid, R.string.error_number_not_informed)
        val isNeighborhoodValid = neighborhood.validate({ it.isNotEmpty() }, isNumberValid, R.string.error_neighborhood_not_informed)
        val isCityValid = city.validate({ it.isNotEmpty() }, isNeighborhoodValid, R.string.error_city_not_informed)
        // The state check runs on the same widget that onSaveClick later reads.
        return (if (hasStateList) stateSpinner else state)
            .validate({ it.isNotEmpty() }, isCityValid, R.string.error_state_not_informed)
    }

    private fun onSaveClick() {
        if (isValid()) {
            // A fresh ClientAddress is built from the fields instead of updating the parsed one,
            // so any other fields of the parsed address are not carried over.
            presenter.checkSaveAddress(
                ClientAddress().apply {
                    // Inside apply the receiver's properties share names with the activity's
                    // fields, so this@ClientAddressActivity is needed to read the widgets rather
                    // than the new object.
                    postalCode = this@ClientAddressActivity.postalCode.rawValue
                    street = this@ClientAddressActivity.street.text.toString()
                    number = this@ClientAddressActivity.number.text.toString()
                    complement = this@ClientAddressActivity.complement.text.toString()
                    neighborhood = this@ClientAddressActivity.neighborhood.text.toString()
                    city = this@ClientAddressActivity.city.text.toString()
                    // For example, with a state list the spinner text is saved and the hidden
                    // free-text field is ignored.
                    state = (if (hasStateList) stateSpinner else this@ClientAddressActivity.state).text.toString()
                    receiverName = this@ClientAddressActivity.receiver.text.toString()
                }
            )
        }
    }

    private fun onPostalCodeComplete() {
        // A null raw value is sent as an empty string, so the presenter always gets a non-null
        // postal code.
        presenter.autoCompletePostalCode(postalCode.rawValue ?: "", isFromCheckout)
    }
    // endregion
}
