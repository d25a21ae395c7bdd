/*
 * Entry point for loading the Home model. getInstance always returns the one shared
 * HomeRepository.
 */
package br.com.mibevel.home.manager

import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.utils.ServiceObserver

interface HomeManager {
    companion object {
        fun getInstance(): HomeManager = HomeRepository.getInstance()
    }

    /**
     * By default this loads with no id and uses the cache.
     */
    fun getHome(id: String? = null, cache: Boolean = true, callback: ServiceObserver<Home>?)

}
