/*
 * Wraps the library date picker fragment so that it can be built from a context, a listener and an
 * initial date, and shown from that context's fragment activity. Construction does all the setup,
 * and show() only looks up the fragment manager. The accent, OK and cancel colors all come from
 * the store theme's primary button color.
 */
package br.com.mibevel.utils.ui.dialog

import android.annotation.SuppressLint
import android.content.Context

import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.getFragmentActivity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

/**
 * Date and time picker.
 *
 * @param listener Interface that call date selection.
 * @param initial Preselected date.
 */
@SuppressLint("ValidFragment")
class MibevelDatePickerDialog(
    private val mContext: Context? = null,
    listener: MibevelDatePickerDialog.Listener? = null,
    initial: Calendar = Calendar.getInstance()
) : DatePickerDialog() {

    init {
        initialize(listener, initial)
        // When no store theme is set, the mocked theme is used instead, and the !! below throws if
        // that is null too.
        val currentTheme = StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        this.setAccentColor(currentTheme!!.getButtonPrimaryColor().formattedColor)
        this.setOkColor(currentTheme.getButtonPrimaryColor().formattedColor)
        this.setCancelColor(currentTheme.getButtonPrimaryColor().formattedColor)
        this.vibrate(false)
    }

    /**
     * Listener to communicate the selected date.
     */
    interface Listener : DatePickerDialog.OnDateSetListener

    /**
     * Display generated dialog.
     */
    fun show() {
        // Nothing is shown if mContext is null or no fragment activity is found; the class's
        // simple name serves as the fragment tag.
        val fragmentManager = mContext?.getFragmentActivity()?.supportFragmentManager
        fragmentManager?.let {
            show(it, MibevelDatePickerDialog::class.java.simpleName)
        }
    }
}
