/*
 * Hides the keyboard by handing the activity and its focused view, possibly null, to
 * KeyboardHelper.
 */
package br.com.mibevel.utils.ui.extensions

import android.app.Activity

import br.com.mibevel.utils.ui.helper.KeyboardHelper

fun Activity.hideKeyboard() {
  KeyboardHelper.hide(this, currentFocus)
}
