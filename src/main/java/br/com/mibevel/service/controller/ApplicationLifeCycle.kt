/*
 * Defines create and terminate callbacks plus a shared identifier constant.
 */
package br.com.mibevel.service.controller

interface ApplicationLifeCycle {

    fun onCreate()

    fun onTerminate()

    companion object {

        const val CREATE_APPLICATION_LIFECYCLE = "CreateApplicationLifeCycle"

    }

}
