/*
 * Finds radio buttons by their tag. Only direct RadioButton children are searched, and the first
 * match wins. getCheckedTag falls back to the default when no button is checked or the checked
 * button's tag is not a String.
 */
package br.com.mibevel.utils.ui.extensions

import android.widget.RadioButton
import android.widget.RadioGroup

val RadioGroup.child: List<RadioButton> get() = if (childCount == 0) emptyList() else ((0..childCount - 1).mapNotNull { getChildAt(it) as? RadioButton })

fun RadioGroup.checkByTag(tag: String) {
    child.firstOrNull { it.tag == tag }?.apply { isChecked = true }
}

val RadioGroup.checkedTag get() = child.firstOrNull { it.isChecked }?.tag as? String

fun RadioGroup.getCheckedTag(default: String) = checkedTag ?: default
