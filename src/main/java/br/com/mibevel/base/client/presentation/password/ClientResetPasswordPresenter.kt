/*
 * Shows a loading dialog, asks ClientService to reset the password for the given email, and routes
 * the asynchronous outcome back to the view. Both callbacks dismiss the loading dialog first.
 */
package br.com.mibevel.base.client.presentation.password

import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

/**
 *
 * The type Client forgot password presenter.
 */
class ClientResetPasswordPresenter constructor(val view: ClientResetPasswordContract.View) : ClientResetPasswordContract.Presenter {

    /**
     * Reset password.
     *
     * @param email the email
     */
    override fun resetPassword(email: String) {
        view.showLoadingDialog()
        ClientService.getInstance().resetPassword(email,
                object : ServiceObserver<String>(String::class.java) {
                    override fun onSuccess(data: String?) {
                        view.dismissLoadingDialog()
                        view.showResetSucceeded()
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()

                        // Only a positive HTTP code with a non-empty message shows that message in
                        // the failure dialog. For example, httpCode 0 or an empty message falls
                        // through to the generic showError.
                        if (error.httpCode > 0 && !error.message.isNullOrEmpty()) {
                            view.showResetFailed(error.message)
                            return
                        }

                        view.showError(error)
                    }
                }
        )
    }
}
