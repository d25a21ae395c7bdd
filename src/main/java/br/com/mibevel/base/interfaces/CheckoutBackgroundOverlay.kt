/*
 * Pair of no-argument calls that show and dismiss an overlay.
 */
package br.com.mibevel.base.interfaces

interface CheckoutBackgroundOverlay {
    fun showOverlay()

    fun dismissOverlay()
}
