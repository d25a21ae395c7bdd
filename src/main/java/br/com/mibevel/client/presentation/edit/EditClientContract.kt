/*
 * Defines the view and presenter pair for editing a client's profile. The presenter loads the
 * client, sends profile edits or a new photo, and reports back through the view's callbacks.
 * Loading, error and toast handling come from the shared UI interfaces that View extends.
 */
package br.com.mibevel.client.presentation.edit

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface
import java.io.File

interface EditClientContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun showClientData(client: ClientData)
        fun onUpdateSuccess(client: ClientData)

        fun onUpdateImageSuccess(client: ClientData)

        fun closeDueNotLogged()
    }

    interface Presenter {
        fun init()
        /**
         * The company fields default to null, so a personal profile can be updated with six
         * arguments; the presenter marks the client as corporate only when companyDocument is
         * non-empty.
         */
        fun updateClient(name: String,
                         lastName: String,
                         birthDate: String,
                         phone: String,
                         document: String?,
                         gender: String,
                         companyDocument: String? = null,
                         companyRealName: String? = null,
                         companyTradeMarkName: String? = null,
                         companyStateInscription: String? = null)

        /**
         * A null file clears the stored image instead of saving a new one.
         */
        fun updateClientImage(file: File?)
    }
}
