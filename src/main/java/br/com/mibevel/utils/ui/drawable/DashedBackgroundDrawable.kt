/*
 * Builds a rectangular drawable with a one-pixel dashed outline in the color of the shared
 * StoreTheme instance.
 */
package br.com.mibevel.utils.ui.drawable

import android.content.Context
import android.graphics.drawable.GradientDrawable

import br.com.mibevel.service.singleton.StoreTheme

class DashedBackgroundDrawable : GradientDrawable {

  constructor() : super() {
    shape = RECTANGLE
    val col = StoreTheme.getInstance().mibevelTheme.mibevelColor.formattedColor
    // Dashes and gaps are each 10 px long.
    setStroke(1, col, 10f, 10f)
  }

  @Deprecated("Does not need context anymore")
  constructor(context: Context) : this()
}
