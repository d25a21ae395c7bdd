/*
 * Contract to show MibevelError values as a toast, one or several.
 */
package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

interface MibevelToastInterface {
    fun showToast(error: MibevelError)

    fun showToast(errors: List<MibevelError>)
}
