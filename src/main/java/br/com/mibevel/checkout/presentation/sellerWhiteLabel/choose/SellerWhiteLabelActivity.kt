/*
 * Postal code screen of the seller white-label flow. On creation the presenter checks the default
 * postal code, and on search it checks the typed code. It answers through the View methods by
 * opening the confirm or choose screen, going home, showing errors or opening dialogs. Both
 * dialogs lead to navigateWithoutPostalCode with the default store's postal code, and only the
 * change warning passes true as the last argument. The range data reaches the next screens as JSON
 * under RANGE_POSTAL_CODE.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.others.OthersPostalCodeActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected.DetailPostalCodeActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import com.google.gson.Gson

/**
 * The user types a postal code and the presenter looks up the stores that serve it; the store
 * is confirmed or chosen on the next screen.
 */
class SellerWhiteLabelActivity : MibevelBaseActivity(), SellerWhiteLabelContract.View {

    /**
     * Constructed with this activity as its View. View methods that touch widgets work only after
     * setContentView, because the widgets below are looked up lazily.
     */
    private val presenter = SellerWhiteLabelPresenter(this)

    /**
     * The view is looked up on first use, so reading it before setContentView finds no view.
     */
    private val et_seller_whitelabel_postal_code: EditText by lazy { findViewById<EditText>(R.id.et_seller_whitelabel_postal_code) }
    private val btn_seller_whitelabel_search: Button by lazy { findViewById<Button>(R.id.btn_seller_whitelabel_search) }
    private val btn_seller_whitelabel_no_postal_code: Button by lazy { findViewById<Button>(R.id.btn_seller_whitelabel_no_postal_code) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_whitelabel)
        // Only a user changing an already chosen store has a screen to go back to.
        setDisplayHomeAsUpEnabled(intent.getBooleanExtra(SellerWhiteLabelRepository.CHOOSE_ANOTHER_STORE, false))

        btn_seller_whitelabel_search.setOnClickListener {
            presenter.checkPostalCode(et_seller_whitelabel_postal_code.text.toString())
        }

        btn_seller_whitelabel_no_postal_code.setOnClickListener {
            // Without a default postal code configuration, canBuyWithoutZip falls back to false.
            showDialog(SellerWhiteLabelManager.getInstance().returnDefaultPostalCode()?.canBuyWithoutZip ?: false)
        }

        // This runs after the listeners are set, so anything the presenter shows on this first
        // check appears on a fully wired screen.
        presenter.checkDefaultPostalCode()
    }

    /**
     * Confirms shopping at the configured default store without a postal code.
     */
    override fun showDialog(canBuyWithoutZip: Boolean) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
        dialog.setTitle(context.getString(R.string.seller_whitelabel_dialog_no_postal_code_title))
        dialog.setDescription(context.getString(R.string.seller_whitelabel_dialog_no_postal_code_description))
        dialog.setOkText(context.getString(R.string.seller_whitelabel_dialog_no_postal_code_ok))
        dialog.setCancelText(context.getString(R.string.seller_whitelabel_dialog_no_postal_code_cancel))

        dialog.setOnCancelClickListener {
            dialog.dismiss()
        }

        dialog.setOnOkClickListener {
            dialog.dismiss()
            // This passes false, while the change warning below passes true.
            presenter.navigateWithoutPostalCode(defaultPostalCode(), canBuyWithoutZip, false)
        }

        dialog.show()
    }

    override fun goToOthersPostalCode(rangePostalCode: RangePostalCodeSwlModel?) {
        val intent = Intent(context, OthersPostalCodeActivity::class.java)
        // Gson serialises a null range as the text "null", so the extra is always put.
        intent.putExtra(RANGE_POSTAL_CODE, Gson().toJson(rangePostalCode))
        startActivity(intent)
    }

    override fun goToSelectedPostalCode(rangePostalCode: RangePostalCodeSwlModel?) {
        val intent = Intent(context, DetailPostalCodeActivity::class.java)
        intent.putExtra(RANGE_POSTAL_CODE, Gson().toJson(rangePostalCode))
        startActivity(intent)
    }

    override fun showNoPostalCode() {
        btn_seller_whitelabel_no_postal_code.visible()
    }

    override fun hideNoPostalCode() {
        btn_seller_whitelabel_no_postal_code.gone()
    }

    override fun goHome() {
        // finish removes this screen, so going back from home does not return to it.
        RedirectController.redirect(context, ModuleName.HOME)
        finish()
    }

    override fun askForChangePostalCode(canBuyWithoutPostalCode: Boolean) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_title))
        dialog.setDescription(context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_description))
        dialog.setOkText(context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_ok))
        dialog.setCancelText(context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_cancel))

        dialog.setOnCancelClickListener {
            dialog.dismiss()
        }

        // The user accepted losing the cart, so the presenter may now empty it.
        dialog.setOnOkClickListener {
            dialog.dismiss()
            presenter.navigateWithoutPostalCode(defaultPostalCode(), canBuyWithoutPostalCode, true)
        }

        dialog.show()
    }

    override fun showError(error: String) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    private fun defaultPostalCode(): String =
            SellerWhiteLabelManager.getInstance().returnDefaultPostalCode()?.defaultStorePostalCode ?: ""

    companion object {
        /**
         * Extra holding the RangePostalCodeSwlModel as JSON for the confirm and choose screens.
         */
        const val RANGE_POSTAL_CODE = "RANGE_POSTAL_CODE"
    }
}
