/*
 * Routes SearchView text changes and submissions to two callbacks, passing an empty string when
 * the query is null. Returning true marks each event as handled, so the SearchView's default
 * submit action does not run.
 */
package br.com.mibevel.utils.ui.extensions

import androidx.appcompat.widget.SearchView

fun SearchView.setQueryListener(onQueryChange: (String) -> Unit, onQuerySubmit: (String) -> Unit) {
    setOnQueryTextListener(object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            onQuerySubmit(query ?: "")
            return true
        }

        override fun onQueryTextChange(newQuery: String?): Boolean {
            onQueryChange(newQuery ?: "")
            return true
        }
    })
}
