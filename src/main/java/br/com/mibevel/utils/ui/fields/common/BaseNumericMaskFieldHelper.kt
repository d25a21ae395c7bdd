/*
 * Adds a digit-only input type and a text mask to a field, with a check that the masked text fills
 * the whole mask. The mask watcher is rebuilt whenever the mask or the complete listener changes.
 * It carries the stored callback for when the text reaches its maximum size.
 */
package br.com.mibevel.utils.ui.fields.common

import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.Mask

open class BaseNumericMaskFieldHelper(field: EditText, hint: String?, private var mask: String) : BaseFieldHelper(field, hint) {

    constructor(field: EditText, mask: String) : this(field, field.getLayoutHint()?.toString(), mask)

    var errorDoesNotMatch = ""

    private var maskWatcher: TextWatcher? = null
    private var callback: (() -> Unit)? = null

    init {
        field.inputType = InputType.TYPE_CLASS_NUMBER

        initMask()
    }

    override fun setOnCompleteListener(callback: (() -> Unit)?) {
        // Kept so that changeMask can rebuild the watcher with the same callback.
        this.callback = callback
        super.setOnCompleteListener(callback)

        setMask(callback)
    }

    override var rawValue: String?
        get() = Mask.unmask(this.field.text.toString())
        set(value) { super.rawValue = value }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions().plus(arrayOf<(CharSequence) -> Boolean>(
                { it.isNotEmpty() },
                { mask.isEmpty() || it.length == mask.length }
        ))
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(
                errorIsRequiredField,
                errorDoesNotMatch
        )
    }

    fun changeMask(mask: String) {
        this.mask = mask
        setMask(callback)
    }

    private fun initMask() {
        setMask(null)
    }

    private fun setMask(callback: (() -> Unit)?) {
        // The old watcher is removed first so that only one mask watcher formats the text.
        maskWatcher?.run { field.removeTextChangedListener(this) }
        maskWatcher = Mask.create(this.mask, field, callback?.let {
            object : Mask.Callback {
                override fun onTextReachMaxSize() {
                    it()
                }
            }
        })
        field.addTextChangedListener(maskWatcher)
    }
}
