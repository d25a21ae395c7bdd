/*
 * Defines the callback for a category tree request: an error or the tree.
 */
package br.com.mibevel.categorypresenter

import br.com.mibevel.provider.model.CategoryTree
import br.com.mibevel.provider.model.MibevelError

class CategoryCallback {
    interface CategoryTreeReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: CategoryTree)
    }
}
