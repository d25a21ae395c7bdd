/*
 * Pairs the list filter screen's view and presenter: the presenter takes the initial list and
 * queries, and answers through the view's display callbacks.
 */
package br.com.mibevel.utils.base.presentation.filter

import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface ListFilterContract {

  interface View<T> : LoadingDialogInterface {
    fun showItemList(items: List<T>)
    fun showEmptyItemList()
    fun showAutoCompleteLoading()
    fun dismissAutoCompleteLoading()
  }

  interface Presenter<T> {
    fun init(items: List<T>)
    fun search(query: String, autocomplete: Boolean)
    fun reset()
  }
}
