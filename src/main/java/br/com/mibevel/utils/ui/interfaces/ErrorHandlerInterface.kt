package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

/**
 * Contract for presenting a single MibevelError.
 */
interface ErrorHandlerInterface {
    fun showError(error: MibevelError)
}
