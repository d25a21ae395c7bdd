/*
 * Keeps the logged-in client as Gson JSON under one shared-preferences key and broadcasts login
 * and logout through two PublishSubjects exposed by the observable getters. save writes the JSON
 * and then emits the client. logout overwrites the value with an empty string, clears
 * CardController and emits true, so isLogged reads login state from whether that string is empty.
 * Profile pictures are tracked per email: a preference keyed by email holds either a URI or the
 * local file name, and the two image getters resolve it differently.
 */
package br.com.mibevel.utils.base

import android.content.Context
import android.net.Uri

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.io.File

import kotlin.jvm.JvmStatic

object ClientUtils {

    /**
     * A PublishSubject delivers only events emitted after subscription, so a subscriber that
     * attaches after a login does not receive that client.
     */
    private val clientLoginNotifier by lazy { PublishSubject.create<ClientData>() }
    private val clientLogoutNotifier by lazy { PublishSubject.create<Boolean>() }

    private const val CLIENT_DATA = "clientData"
    /**
     * A getter, so the application and the preferences are looked up on every use instead of being
     * stored in the object.
     */
    private val context get() = MibevelApplication.getInstance()
    private val sharedPreference get() = MibevelConfig.getInstance().getSharedPreferences(context)

    @JvmStatic
    fun save(client: ClientData) {
        val config = MibevelConfig.getInstance().getSharedPreferences(context)
        config.edit().apply {
            putString(CLIENT_DATA, Gson().toJson(client))
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new value, so get() called by a login subscriber sees it.
            apply()
        }
        clientLoginNotifier.onNext(client)

    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.save(client)", imports = ["br.com.mibevel.utils.base.ClientUtils"]))
    @JvmStatic
    fun save(context: Context?, client: ClientData) {
        ClientUtils.save(client)
    }

    @JvmStatic
    fun get(): ClientData? {
        val clientData = MibevelConfig.getInstance().getSharedPreferences(context).getString(CLIENT_DATA, "")
        // When no client is stored, the default empty string is parsed, and Gson returns null for
        // it.
        return Gson().fromJson(clientData, ClientData::class.java)
    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.get()", imports = ["br.com.mibevel.utils.base.ClientUtils"]))
    @JvmStatic
    fun get(context: Context?): ClientData? {
        return get()
    }

    @JvmStatic
    fun logout() {
        MibevelConfig.getInstance().getSharedPreferences(context).edit().apply {
            putString(CLIENT_DATA, "")
            apply()
        }

        CardController.getInstance().clear()

        clientLogoutNotifier.onNext(true)

    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.logout()", imports = ["br.com.mibevel.utils.base.ClientUtils"]))
    @JvmStatic
    fun logout(context: Context?) {
        logout()
    }

    @JvmStatic
    fun isLogged(): Boolean {
        return (MibevelConfig.getInstance().getSharedPreferences(context).getString(CLIENT_DATA, "")
                ?: "").isNotEmpty()
    }

    @JvmStatic
    fun getClientImage(client: ClientData?): Uri? {
        if (client?.email == null || client.email!!.isEmpty())
            return null

        val prefsValue = sharedPreference.getString(client.getClientImagePreferenceKey(), null)

        if (prefsValue?.isNotEmpty() != true)
            return null

        // The stored value is either a URI or the name of the locally saved image file
        if (prefsValue != getClientImageLocalName(client)) {
            // Any value other than the local file name is treated as a URI. For email x the local
            // name is x_profile.jpg, so a stored x_profile.jpg goes to the file branch and
            // anything else is parsed.
            return try {
                Uri.parse(prefsValue)
            } catch (ex: Exception) {
                null
            }
        }

        return try {
            val image = File(context.filesDir, getClientImageLocalName(client))

            if(image.exists()) Uri.fromFile(image) else null
        } catch (ex: Exception) {
            null
        }
    }

    @JvmStatic
    fun getClientImageFile(client: ClientData?): File? {

        if (client?.email == null || client.email!!.isEmpty())
            return null

        val prefsValue = sharedPreference.getString(client.getClientImagePreferenceKey(), null)

        if (prefsValue?.isNotEmpty() != true)
            return null

        // Unlike getClientImage, a stored URI gives null here. Only the local file under filesDir
        // is returned, and only if it exists.
        if (prefsValue != getClientImageLocalName(client)) {
            return null
        } else {
            try {
                val file = File(context.filesDir, getClientImageLocalName(client))
                return if (file.exists()) file else null
            } catch (e: Exception) {
                return null
            }

        }
    }

    @JvmStatic
    fun getClientImageLocalName(client: ClientData): String {
        return "${client.email}_profile.jpg"
    }

    @JvmStatic
    fun verifyNecessityLogin(): Boolean {
        // True only when the store requires login before adding to the cart and no client is
        // stored.
        return StoreConfig.getBoolean(ConfigurationEnum.demandLoginWhenAddToCart) && !isLogged()
    }

    @JvmStatic
    fun hasDefaultSellerWhiteLabel(): Boolean {
        val prefsValue = sharedPreference.getString("DEFAULT_SAVED_SWL_STORE", "")
        return prefsValue?.isNotEmpty() == true
    }

    @JvmStatic
    fun saveClientImage(client: ClientData, uri: String?) {
        sharedPreference.edit().apply {
            // Passing null for uri leaves no readable value, which both image getters treat as no
            // image.
            putString(client.getClientImagePreferenceKey(), uri)
            apply()
        }
    }

    private fun ClientData.getClientImagePreferenceKey(): String {
        return "${email}_ProfilePicture"
    }

    @JvmStatic
    fun getLoginObservable(): Observable<ClientData> {
        return clientLoginNotifier
    }

    @JvmStatic
    fun getLogoutObservable(): Observable<Boolean> {
        return clientLogoutNotifier
    }
}
