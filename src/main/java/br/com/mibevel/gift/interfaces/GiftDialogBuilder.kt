package br.com.mibevel.gift.interfaces

import android.content.Context

import br.com.mibevel.gift.presentation.choose.ChooseGiftDialog
import br.com.mibevel.provider.model.Gift

/**
 * Opens the gift choice for the given gift groups. onClose runs once the choice has been saved.
 */
object GiftDialogBuilder {

    fun open(context: Context, gifts: List<Gift>, fromCoupon: Boolean = false, onClose: () -> Unit = {}) {
        ChooseGiftDialog(context).apply {
            setGifts(gifts)
            this.fromCoupon = fromCoupon
            onSuccessListener = onClose
            show()
        }
    }
}
