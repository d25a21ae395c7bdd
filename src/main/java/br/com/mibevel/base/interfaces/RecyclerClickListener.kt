/*
 * Click and long-click callbacks, each given a view and position.
 */
package br.com.mibevel.base.interfaces

import android.view.View

interface RecyclerClickListener {
    fun onClick(view: View, position: Int)

    fun onLongClick(view: View, position: Int)
}
