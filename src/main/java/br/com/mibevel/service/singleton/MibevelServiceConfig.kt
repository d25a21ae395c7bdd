/*
 * Keeps app-wide service settings as lazily loaded in-memory fields backed by shared preferences.
 * Each stored setting pairs a private cache field with a preference key. Its getter reads storage
 * only while the cache is null, and its setter updates the cache first and then writes or removes
 * the key with apply. Because reads stop touching storage once a value is cached, a change made to
 * the preferences outside these setters is not seen while this object stays loaded. Read-only
 * values such as the device id, version name and timeouts come from the application context, which
 * must exist before any member is used.
 */
package br.com.mibevel.service.singleton

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import br.com.mibevel.R
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.service.MibevelApplication
import com.google.gson.Gson

/**
 * Service config singleton.
 *
 * Its configs are read lazily from the shared preferences and persisted every time they change.
 *
 */
object MibevelServiceConfig {

    private val CLIENT_TOKEN = "MibevelClientToken"
    private val SESSION_KEY = "SessionKey"
    private val SERVICE_URL_KEY = "ServiceUrlKey"
    private val SERVICE_INTEGRATION_URL_KEY = "ServiceIntegrationUrlKey"
    private val SCOPE_KEY = "MibevelServiceConfigScopeKey"
    private val SALES_CHANNEL_KEY = "MibevelServiceConfigSalesChannelKey"
    private val TELE_SALES_KEY = "MibevelServiceConfigTeleSalesKey"
    private val DELIVERY_INFO = "MibevelServiceConfigDeliveryInfo"
    /**
     * Unlike the other keys, these are public compile-time constants, so code outside this object
     * can read or write the same preference entries.
     */
    const val WHITE_LABEL_KEY = "MibevelServiceConfigWhiteLabelKey"
    const val WHITE_LABEL_POSTAL_CODE = "MibevelServiceConfigWhiteLabelPostalCode"

    /**
     * Null in these cache fields means "not loaded yet". A stored empty string is therefore cached
     * for good, while a read that throws or yields no object is tried again on the next access.
     */
    private var mClientToken: String? = null
    private var mSessionKey: String? = null
    private var mUrl: String? = null
    /**
     * This stores the integration url.
     */
    private var mIntegration: String? = null
    private var mScope: String? = null
    private var mSalesChannel: SalesChannel? = null
    private var mTeleSalesCredentials: TeleSalesCredentials? = null
    private var mDeliveryInfo: String? = null
    private var mWhiteLabelId: String? = null
    private var mWhiteLabelSelectedPostalCode: String? = null

    /**
     * Read from the system's secure settings on every access; nothing is cached.
     */
    @JvmStatic
    val deviceId: String
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(
            context.contentResolver,
            Settings.System.ANDROID_ID
        )

    @JvmStatic
    val versionName: String
        get() = try {
            // Any failure, such as the package not being found, yields the fallback "0.0.0"
            // instead of propagating.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            "0.0.0"
        }

    @JvmStatic
    val buildHash: String
        get() = "f93a6f849"

    /**
     * Timeouts come from integer resources on each access, so they follow the resource
     * configuration rather than stored preferences.
     */
    @JvmStatic
    val requestTimeoutMilliseconds: Int
        get() = context.resources.getInteger(R.integer.MIBEVEL_SERVICE_REQUEST_TIMEOUT)

    @JvmStatic
    val requestPlaceOrderTimeoutMilliseconds: Int
        get() = context.resources.getInteger(R.integer.MIBEVEL_SERVICE_REQUEST_TIMEOUT_PLACE_ORDER)

    /**
     * Every member that touches storage or resources goes through here. Using the object before
     * the application instance exists therefore throws NullPointerException.
     */
    private val context: Context
        get() = MibevelApplication.getInstance() ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context")

    /**
     * Obtained anew on every access through MibevelConfig with the application context; no
     * reference is held here.
     */
    private val sharedPreference: SharedPreferences
        get() = MibevelConfig.getInstance().getSharedPreferences(context)

    /**
     * The client token of the logged user.
     * Setting it to null removes it from storage.
     */
    @JvmStatic
    var clientToken: String?
        get() {
            if (mClientToken == null) {
                // A missing key yields an empty string, which is non-null and therefore cached.
                // Only an exception leaves null, so the next read tries storage again.
                mClientToken = try {
                    val preferences = sharedPreference
                    preferences.getString(CLIENT_TOKEN, "")
                } catch (e: Exception) {
                    null
                }

            }
            return mClientToken
        }
        set(value) {
            mClientToken = value
            // Null removes the key, so a later uncached read returns the empty default instead of
            // the old token.
            if (value == null) {
                sharedPreference.edit().remove(CLIENT_TOKEN).apply()
            } else {
                val preferences = sharedPreference
                preferences.edit().putString(CLIENT_TOKEN, value).apply()
            }
        }

    @JvmStatic
    var sessionKey: String?
        get() {
            // Unlike the client token, this read has no try/catch, so a failure getting the
            // preferences reaches the caller.
            if (mSessionKey == null) {
                val preferences = sharedPreference
                mSessionKey = preferences.getString(SESSION_KEY, "")
            }
            return mSessionKey
        }

        set(sessionKey) {
            this.mSessionKey = sessionKey
            val preferences = sharedPreference
            preferences.edit().putString(SESSION_KEY, sessionKey).apply()
        }

    @JvmStatic
    var url: String?
        get() {
            // Returns early once cached. Otherwise it reads the stored value, falling back to the
            // MIBEVEL_API string resource only when the key is absent.
            mUrl?.let { return it }

            val preferences = sharedPreference
            mUrl = preferences.getString(SERVICE_URL_KEY, context.getString(R.string.MIBEVEL_API))

            return mUrl
        }
        set(url) {
            this.mUrl = url
            val preferences = sharedPreference
            preferences.edit().putString(SERVICE_URL_KEY, url).apply()
        }

    var integration: String
        get() {
            mIntegration?.let { return it }

            val preferences = sharedPreference
            mIntegration = preferences.getString(SERVICE_INTEGRATION_URL_KEY, context.getString(R.string.MIBEVEL_NEW_API_URL))

            // A stored empty string also falls back to the resource: a saved "" becomes the
            // MIBEVEL_NEW_API_URL value. This lets the getter keep a non-null return type.
            if (mIntegration.isNullOrEmpty()) {
                mIntegration = context.getString(R.string.MIBEVEL_NEW_API_URL)
            }

            // Non-null here because the branch above replaced any null or empty value with the
            // resource string.
            return mIntegration!!
        }
        set(integration) {
            this.mIntegration = integration
            val preferences = sharedPreference
            preferences.edit().putString(SERVICE_INTEGRATION_URL_KEY, integration).apply()
        }

    @JvmStatic
    var scope: String?
        get() {
            mScope?.let { return it }

            val preferences = sharedPreference
            // Defaults to the MIBEVEL_STORE_DEEPLINK string resource when no scope was saved.
            mScope = preferences.getString(SCOPE_KEY, context.getString(R.string.MIBEVEL_STORE_DEEPLINK))

            return mScope
        }
        set(scope) {
            this.mScope = scope
            val preferences = sharedPreference
            preferences.edit().putString(SCOPE_KEY, scope).apply()
        }

    /**
     * Object for tele-sales
     */
    @JvmStatic
    var teleSalesCredentials: TeleSalesCredentials?
        get() {
            if (mTeleSalesCredentials == null) {
                // Credentials are stored as Gson JSON, and an absent key reads as an empty string.
                // If that, or any malformed value, produces no object, the cache stays null and
                // storage is read again next time.
                mTeleSalesCredentials = try {
                    val preferences = sharedPreference
                    Gson().fromJson(preferences.getString(TELE_SALES_KEY, ""), TeleSalesCredentials::class.java)
                } catch (e: Exception) {
                    null
                }

            }
            return mTeleSalesCredentials
        }
        set(teleSalesCredential) {
            this.mTeleSalesCredentials = teleSalesCredential
            if (teleSalesCredential == null) {
                sharedPreference.edit().remove(TELE_SALES_KEY).apply()
            } else {
                val preferences = sharedPreference
                // Serialized to JSON so the getter can parse it back into TeleSalesCredentials.
                preferences.edit().putString(TELE_SALES_KEY, Gson().toJson(teleSalesCredential)).apply()
            }
        }

    /**
     * Object of sales channel
     */
    @JvmStatic
    var salesChannel: SalesChannel?
        get() {
            if (mSalesChannel == null) {
                // Same JSON round trip as the tele-sales credentials, with parse failures caught
                // and turned into null.
                mSalesChannel = try {
                    val prefs = sharedPreference
                    Gson().fromJson(prefs.getString(SALES_CHANNEL_KEY, ""), SalesChannel::class.java)
                } catch (e: Exception) {
                    null
                }

            }
            return mSalesChannel
        }
        set(salesChannel) {
            mSalesChannel = salesChannel
            if (salesChannel == null) {
                sharedPreference.edit().remove(SALES_CHANNEL_KEY).apply()
            } else {
                val preferences = sharedPreference
                preferences.edit().putString(SALES_CHANNEL_KEY, Gson().toJson(salesChannel)).apply()
            }
        }

    /**
     * The delivery info; setting it to null removes it from storage.
     */
    @JvmStatic
    var deliveryInfo: String?
        get() {
            // An absent key is cached as an empty string, so callers see "" rather than null until
            // a value is set.
            if (mDeliveryInfo == null) {
                val preferences = sharedPreference
                mDeliveryInfo = preferences.getString(DELIVERY_INFO, "")
            }
            return mDeliveryInfo
        }
        set(deliveryInfo) {
            this.mDeliveryInfo = deliveryInfo
            if (deliveryInfo == null) {
                sharedPreference.edit().remove(DELIVERY_INFO).apply()
            } else {
                val preferences = sharedPreference
                preferences.edit().putString(DELIVERY_INFO, deliveryInfo).apply()
            }
        }

    @JvmStatic
    var whiteLabelId: String?
        get() {
            if (mWhiteLabelId == null) {
                // Read like the client token: an empty string when absent, and null only when
                // reading throws.
                mWhiteLabelId = try {
                    val preferences = sharedPreference
                    preferences.getString(WHITE_LABEL_KEY, "")
                } catch (e: Exception) {
                    null
                }

            }
            return mWhiteLabelId
        }
        set(value) {
            this.mWhiteLabelId = value
            if (value == null) {
                sharedPreference.edit().remove(WHITE_LABEL_KEY).apply()
            } else {
                val preferences = sharedPreference
                preferences.edit().putString(WHITE_LABEL_KEY, value).apply()
            }
        }

    @JvmStatic
    var whiteLabelSelectedPostalCode: String?
        get() {
            if (mWhiteLabelSelectedPostalCode == null) {
                // Follows the same pattern as the white-label id, so an unset postal code reads as
                // "" and is cached.
                mWhiteLabelSelectedPostalCode = try {
                    val preferences = sharedPreference
                    preferences.getString(WHITE_LABEL_POSTAL_CODE, "")
                } catch (e: Exception) {
                    null
                }

            }
            return mWhiteLabelSelectedPostalCode
        }
        set(value) {
            // The cache is updated before storage, so a read right after this setter returns the
            // new value even before apply finishes writing.
            this.mWhiteLabelSelectedPostalCode = value
            if (value == null) {
                sharedPreference.edit().remove(WHITE_LABEL_POSTAL_CODE).apply()
            } else {
                val preferences = sharedPreference
                preferences.edit().putString(WHITE_LABEL_POSTAL_CODE, value).apply()
            }
        }

    /**
     * Returns this singleton.
     * Deprecated as the members can be called statically.
     */
    @Deprecated("Use the static call", ReplaceWith(""))
    @JvmStatic
    val instance: MibevelServiceConfig
        get() = this


}
