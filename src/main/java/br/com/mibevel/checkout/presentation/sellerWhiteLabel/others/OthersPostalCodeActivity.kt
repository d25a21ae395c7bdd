/*
 * Shows an address parsed from a JSON intent extra with a list of stores, and sends the chosen
 * postal code and store to the presenter. onCreate parses the extra, fills the adapter and hides
 * any address field that is null or empty. onChooseStore records the picked store, which the start
 * button and the dialog's OK button later pass along. The presenter answers through goHome,
 * showError and askForChangePostalCode. Confirming that dialog repeats the request with
 * hasAnotherPostalCode set to false.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.others

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.adapter.SwlOthersPostalCodeAdapter
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.gson.Gson

class    OthersPostalCodeActivity : MibevelBaseActivity(), OthersPostalCodeContract.View, SwlOthersPostalCodeAdapter.Listener {

  private val tv_seller_whitelabel_adress_sucess_street: MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_street) }
  private val tv_seller_whitelabel_adress_sucess_neighbourhood: MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_neighbourhood) }
  private val tv_seller_whitelabel_adress_sucess_city: MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_city) }
  private val tv_seller_whitelabel_adress_sucess_postal_code: MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_postal_code) }
  private val btn_seller_others_whitelabel_start: MibevelButton by lazy { findViewById<MibevelButton>(R.id.btn_seller_others_whitelabel_start) }
  private val seller_others_whitelabel_stores_choice_list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rgp_seller_others_whitelabel_stores_choice) }

  private val othersPostalCodeAdapter = SwlOthersPostalCodeAdapter(this)

  private var presenter = OthersPostalCodePresenter(this)

  private var rangePostalCodeSwlModel: RangePostalCodeSwlModel? = null
  /**
   * Stays null until onChooseStore runs, so pressing start before picking a store hands the
   * presenter a null store.
   */
  private var setStoreSwlModel: StoreSwlModel? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_detail_others_code_postal_seller_whitelable)
    setDisplayHomeAsUpEnabled(true)

    intent.let {
      // A missing extra falls back to an empty string, for which Gson returns null. Any exception
      // thrown while parsing is caught and also leaves the model null, which hides every address
      // field below.
      rangePostalCodeSwlModel = try {
        Gson().fromJson(it?.getStringExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE) ?: "", RangePostalCodeSwlModel::class.java)
      } catch (e: Exception) {
        null
      }
    }

    seller_others_whitelabel_stores_choice_list.layoutManager = LinearLayoutManager(context)
    seller_others_whitelabel_stores_choice_list.adapter = othersPostalCodeAdapter

    // Needs a parsed model with a store list; with a null model or list the store list stays empty.
    rangePostalCodeSwlModel?.storeList?.let { othersPostalCodeAdapter.setOthersPostalCodeSwl(it) }

    // Each field is hidden when its value is null or empty, so a null model leaves all four views
    // gone and their text unset.
    if (rangePostalCodeSwlModel?.street.isNullOrEmpty()) {
      tv_seller_whitelabel_adress_sucess_street.gone()
    } else {
      tv_seller_whitelabel_adress_sucess_street.text = rangePostalCodeSwlModel?.street
    }
    if (rangePostalCodeSwlModel?.neighbourhood.isNullOrEmpty()) {
      tv_seller_whitelabel_adress_sucess_neighbourhood.gone()
    } else {
      tv_seller_whitelabel_adress_sucess_neighbourhood.text = rangePostalCodeSwlModel?.neighbourhood
    }
    if (rangePostalCodeSwlModel?.city.isNullOrEmpty()) {
      tv_seller_whitelabel_adress_sucess_city.gone()
    } else {
      tv_seller_whitelabel_adress_sucess_city.text = rangePostalCodeSwlModel?.city
    }
    if (rangePostalCodeSwlModel?.postalCode.isNullOrEmpty()) {
      tv_seller_whitelabel_adress_sucess_postal_code.gone()
    } else {
      // The postal code is shown through a localized format string, with the code as its argument,
      // rather than as raw text.
      tv_seller_whitelabel_adress_sucess_postal_code.text = context.getString(R.string.seller_whitelabel_detail_adress_postal_code_text, rangePostalCodeSwlModel?.postalCode)
    }

    // Sends the singleton's isCheckSellerWhiteLabel result as hasAnotherPostalCode. A null postal
    // code is sent as an empty string.
    btn_seller_others_whitelabel_start.setOnClickListener {
      presenter.startNavigate(rangePostalCodeSwlModel?.postalCode
              ?: "", setStoreSwlModel, SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel())
    }
  }

  /**
   * The adapter calls this when a store is tapped. It keeps the choice and asks the adapter to
   * mark that position in the model's store list, a list that is null when no model was parsed.
   */
  override fun onChooseStore(storeSwlModel: StoreSwlModel, position: Int) {
    setStoreSwlModel = storeSwlModel
    othersPostalCodeAdapter.setSelect(position, rangePostalCodeSwlModel?.storeList)
  }

  override fun goHome() {
    startActivity(Intent(context, HomeActivity::class.java))
  }

  override fun showError(error: String) {
    // The presenter's error text fills a localized format string and is shown as a long toast.
    Toast.makeText(context, context.getString(R.string.seller_whitelabel_error_set_postal_code, error), Toast.LENGTH_LONG).show()
  }

  override fun askForChangePostalCode() {
    val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
    dialog.setTitle(context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_title))
    dialog.setDescription(context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_description))
    dialog.setOkText(context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_ok))
    dialog.setCancelText(context.getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_cancel))

    // Cancel only closes the dialog; nothing is navigated.
    dialog.setOnCancelClickListener {
      dialog.dismiss()
    }

    // Closes the dialog first, then repeats the start request with the same postal code and store,
    // but with hasAnotherPostalCode forced to false.
    dialog.setOnOkClickListener {
      dialog.dismiss()
      presenter.startNavigate(rangePostalCodeSwlModel?.postalCode
              ?: "", setStoreSwlModel, false)
    }

    dialog.show()
  }
}
