/*
 * Redirect controller for CustomerCreditActivity that forwards either a gift card or a payment
 * option as a JSON extra, depending on the type it receives.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.customerCredit.CustomerCreditActivity
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

@Keep
class CustomerCreditController : RedirectSimpleController(){
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CustomerCreditActivity::class.java)
        // Each type goes under its own key, ExtraSpecialGiftCard or Payment_Option. Null or any
        // other type leaves the intent without either extra.
        if(param is GiftCard){
            intent.putJsonExtra("ExtraSpecialGiftCard", param)
        }else if(param is PaymentOptionViewModel) {
            intent.putJsonExtra("Payment_Option", param)
        }
        return intent
    }
}
