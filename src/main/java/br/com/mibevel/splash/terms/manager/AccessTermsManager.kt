/*
 * Decides whether the access terms must be shown by comparing the terms version in the stored
 * accessTerms configuration JSON with the version saved as accepted in shared preferences. It also
 * records a newly accepted version. Both paths reach preferences through getSharedPreference,
 * which needs the application instance to exist.
 */
package br.com.mibevel.splash.terms.manager

import android.content.Context
import android.content.SharedPreferences

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Version
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.model.AppTermInfo

import com.google.gson.Gson

/**
 * AccessTermManager save and verify accepted versions access terms in app.
 */
object AccessTermsManager {

    private const val SAVED_VERSION_ACCESS_TERMS = "SAVED_VERSION_ACCESS_TERMS"


    /**
     * Save accept version terms
     */
    fun saveAccessTermsSavedVersion(version: String) {
        // Overwrites any earlier accepted version. apply() updates memory at once and writes to
        // disk in the background.
        val editor = getSharedPreference().edit()
        editor.putString(SAVED_VERSION_ACCESS_TERMS, version)
        editor.apply()
    }

    /**
     * verify if actual version of terms it means already it has accepted or not.
     */
    fun requiresTerms(): Boolean {

        // Null when no accessTerms JSON is stored, which makes requiresTerms return false.
        val appTermInfo = StoreConfig.getJson(ConfigurationEnum.accessTerms)?.let {
           Gson().fromJson(it, AppTermInfo::class.java)
        }
        return appTermInfo?.let {
            val termsVersion = it.version
            val acceptVersion = getSharedPreference().getString(SAVED_VERSION_ACCESS_TERMS, "")

            // A null or empty terms version needs no acceptance, and a missing accepted version
            // always does. Otherwise the result is true only when the parsed terms version
            // compares greater, so an equal version returns false.
            return if (!termsVersion.isNullOrEmpty()) {
                if (acceptVersion.isNullOrEmpty())
                    return true
                else
                    Version.parse(termsVersion) > Version.parse(acceptVersion)
            } else
                false
        } ?: false
    }

    private fun getContext(): Context {
        // Throws NullPointerException when the application instance is not yet available.
        return (MibevelApplication.getInstance()
            ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context")) as Context
    }

    private fun getSharedPreference(): SharedPreferences = MibevelConfig.getInstance().getSharedPreferences(getContext())


}
