/*
 * Sizes dialogs from the default display width. expandWidth makes the content four fifths of the
 * screen width, and expandWidthToMax fills the parent width. Height always wraps content.
 */
package br.com.mibevel.utils.ui.extensions

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment

fun AppCompatDialogFragment.expandWidth(view:View) {
  // The check is on the activity window, but the width is applied to the view's layout params, not
  // to the window.
  if (activity?.window != null) {
    // context!! throws if the fragment has no context.
    val display = (context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    val size = Point()

    display.getSize(size)

    if (view.layoutParams == null) {
      // For example, a 1080 px wide display gives 1080 * 4 / 5 = 864 px, and integer division
      // truncates any remainder.
      view.layoutParams = LinearLayout.LayoutParams(size.x * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT)
    } else {
      view.layoutParams.width = size.x * 4 / 5
    }
  }
}

fun AppCompatDialog.expandWidth() {
  if (window != null) {
    val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    val size = Point()

    display.getSize(size)

    window!!.setLayout(size.x * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT)
  }
}

fun AppCompatDialog.expandWidthToMax() {
  window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
}
