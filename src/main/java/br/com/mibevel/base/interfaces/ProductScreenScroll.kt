/*
 * Single no-argument call to scroll to variations with a dialog.
 */
package br.com.mibevel.base.interfaces

interface ProductScreenScroll {
    fun scrollToVariationsWithDialog()
}
