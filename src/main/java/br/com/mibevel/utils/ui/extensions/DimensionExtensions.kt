package br.com.mibevel.utils.ui.extensions

import android.content.res.Resources

/**
 * This many dp in pixels, at the screen's density.
 */
fun Int.getPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Same as [getPx].
 */
@get:JvmName("pxOf")
val Int.px: Int
    get() = getPx()

/**
 * [dp] in pixels, for callers without an Int receiver at hand.
 */
@JvmName("dpToPx")
fun getPx(dp: Int): Int = dp.getPx()
