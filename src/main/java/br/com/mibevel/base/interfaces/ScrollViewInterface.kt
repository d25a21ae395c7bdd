/*
 * Asks a scrolling container to bring a given view into sight.
 */
package br.com.mibevel.base.interfaces

import android.view.View

interface ScrollViewInterface {
    fun scrollToView(view: View)
}
