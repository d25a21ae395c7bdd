/*
 * Inflates the bank slip alert layout and fills its text once, at construction, with HTML taken
 * from the store configuration.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

class SlipBankAlert @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.container_checkout_address_alert_slip_bank, this)
                .findViewById<View>(R.id.container_checkout_address_slip_bank_text)
                .let {
                    // The cast throws ClassCastException if the view with this id is not a
                    // TextView.
                    it as TextView
                    it.text = Html.fromHtml(StoreConfig.getString(ConfigurationEnum.bankSlipLessTwoDaysInformer))
                }
    }
}
