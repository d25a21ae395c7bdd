/*
 * Declares the two roles of the access terms screen. The view also takes on toast, loading dialog
 * and error handling from shared interfaces, and the presenter drives the view through them.
 */
package br.com.mibevel.splash.terms.presentation

import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

class AccessTermsContract {
    interface View : MibevelToastInterface,
            LoadingDialogInterface,
            ErrorHandlerInterface {
        fun setOptInText(optIn: String)
        fun reloadApp()
        fun exit()
    }

    interface Presenter {
        fun init()
        fun implementOptInText()
        fun setAccessTerms(accept: Boolean)
    }
}
