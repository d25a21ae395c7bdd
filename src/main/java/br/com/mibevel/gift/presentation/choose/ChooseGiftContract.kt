/*
 * Declares the view and presenter pair for choosing gifts. The presenter takes the gift list in
 * init, then selection changes by group and gift index, and saves them. The view shows loading and
 * errors, counts, group locks and the button state, and closes.
 */
package br.com.mibevel.gift.presentation.choose

import br.com.mibevel.provider.model.Gift
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface ChooseGiftContract {

    /**
     * Groups and gifts are addressed by their index in the list given to Presenter.init.
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun close()
        fun onSelectSuccess()
        fun notifyGiftChanged(group: Int, gift: Int)
        fun showAllGiftsAreSelected()
        fun setAvailable(choices: Int, total: Int)
        fun lockGroup(group: Int, lock: Boolean)
        fun setButtonEnabled(enabled: Boolean)
    }

    interface Presenter {
        /**
         * init must come first, since every later group and gift index refers to the list given
         * here.
         */
        fun init(gifts: List<Gift>)
        fun changeGiftSelection(group: Int, gift: Int, checked: Boolean)
        fun saveGifts()
    }
}
