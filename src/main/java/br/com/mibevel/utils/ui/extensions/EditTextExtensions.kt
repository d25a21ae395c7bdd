/*
 * Validates EditText text and reaches a wrapping TextInputLayout to read or set hints. Each
 * validate overload tests the current text, sets the message of the first failing condition as the
 * field error and requests focus only when formValidation is true. It returns formValidation &&
 * valid, so passing one field's result into the next call chains a form check.
 */
package br.com.mibevel.utils.ui.extensions

import android.view.View
import android.view.ViewParent
import android.widget.EditText

import androidx.annotation.StringRes

import com.google.android.material.textfield.TextInputLayout

inline fun EditText.validate(
  condition: (CharSequence) -> Boolean,
  formValidation: Boolean,
  errorMessage: String
): Boolean {
  val isValid = condition(text)
  if (!isValid) {
    error = errorMessage
    if (formValidation) requestFocus()
  }

  // Once a chain has failed, later fields still show their errors but return false and do not
  // request focus, so focus stays on the first invalid field.
  return formValidation && isValid
}

inline fun EditText.validate(
  condition: (CharSequence) -> Boolean,
  formValidation: Boolean,
  @StringRes errorMessage: Int
): Boolean {
  return validate(condition, formValidation, context.getString(errorMessage))
}

inline fun EditText.validate(
  conditions: Array<(CharSequence) -> Boolean>,
  formValidation: Boolean,
  errorMessages: Array<String>
): Boolean {
  // Conditions and messages are paired by index, so their lengths must match.
  if (conditions.size != errorMessages.size) throw IllegalArgumentException("Conditions size differs from error messages size.")

  // With no conditions this stays true and the result equals formValidation.
  var lastCondition: Boolean = true
  conditions.forEachIndexed { idx, condition ->
    lastCondition = condition(text)

    if (!lastCondition) {
      error = errorMessages[idx]
      if (formValidation) requestFocus()
      // This non-local return ends the whole function at the first failing condition, so later
      // conditions are never evaluated.
      return formValidation && lastCondition
    }
  }

  return formValidation && lastCondition
}

inline fun EditText.validate(
  conditions: Array<(CharSequence) -> Boolean>,
  formValidation: Boolean,
  errorMessages: Array<Int>
): Boolean {
  val array = errorMessages.map { context.getString(it) }.toTypedArray()
  return validate(conditions, formValidation, array)
}

fun EditText.getTextInputLayout(): TextInputLayout? {
  // The direct parent is never tested. The search starts at the parent's parent and climbs at most
  // three levels, stopping early at a null parent.
  var ref: ViewParent? = parent

  // Since it typically is only a single wrapping an EditText, we don't
  // search infinitely for the item. Instead, only go up to 3 levels
  for (i in 3 downTo 1) {
    if (ref != null) {
      ref = ref.parent
      if (ref is TextInputLayout) {
        return ref
      } else {
        continue
      }
    }
    break
  }

  return null
}

/**
 * Falls back to the EditText itself when no TextInputLayout wraps it.
 */
fun EditText.getContainer(): View = this.getTextInputLayout() ?: this

fun EditText.setLayoutHint(@StringRes id:Int) {
  setLayoutHint(context.getString(id))
}

/**
 * The hint goes to the layout when one is found, otherwise to the EditText.
 */
fun EditText.setLayoutHint(text:CharSequence?) {
  val layout = getTextInputLayout()
  if (layout != null) {
    layout.hint = text
  } else {
    hint = text
  }
}

fun EditText.getLayoutHint(): CharSequence? {
  val layout = getTextInputLayout()
  return if (layout != null) {
    layout.hint
  } else {
    hint
  }
}

fun EditText.moveCursorToEnd() = setSelection(length())

fun EditText.moveCursorToBegin() = setSelection(0)
