/*
 * Drives unlocking of a blocked client. init stores the client and requests a code silently. Later
 * resend requests show the server's message. confirm sends the entered code as the pin of an
 * AddClient through the cart client manager. Each request shows the loading dialog and dismisses
 * it on both success and error.
 */
package br.com.mibevel.client.presentation.block

import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

public class BlockedClientPresenter(private val view: BlockedClientContract.View) : BlockedClientContract.Presenter {

    /**
     * Set only by init, which must run before requestCode; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var client: ClientData

    override fun init(client: ClientData) {
        this.client = client
        // Passing false keeps this automatic first request silent. Only the user's resend through
        // requestCode() passes true.
        requestCode(false)
    }

    override fun requestCode() {
        requestCode(true)
    }

    override fun confirm(code: String) {
        val addClient = AddClient()
        addClient.pin = code

        view.showLoadingDialog()
        CartClientManager.getInstance().addClient(addClient, object : ServiceObserver<Any?>(Cart::class.java) {
            override fun onSuccess(result: Any?) {
                val cart = result as Cart?
                view.dismissLoadingDialog()

                view.onConfirmCodeSuccess()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    private fun requestCode(showMessage: Boolean) {
        val body = LoginBody()
        // The stored client's token, email and password identify the account the pin is sent for.
        body.token = client.getToken()
        body.email = client.email
        body.password = client.password

        view.showLoadingDialog()

        ClientService.getInstance().sendPin(body, object : ServiceObserver<Any?>(String::class.java) {
            override fun onSuccess(result: Any?) {
                val message = result as String?
                view.dismissLoadingDialog()
                if (showMessage)
                    view.showCodeSentMessage(message!!)
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }
}
