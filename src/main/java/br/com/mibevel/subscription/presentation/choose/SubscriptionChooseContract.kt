/*
 * Contract between the choose screen and its presenter. Labels and an initial index go to the
 * view, the checked index comes back, and the finished group is reported to the view.
 */
package br.com.mibevel.subscription.presentation.choose

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SubscriptionChooseContract {

    interface View: LoadingDialogInterface, ErrorHandlerInterface {
        fun setOptionsList(options: List<String>, selected: Int)
        fun onSelectComplete(subscription: DTOSubscriptionGroup)
    }

    interface Presenter {
        fun onSelectOption(position: Int)
    }
}
