/*
 * Collects optional company data for a client profile in a frame that inflates its own layout,
 * shows the company fields only while the insert-company box is checked, and applies a document
 * mask to the document field. A second checkbox marks the state inscription as not required by
 * writing a fixed string into that field and locking it. Callers load values with
 * setCompanyInformation, check them with isValid and copy the current text back with
 * fillClientData. setEnabled passes the flag to every input, and a disabled view reports no
 * company at all.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import br.com.mibevel.base.R
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

class CorporateProfileFieldsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {

    private val insertCompanyCheckView by lazy { findViewById<MibevelCheckBox>(R.id.checkout_profile_insert_company_check) }
    private val companyDocumentView by lazy { findViewById<EditText>(R.id.cnpj) }
    private val companyRealNameView by lazy { findViewById<EditText>(R.id.checkout_profile_real_name) }
    private val companyTradeMarkNameView by lazy { findViewById<EditText>(R.id.checkout_profile_trademark_name) }
    private val companyStateInscriptionView by lazy { findViewById<EditText>(R.id.checkout_profile_register_state_number) }
    private val companyStateInscriptionCheckBoxView by lazy { findViewById<MibevelCheckBox>(R.id.checkout_profile_register_state_number_checkbox) }
    private val companyContainerView by lazy { findViewById<View>(R.id.checkout_profile_company_container) }

    init {
        // Inflation must come first, because each lazy view lookup runs findViewById on its first
        // access and would find nothing before the layout is attached.
        inflate(context, R.layout.widget_checkout_profile_company, this)
        insertCompanyCheckView?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                companyContainerView.visible()
            } else {
                companyContainerView.gone()
            }
        }
        // A checked box means no state inscription is required: the field is filled and locked
        companyStateInscriptionCheckBoxView?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // setCompanyInformation compares stored values against this same string, ignoring
                // case, to re-check the box, so the two must match.
                companyStateInscriptionView?.setText(R.string.checkout_not_required_state_inscription)
                companyStateInscriptionView?.isEnabled = false
            } else {
                // The cast picks the CharSequence overload of setText instead of the resource-id
                // overload.
                companyStateInscriptionView?.setText(null as CharSequence?)
                companyStateInscriptionView?.isEnabled = true
            }
        }
        companyDocumentView?.let {
            val mask = context.getString(R.string.mask_cnpj)
            Mask.insert(it, mask)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        companyDocumentView.isEnabled = enabled
        companyRealNameView.isEnabled = enabled
        companyTradeMarkNameView.isEnabled = enabled
        companyStateInscriptionView.isEnabled = enabled
        insertCompanyCheckView.isEnabled = enabled
        companyStateInscriptionCheckBoxView.isEnabled = enabled
    }

    /**
     * Each validate call takes the running result and returns the new one, so a false parentValid
     * or an earlier failure carries through to the end. When the company box is unchecked,
     * parentValid is returned unchanged.
     */
    fun isValid(parentValid: Boolean): Boolean {
        var isValid = parentValid
        if (insertCompanyCheckView.isChecked) {
            // Two rules with matching messages, in order: the text must not be empty, then it must
            // pass Methods.isCNPJ.
            isValid = companyDocumentView.validate(
                    arrayOf({ text: CharSequence -> text.length > 0 }, { cnpj: CharSequence -> Methods.isCNPJ(cnpj.toString()) }),
                    isValid, arrayOf(R.string.error_cnpj_not_informed, R.string.error_cnpj_not_valid))
            isValid = companyRealNameView.validate({ text -> text.length > 0 }, isValid,
                    R.string.error_empty_company_real_name)
            isValid = companyTradeMarkNameView.validate({ text -> text.length > 0 }, isValid,
                    R.string.error_empty_company_trademark)
            // When the not-required box is checked, the field holds the fixed string and is not
            // validated.
            if (!companyStateInscriptionCheckBoxView.isChecked) {
                isValid = companyStateInscriptionView.validate({ text -> text.length > 0 }, isValid,
                        R.string.checkout_error_empty_company_state_inscription)
            }
        }
        return isValid
    }

    fun setCompanyInformation(client: ClientData?) {
        setCompanyInformation(client?.corporateDocument, client?.corporateName, client?.tradeName, client?.stateInscription)
    }

    fun setCompanyInformation(document: String?, realName: String?, tradeMarkName: String?, stateInscription: String?) {
        // An empty or null document means no company: the fields are cleared and the box is
        // unchecked, which hides the container. The not-required checkbox keeps its current state.
        if (document.isNullOrEmpty()) {
            companyDocumentView.setText("")
            companyRealNameView.setText("")
            companyTradeMarkNameView.setText("")
            companyStateInscriptionView.setText("")
            insertCompanyCheckView.isChecked = false
        } else {
            companyDocumentView.setText(document)
            companyRealNameView.setText(realName)
            companyTradeMarkNameView.setText(tradeMarkName)
            // A missing inscription or the not-required string checks the box, and its listener
            // then fills the fixed text and disables the field.
            if (stateInscription.isNullOrEmpty() || stateInscription.equals(
                            context.getString(R.string.checkout_not_required_state_inscription), true)) {
                companyStateInscriptionCheckBoxView.isChecked = true
            } else {
                companyStateInscriptionCheckBoxView.isChecked = false
                companyStateInscriptionView.setText(stateInscription)
            }
            // Checked last, after the fields are filled. Its listener makes the container visible.
            insertCompanyCheckView.isChecked = true
        }
    }

    /**
     * A disabled view counts as having no company even when the box is checked.
     */
    fun isCompanyChecked() = isEnabled && insertCompanyCheckView.isChecked

    fun getCompanyDocument(): String? = companyDocumentView.text.toString()

    fun getCompanyRealName(): String? = companyRealNameView.text.toString()

    fun getCompanyTradeMarkName(): String? = companyTradeMarkNameView.text.toString()

    fun getCompanyStateInscription(): String? = companyStateInscriptionView.text.toString()

    fun fillClientData(client: ClientData) {
        // The fields are read from the views as typed, so a stored state inscription may be the
        // not-required string, which setCompanyInformation recognizes on reload. Without a
        // company, all four fields are set to null so no earlier values remain.
        client.isCorporate = isCompanyChecked()
        if (client.isCorporate) {
            client.corporateDocument = getCompanyDocument()
            client.corporateName = getCompanyRealName()
            client.stateInscription = getCompanyStateInscription()
            client.tradeName = getCompanyTradeMarkName()
        } else {
            client.corporateDocument = null
            client.corporateName = null
            client.stateInscription = null
            client.tradeName = null
        }
    }
}
