/*
 * Wraps an EditText to manage its hint, required mark, keyboard action and validation. Subclasses
 * add checks by appending to getValidateConditions and getValidateErrors, and isValid hands both
 * arrays to the validate extension. Setting isRequired or hideRequiredMark re-applies the stored
 * hint, so the star follows them.
 */
package br.com.mibevel.utils.ui.fields.common

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.fields.FieldHelper

open class BaseFieldHelper(val field: EditText, private var hint: String?) : FieldHelper() {

    constructor(field: EditText) : this(field, field.getLayoutHint()?.toString())

    var errorIsRequiredField = ""

    /**
     * Captured at construction so that removing the complete listener can restore the field's own
     * action.
     */
    private val initialFieldImeOptions = field.imeOptions
    var onCompleteImeOptions = EditorInfo.IME_ACTION_DONE

    override var isRequired: Boolean
        get() = super.isRequired
        set(value) {
            super.isRequired = value
            setHint(hint)
        }

    override var hideRequiredMark: Boolean
        get() = super.hideRequiredMark
        set(value) {
            super.hideRequiredMark = value
            setHint(hint)
        }

    override fun setOnCompleteListener(callback: (() -> Unit)?) {
        if (callback == null) {
            field.imeOptions = initialFieldImeOptions
            field.setOnEditorActionListener(null)
        } else {
            // imeOptions is copied now, but the listener compares against the value at event time,
            // so set onCompleteImeOptions before this call.
            field.imeOptions = onCompleteImeOptions
            field.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                    if (i == onCompleteImeOptions) {
                        callback()
                    }
                    // Returning false reports the action as not consumed, so the default handling
                    // still runs after the callback.
                    return false
                }
            })
        }
    }

    override val editText: EditText
        get() = this.field

    override fun setHint(hint: String?) {
        this.hint = hint
        // The hint is stored without the star first, so toggling the mark never stacks stars. On a
        // required field, "Name" becomes "Name*"; a null or empty hint gets no star.
        if (isRequired && !hideRequiredMark && hint != null && hint.isNotEmpty()) {
            field.setLayoutHint("$hint*")
        } else {
            field.setLayoutHint(hint)
        }
    }

    override var rawValue: String?
        get() = this.field.text.toString()
        set(value) = this.field.setText(value)

    override fun isValid(last: Boolean): Boolean {
        // Empty text is decided here without calling validate, so no error from the arrays is
        // passed; an optional field passes `last` through, a required one fails.
        if (field.text.isEmpty()) {
            return !isRequired && last
        }

        return field.validate(getValidateConditions(), last, getValidateErrors())
    }

    /**
     * Subclasses append to both arrays in the same order, so each condition keeps the same index
     * as its error message.
     */
    protected open fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return arrayOf(
                { it.isNotEmpty() }
        )
    }

    protected open fun getValidateErrors(): Array<String> {
        return arrayOf(
                errorIsRequiredField
        )
    }

    protected fun getString(@StringRes id: Int): String {
        return field.context.getString(id)
    }
}
