/*
 * Wraps InputMethodManager to hide or show the soft keyboard for a view, and copies plain text to
 * the clipboard with a confirming short toast.
 */
package br.com.mibevel.utils.ui.helper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

object KeyboardHelper { 
    @JvmStatic fun hide(context: Context?, view: View?) {
        // A null context or view makes the call a no-op. Hiding uses the view's window token.
        if (context == null || view == null) return
        getInputMethodManager(context).hideSoftInputFromWindow(view.windowToken, 0)

    }

    @JvmStatic fun show(context: Context?, view: View?) {
        if (context == null || view == null) return
        // SHOW_IMPLICIT is a non-forced request, so the system may decline to show the keyboard.
        getInputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)

    }

    private fun getInputMethodManager(context: Context): InputMethodManager {
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    fun copyToClipBoard(context: Context, ParamToCopy: String, SuccessText: String) {
        val clipBoard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is fixed. Only the text argument varies.
        val clip = ClipData.newPlainText("ClipBoard", ParamToCopy)
        clipBoard.setPrimaryClip(clip)

        Toast.makeText(context, SuccessText, Toast.LENGTH_SHORT).show()
    }

}
