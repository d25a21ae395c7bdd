/*
 * Shows the result of a postal code lookup that arrives as JSON in the launching intent, and
 * offers the next step. onCreate decodes the RangePostalCodeSwlModel once into a field. It then
 * fills or hides the address lines and picks the titles and button texts by whether the lookup's
 * code description is VALID. Clicks go to DetailPostalCodePresenter, which is built with this
 * activity as its view; the overrides below are the View side of that contract. Click listeners
 * and the dialog read the model field again later, so they see whatever onCreate stored.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.google.gson.Gson

class DetailPostalCodeActivity : MibevelBaseActivity(), DetailPostalCodeContract.View {

    /**
     * Created when the activity is constructed, with this activity passed as its view, and lives
     * as long as the activity.
     */
    private val presenter = DetailPostalCodePresenter(this)

    /**
     * Null until onCreate parses the intent extra, and stays null if the extra is missing or
     * cannot be parsed; every read of it uses safe calls.
     */
    private var rangePostalCodeSwlModel: RangePostalCodeSwlModel? = null

    /**
     * Views are resolved on first access, so none of these may be touched before setContentView
     * runs in onCreate.
     */
    private val tv_seller_whitelabel_title: TextView by lazy { findViewById<TextView>(R.id.tv_seller_whitelabel_title) }
    private val tv_seller_whitelabel_title_split: TextView by lazy { findViewById<TextView>(R.id.tv_seller_whitelabel_title_split) }

    private val tv_seller_whitelabel_adress_sucess_street : MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_street) }
    private val tv_seller_whitelabel_adress_sucess_neighbourhood : MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_neighbourhood) }
    private val tv_seller_whitelabel_adress_sucess_city : MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_city) }
    private val tv_seller_whitelabel_adress_sucess_postal_code : MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_postal_code) }

    private val tv_seller_whitelabel_other : MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_other) }
    private val btn_seller_whitelabel_start : MibevelButton by lazy { findViewById<MibevelButton>(R.id.btn_seller_whitelabel_start) }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_code_postal_seller_whitelabel)
        setDisplayHomeAsUpEnabled(true)

        val intent = intent
        // A missing extra becomes an empty string, and the catch turns any parsing exception into
        // null, so a bad or absent extra leaves the model null instead of stopping the screen.
        rangePostalCodeSwlModel = try {
            Gson()
                    .fromJson(intent.getStringExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE) ?: "",
                            RangePostalCodeSwlModel::class.java)
        } catch (e: Exception) {
            null
        }

        // Kept in a local so both click blocks compare the same value; a null model gives null
        // here, which is not VALID, so the not-valid texts and actions apply.
        val responseMessage = rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription

        // Each address line is hidden when its value is null or empty, so a null model hides all
        // four lines.
        tv_seller_whitelabel_adress_sucess_street.apply {
            if (rangePostalCodeSwlModel?.street.isNullOrEmpty()) {
                gone()
            } else {
                setText(rangePostalCodeSwlModel?.street)
            }
        }
        tv_seller_whitelabel_adress_sucess_neighbourhood.apply {
            if (rangePostalCodeSwlModel?.neighbourhood.isNullOrEmpty()) {
                gone()
            } else {
                setText(rangePostalCodeSwlModel?.neighbourhood)
            }
        }
        tv_seller_whitelabel_adress_sucess_city.apply {
            if (rangePostalCodeSwlModel?.city.isNullOrEmpty()) {
                gone()
            } else {
                setText(rangePostalCodeSwlModel?.city)
            }
        }
        tv_seller_whitelabel_adress_sucess_postal_code.apply {
            if (rangePostalCodeSwlModel?.postalCode.isNullOrEmpty()) {
                gone()
            } else {
                // The postal code is passed through the five-then-three pattern before it goes
                // into the localized template; null falls back to an empty string.
                text = context.getString(
                        R.string.seller_whitelabel_detail_adress_postal_code_text,
                        Mask.apply(
                                "#####-###",
                                rangePostalCodeSwlModel?.postalCode ?: ""
                        )
                )
            }
        }

        // Only these two codes replace the title and reveal the second title line; any other code,
        // null included, keeps the layout's title and leaves the split line as the layout set it.
        if (rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription ==
                ResponseMessageSwlModel.Companion.ResponsePostalCode.NOTAVAILABLEPOSTALCODE ||
                rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription ==
                ResponseMessageSwlModel.Companion.ResponsePostalCode.INVALIDPOSTALCODE) {
            tv_seller_whitelabel_title.text = context.getString(R.string.seller_whitelabel_detail_adress_main_text_no_available)
            tv_seller_whitelabel_title_split.apply {
                visible()
                text = context.getString(R.string.seller_whitelabel_detail_adress_main_text_no_available_part2)
            }
        }

        tv_seller_whitelabel_other.apply {
            if (responseMessage != ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                text = context.getString(R.string.seller_whitelabel_no_postal_code)
            }

            // True exactly when the code is VALID, whatever the name suggests; it selects the
            // click branch below.
            val isNoPostalCode = responseMessage == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID
            setOnClickListener {
                // With a VALID lookup this link asks the presenter to check another postal code;
                // otherwise it navigates using the store and check flag the manager already holds,
                // passing true as the last argument.
                if (isNoPostalCode) {
                    presenter.checkAnotherPostalCode()
                } else {
                    presenter.startNavigate(
                            rangePostalCodeSwlModel?.postalCode ?: "",
                            SellerWhiteLabelManager.getInstance().getSellerWhiteLabelStore(),
                            SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel(),
                            true)
                }
            }
        }

        btn_seller_whitelabel_start.apply {
            if (responseMessage != ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                text = context.getString(R.string.seller_whitelabel_other_postal_code)
            }

            // Same VALID test as the link above, captured once when the listener is set up.
            val isNoPostalCode = responseMessage == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID
            setOnClickListener {
                // With a VALID lookup, navigation starts with the first store of the lookup's list
                // and the manager's check flag, passing false as the last argument; otherwise the
                // store chooser opens.
                if (isNoPostalCode) {
                    presenter.startNavigate(
                            rangePostalCodeSwlModel?.postalCode ?: "",
                            rangePostalCodeSwlModel?.storeList?.get(0),
                            SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel(),
                            false)
                } else {
                    goToChooseSlw()
                }
            }
        }
    }


    /**
     * Reopens the store chooser with the CHOOSE_ANOTHER_STORE extra set to true.
     */
    override fun goToChooseSlw() {
        val intent = Intent(context, SellerWhiteLabelActivity::class.java)
        intent.putExtra("CHOOSE_ANOTHER_STORE", true)
        startActivity(intent)
    }

    /**
     * Starts the home screen; this activity is not finished here.
     */
    override fun goToHome() {
        startActivity(Intent(context, HomeActivity::class.java))
    }

    override fun showError(error: String) {
        // The presenter's error text is inserted into a localized template and shown as a long
        // toast.
        Toast.makeText(context, context.getString(R.string.seller_whitelabel_error_set_postal_code, error), Toast.LENGTH_LONG).show()
    }

    override fun askForChangePostalCode() {
        // Confirmation dialog of the ERROR type built from localized strings.
        val mibevelCustomDialog = MibevelDialog(
                context,
                MibevelDialog.Type.ERROR)
        mibevelCustomDialog.apply {
            title = context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_title)
            description = context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_description)
            okText = context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_ok)
            cancelText = context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_cancel)
            // Cancel only closes the dialog and leaves the current postal code unchanged.
            setOnCancelClickListener {
                mibevelCustomDialog.dismiss()
            }
            // OK closes the dialog, then navigates with the lookup's postal code and first store,
            // passing false for both flags instead of the manager's check flag.
            setOnOkClickListener {
                mibevelCustomDialog.dismiss()
                presenter.startNavigate(
                        rangePostalCodeSwlModel?.postalCode ?: "",
                        rangePostalCodeSwlModel?.storeList?.get(0),
                        false,
                        false)
            }
            // Shown right after setup; the dialog instance is not kept anywhere else.
            show()
        }
    }
}
