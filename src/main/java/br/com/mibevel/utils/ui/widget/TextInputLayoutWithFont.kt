/*
 * A Material TextInputLayout that, when constructed, sets its typeface to the app's base font
 * resource.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.res.ResourcesCompat

import br.com.mibevel.utils.ui.R

import com.google.android.material.textfield.TextInputLayout

class TextInputLayoutWithFont @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	def: Int = 0
) :
	TextInputLayout(context, attrs, def) {

	init {
		typeface = ResourcesCompat.getFont(context, R.font.base)
	}
}
