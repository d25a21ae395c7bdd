/*
 * Pairs the list screen with its presenter: the view shows loading, errors and results or closes,
 * and the presenter exposes only init to start loading.
 */
package br.com.mibevel.subscription.presentation.list

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SubscriptionListContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun finish()

        fun openSubscriptionAbout()
        fun showSubscriptions(items: List<DTOSubscriptionGroup>)
    }

    interface Presenter {
        fun init()
    }
}
