/*
 * Renders a payment card as a picture: holder name, expiry, brand icon, brand background and the
 * number split into up to six digit groups. setCard drives everything. Labels hide when their
 * value is empty, and brand art comes from a lazily resolved CheckoutPaymentManager. The number is
 * built from mask before setCardNumber spreads it over the digit TextViews, so changing mask
 * changes both the placeholder and how many groups are shown.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask

class CreditCardView
@JvmOverloads
constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {
    var paymentManager: CheckoutPaymentManager? = null
    val edit by lazy { findViewById<ImageView>(R.id.credit_card_view_edit_icon) }
    // Each '#' stands for one digit; spaces separate the groups that setCardNumber puts in
    // separate views.
    var mask = "#### #### #### ####"
    private val backgroundImage by lazy { findViewById<ImageView>(R.id.credit_card_view_background) }
    private val brand by lazy { findViewById<ImageView>(R.id.credit_card_view_brand) }
    private val name by lazy { findViewById<TextView>(R.id.credit_card_view_name) }
    private val nameTitle by lazy { findViewById<View>(R.id.credit_card_view_name_title) }
    private val validate by lazy { findViewById<TextView>(R.id.credit_card_view_validate) }
    private val validateTitle by lazy { findViewById<View>(R.id.credit_card_view_validate_title) }
    // Six slots; setCardNumber hides the ones that get no group.
    private val number by lazy {
        arrayOf(
                findViewById<TextView>(R.id.credit_card_view_digits_0),
                findViewById<TextView>(R.id.credit_card_view_digits_1),
                findViewById<TextView>(R.id.credit_card_view_digits_2),
                findViewById<TextView>(R.id.credit_card_view_digits_3),
                findViewById<TextView>(R.id.credit_card_view_digits_4),
                findViewById<TextView>(R.id.credit_card_view_digits_5))
    }

    private val mPaymentManager: CheckoutPaymentManager
        get() {
            if (paymentManager == null) {
                paymentManager = CheckoutPaymentManager.getInstance()
            }
            return paymentManager!!
        }

    init {
        View.inflate(context, R.layout.widget_credit_card_view, this)
    }

    fun setCard(card: CreditCard?) {
        if (card?.holderName.isNullOrEmpty()) {
            name.text = ""
            nameTitle.gone()
        } else {
            name.text = card?.holderName
            nameTitle.visible()
        }

        if (card?.dueDate.isNullOrEmpty()) {
            validate.text = ""
            validateTitle.gone()
        } else {
            validate.text = card?.dueDate
            validateTitle.visible()
        }

        // A null card falls back to brand 0 for both the icon and the background.
        brand.setImageDrawable(mPaymentManager.getBrandCardIcon(card?.brand
                ?: 0))

        backgroundImage.setImageDrawable(mPaymentManager.getBrandCardBackground(card?.brand
                ?: 0))

        if (card == null) {
            // With the default mask this gives 0000 0000 0000 0000, four groups.
            val empty = mask.replace("#", "0")
            setCardNumber(empty)

        } else if (card.accountId != null) {
            // Saved card: mask all digits except the last four
            val s = card.cardNumber.substring(Math.max(0, card.cardNumber.length - 4))
            // Builds one X per '#', 16 for the default mask, then drops the first s.length X's and
            // appends the last digits: number 4111111111111234 gives XXXXXXXXXXXX1234 before
            // masking.
            val sb = java.lang.StringBuilder()

            for (c in mask) {
                if (c == '#') {
                    sb.append('X')
                }
            }

            sb.replace(0, s.length, "")
            sb.append(s)
            setCardNumber(Mask.apply(mask, sb.toString()))

        } else {
            setCardNumber(Mask.apply(mask, card.cardNumber))
        }
    }

    // The post-increment compares the slot's own position to the group count, so split[index - 1]
    // is this slot's group. With four groups, slots 0-3 show text and 4-5 are hidden; groups
    // beyond six are dropped.
    private fun setCardNumber(s: String) {
        var index = 0
        val split = s.split(" ")

        for (view in number) {
            if (index++ >= split.size) {
                view.gone()
            } else {
                view.visible()
                view.text = split[index - 1]
            }
        }
    }

}
