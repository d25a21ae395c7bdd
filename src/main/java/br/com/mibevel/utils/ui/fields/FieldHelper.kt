/*
 * Base class for input-field wrappers that tie an EditText to a raw value, validation, a
 * completion callback and a hint. The nested Utils factory returns the Mexico singleton when the
 * locale's country is MX and the Brazil singleton for any other country, defaulting to
 * LocaleHelper.get(). Its format method builds a throwaway EditText, wraps it with the given
 * helper, assigns rawValue and returns the text the field then holds.
 */
package br.com.mibevel.utils.ui.fields

import android.widget.EditText
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.fields.brazil.FieldHelperUtilsBrazil
import br.com.mibevel.utils.ui.fields.mexico.FieldHelperUtilsMexico
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.util.Locale

abstract class FieldHelper {
    open var hideRequiredMark     = false
    open var isRequired           = false

    abstract var rawValue   : String?
    abstract val editText   : EditText

    abstract fun isValid(last: Boolean): Boolean
    abstract fun setOnCompleteListener(callback: (() -> Unit)?)
    abstract fun setHint(hint: String?)

    abstract class Utils {
        companion object {
            /**
             * JvmOverloads and JvmStatic let Java callers invoke Utils.getInstance() with or
             * without a locale argument.
             */
            @JvmOverloads
            @JvmStatic
            fun getInstance(locale: Locale = LocaleHelper.get()): Utils {
                return when (locale.country) {
                    "MX" -> {
                      FieldHelperUtilsMexico.instance
                    }
                    else -> {
                      FieldHelperUtilsBrazil.instance
                    }
                }
            }

            @JvmStatic
            fun format(value: String, helper: (EditText) -> FieldHelper): String {
                // The EditText is created from the application context and never attached to a
                // layout, so it serves only as a formatting buffer.
                return helper.invoke(EditText(MibevelApplication.getInstance())).apply { rawValue = value }.editText.text.toString()
            }
        }

        abstract fun forDocument(document: EditText): FieldHelper
        abstract fun forPhone(phone: EditText): FieldHelper
        abstract fun forPostalCode(code: EditText): FieldHelper
    }
}
