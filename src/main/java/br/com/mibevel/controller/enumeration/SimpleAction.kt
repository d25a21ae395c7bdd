/*
 * Holds action names as compile-time string constants for callers to share.
 */
package br.com.mibevel.controller.enumeration

object SimpleAction {
    const val OPEN_GIFT_SELECTOR_DIALOG     = "OpenGiftSelectorDialog"
}
