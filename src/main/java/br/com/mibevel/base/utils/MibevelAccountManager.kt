package br.com.mibevel.base.utils

import android.content.Context
import br.com.mibevel.service.singleton.MibevelConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Remembers the emails typed at login and checkout, most recent first, to offer them again.
 */
class MibevelAccountManager(private val context: Context) {

    /**
     * Null while no email has been saved.
     */
    val allEmails: List<String>?
        get() {
            val json = preferences().getString(KEY_EMAILS, null) ?: return null
            return Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
        }

    fun addEmail(email: String?) {
        if (email.isNullOrBlank()) {
            return
        }
        val emails = (allEmails ?: emptyList()).filter { !it.equals(email, ignoreCase = true) }
        preferences().edit().putString(KEY_EMAILS, Gson().toJson(listOf(email) + emails)).apply()
    }

    private fun preferences() = MibevelConfig.getInstance().getSharedPreferences(context)

    companion object {
        private const val KEY_EMAILS = "MibevelAccountManagerEmails"
    }
}
