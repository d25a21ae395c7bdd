/*
 * Lets a navigation menu report whether a given redirect opened it.
 */
package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Redirect

interface NavigationMenuInterface {
    fun isOpenByThatRedirect(redirect: Redirect): Boolean
}
