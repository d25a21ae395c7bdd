/*
 * Keeps the chosen sales channel. setSalesChannel points MibevelServiceConfig at the channel, then
 * saves the channel as JSON in shared preferences unless a login is still required.
 * getSalesChannel reads that JSON back, and clearSalesChannel blanks it. A separate boolean
 * records a first-time flag, and each call fetches the preferences again through the getter at the
 * bottom.
 */
package br.com.mibevel.saleschannel.utils.manager

import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils

import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.ClientUtils

import com.google.gson.Gson

object SalesChannelHelper {

    const val SALES_CHANNEL_PREFERENCE = "SalesChannelPreference"
    private const val FIRST_TIME_OPEN_MAMBO_OCC = "FirstTimeOpenMamboOcc"

    enum class SalesChannelSuccess {
        OK,
        REQUIRE_LOGIN
    }

    @JvmStatic
    fun setSalesChannel(channel: SalesChannel): SalesChannelSuccess {
        // Point the service at the channel's host, keeping the current scheme
        if (!channel.host.isNullOrEmpty()) {
            MibevelServiceConfig.url =
                "${Uri.parse(MibevelServiceConfig.url).scheme ?: "https"}://${channel.host}"
        }

        MibevelServiceConfig.salesChannel = channel

        // Type 1 with no client token returns REQUIRE_LOGIN before saving, so the service config
        // already uses the new channel while preferences keep the old one.
        if (channel.type == 1 && TextUtils.isEmpty(ClientUtils.get()?.getToken()))
            return SalesChannelSuccess.REQUIRE_LOGIN
        else
            sharedPreferences.edit().putString(SALES_CHANNEL_PREFERENCE, Gson().toJson(channel)).apply()

        return SalesChannelSuccess.OK
    }

    @JvmStatic
    fun clearSalesChannel() {
        sharedPreferences.edit().putString(SALES_CHANNEL_PREFERENCE, "").apply()
    }

    @JvmStatic
    fun getSalesChannel(): SalesChannel? {
        return try {
            // An empty stored string makes Gson return null, and malformed JSON throws and is
            // caught as null.
            Gson().fromJson(sharedPreferences.getString(SALES_CHANNEL_PREFERENCE, "") ?: "", SalesChannel::class.java)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun setFirstTimeOpenMamboOcc() {
        // commit writes before returning, unlike the apply calls above.
        sharedPreferences.edit().putBoolean(FIRST_TIME_OPEN_MAMBO_OCC, false).commit()
    }

    @JvmStatic
    fun getFirstTimeOpenMamboOcc(): Boolean {
        return sharedPreferences.getBoolean(FIRST_TIME_OPEN_MAMBO_OCC, true)
    }

    private val sharedPreferences: SharedPreferences
        get() = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())

}
