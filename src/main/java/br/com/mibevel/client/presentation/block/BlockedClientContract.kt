/*
 * Declares the roles for the blocked client screen. The presenter receives the client, requests or
 * resends a code, and confirms it. The view reports a sent code and a successful confirmation.
 */
package br.com.mibevel.client.presentation.block

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

public interface BlockedClientContract {
    public interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun showCodeSentMessage(message: String)
        fun onConfirmCodeSuccess()
    }

    public interface Presenter {
        fun init(client: ClientData)
        fun requestCode()
        fun confirm(code: String)
    }
}
