package br.com.mibevel.base.client.presentation.password

import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 *
 * The interface Client forgot password contract.
 */
interface ClientResetPasswordContract {

    /**
     * The interface View.
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        /**
         * Show reset failed.
         *
         * @param message the message
         */
        fun showResetFailed(message: String)

        /**
         * Show reset succeeded.
         */
        fun showResetSucceeded()
    }

    /**
     * The interface Presenter.
     */
    interface Presenter {
        /**
         * Reset password.
         *
         * @param email the email
         */
        fun resetPassword(email: String)
    }
}
