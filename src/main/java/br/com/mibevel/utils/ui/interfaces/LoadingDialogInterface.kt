/*
 * Contract to show a loading dialog, optionally with a message, and dismiss it.
 */
package br.com.mibevel.utils.ui.interfaces

interface LoadingDialogInterface {

    fun showLoadingDialog(message: String? = null)
    fun dismissLoadingDialog()
}
