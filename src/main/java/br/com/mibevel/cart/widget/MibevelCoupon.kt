/*
 * Coupon entry widget for the cart. Each config call resets the widget from a cart. It applies
 * store-configured overrides for the title, hint and labels, falling back to string resources. It
 * then shows either the empty-input state or the applied-coupon state. The remove button and the
 * keyboard's done action are passed back to the caller's callbacks, so the widget never changes
 * the cart itself.
 */
package br.com.mibevel.cart.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.cart.R
import br.com.mibevel.cart.utils.CartCouponHelper
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelEditText

import com.google.android.material.textfield.TextInputLayout

class MibevelCoupon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var textCouponTitle: TextView? = null
    private var textCouponTitleInputLayout: TextInputLayout? = null
    var inputCoupon: MibevelEditText? = null
    private var textCouponLabel: TextView? = null
    private var buttonCouponRemove: LinearLayout? = null
    private var buttonAddCoupon: MibevelButton?= null
    /**
     * Kept so the next config call can detach the watcher added by the previous one.
     */
    private var couponWatcher: TextWatcher? = null

    init {
        View.inflate(context, R.layout.widget_mibevel_coupon, this)

        textCouponTitle = findViewById(R.id.mibevel_coupon_title)
        textCouponTitleInputLayout = findViewById(R.id.input_mibevel_coupon_text_layout)
        inputCoupon = findViewById(R.id.input_mibevel_coupon)
        textCouponLabel = findViewById(R.id.text_mibevel_coupon_label)
        buttonCouponRemove = findViewById(R.id.button_mibevel_coupon_remove)
        buttonAddCoupon = findViewById(R.id.button_mibevel_coupon_add)
    }

    fun config(
        cart: Cart,
        doOnCouponAdded: (String) -> Unit,
        doOnCouponRemoved: () -> Unit
    ) {
        var couponInGift = false
        // Without this removal, every config call would stack another watcher on the same field.
        couponWatcher?.let { inputCoupon?.removeTextChangedListener(it) }
        couponWatcher = null
        visible()

        val textTitle = StoreConfig.getString(ConfigurationEnum.overrideCouponDefaultTitleText)
        val textCouponOverrideHint =
            StoreConfig.getString(ConfigurationEnum.overrideCouponDefaultEditTextHint)
        // When true, an empty coupon leaves the input hidden behind the add button until the user
        // taps it.
        val enableHideCouponInput =
            StoreConfig.getBoolean(ConfigurationEnum.enableCouponInputOnClick)

        if(textTitle.isNullOrEmpty()) {
            textCouponTitle?.text = context.getString(R.string.calculate_coupon)
        }else {
            textCouponTitle?.text = textTitle
        }

        if (textCouponOverrideHint.isNullOrEmpty()) {
            textCouponTitleInputLayout?.hint = context.getString(R.string.hint_coupon)
        } else {
            textCouponTitleInputLayout?.hint = textCouponOverrideHint
        }

        // A coupon object whose code is null or empty counts as no coupon.
        if (cart.coupon == null || TextUtils.isEmpty(cart.coupon?.code)) {
            textCouponLabel?.text = ""
            inputCoupon?.setText("")
            inputCoupon?.setSuccess(false)

            buttonCouponRemove?.gone()

            // When the flag is false, the add button's visibility is not touched in this state.
            if (enableHideCouponInput) {
                inputCoupon?.gone()

                buttonAddCoupon?.visible()
                buttonAddCoupon?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        inputCoupon?.visible()
                        buttonAddCoupon?.gone()
                    }
                })

            }
        } else {

            // A gift linked to the coupon only affects which label text is chosen below.
            val gift = CartCouponHelper.getGiftByCoupon(cart)
            couponInGift = gift != null

            val textCouponWhenValidWithGift =
                StoreConfig.getString(ConfigurationEnum.couponTextWhenValidWithGift)
            val textCouponWhenValid =
                StoreConfig.getString(ConfigurationEnum.couponTextWhenValid)

            buttonCouponRemove?.visible()

            inputCoupon?.setText(cart.coupon?.code)
            inputCoupon?.setSuccess(true)

            // Label priority: gift text if the coupon is tied to a gift and that text is set.
            // Otherwise the valid-coupon text if it is set. Otherwise a fallback resource, which
            // also hides the add button. A gift coupon with empty gift text falls through to the
            // later branches.
            if (couponInGift && !textCouponWhenValidWithGift.isNullOrEmpty()) {
                textCouponLabel?.text = textCouponWhenValidWithGift
            } else if (textCouponWhenValid.isNullOrEmpty()) {
                buttonAddCoupon?.gone()
                textCouponLabel?.text = context.getString(R.string.label_payment_gift_text)
            } else {
                textCouponLabel?.text = textCouponWhenValid
            }
            buttonCouponRemove?.visible()
        }

        // Set in both states, although the button is hidden when there is no coupon.
        buttonCouponRemove?.setOnClickListener {
            doOnCouponRemoved()
        }

        val watcher = object : TextWatcher {
            // Any edit clears the success state. The setText calls above run before this watcher
            // is attached, so they do not clear it.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                inputCoupon?.setSuccess(false)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        }
        couponWatcher = watcher
        inputCoupon?.addTextChangedListener(watcher)

        // Only IME_ACTION_DONE sends the text. Returning false leaves the action unconsumed, so
        // the editor's default handling still runs.
        inputCoupon?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doOnCouponAdded(v.text.toString())
            }
            false
        }
    }

    /**
     * Only the input field changes, and the buttons and this layout's own enabled state are left
     * as they are.
     */
    override fun setEnabled(enabled: Boolean) {
        inputCoupon?.isEnabled = enabled
    }
}
