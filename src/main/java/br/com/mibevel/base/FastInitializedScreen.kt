/*
 * Acts as the launch trampoline: onCreate runs openApp with its own intent and finishes at once,
 * and InitializedScreen calls the same static openApp once its setup is done. openApp loads
 * favorites and starts location and geofence tracking when they are enabled, permitted and not yet
 * running. It then picks one destination in priority order: the seller-white-label flow, then
 * telesales, then sales channel, and otherwise home plus an optional store location. Last, unless
 * the seller chooser was just opened, a URI passed in EXTRA_OPEN_URI is opened with a view intent.
 */
package br.com.mibevel.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import br.com.mibevel.base.utils.GeoFenceManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.controller.SalesChannelController
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

class FastInitializedScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openApp(this, intent)
        // Finishing right away keeps this routing activity out of the back stack; the screens
        // started by openApp are what the user sees.
        finish()
    }

    companion object {

        const val EXTRA_OPEN_STORE_LOCATION_ID = "ExtraOpenStoreLocationId"
        const val EXTRA_OPEN_URI = "ExtraOpenUri"

        @JvmStatic
        fun openApp(context: Context, intent: Intent?) {

            FavoriteManager.load(context)

            // The isLocalizationStarted check stops repeated launches in one process from
            // initialising tracking twice; geofencing below uses the same guard.
            if (GeoFenceManager.isLocalizationEnabled() && GeoFenceManager.canInitLocalization(context) && !GeoFenceManager.isLocalizationStarted) {
                GeoFenceManager.initLocalization(context)
            }

            if (GeoFenceManager.isGeoFenceEnabled() && GeoFenceManager.canInitGeoFence(context) && !GeoFenceManager.isGeoFenceStarted) {
                GeoFenceManager.initGeoFence(context)
            }

            // When a seller white label exists, this branch alone decides the destination, and
            // telesales and sales channel are never consulted.
            if (SellerWhiteLabelManager.getInstance().hasSellerWhiteLabel()) {
                if (!SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel()) {
                    context.startActivity(Intent(context, SellerWhiteLabelActivity::class.java))
                    // Returning here skips the EXTRA_OPEN_URI handling, so a pending URI is
                    // dropped while the seller chooser is shown.
                    return
                } else {
                    RedirectController.redirect(context, ModuleName.HOME, intent)
                }
            } else if (!openTelesales(context, intent) && !openSalesChannel(context, intent)) {
                RedirectController.redirect(context, ModuleName.HOME, intent)
                // The store location is tried only on this fallback path, and its Boolean result
                // is ignored.
                openStoreLocation(context, intent)
            }

            val uri = intent?.getStringExtra(EXTRA_OPEN_URI)
            if(!uri.isNullOrEmpty()) {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                // NEW_TASK is needed because openApp accepts any Context, and a non-activity
                // context can only start an activity in a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Failures such as no installed app handling the URI are swallowed, so routing is
                // not interrupted.
                try {
                    context.startActivity(i)
                } catch (e: Exception) {
                    // Nothing to do here!
                }
            }
        }

        /**
         * Returns true whenever the telesales login flag is on, whatever screen it opens. With
         * stored credentials, utm, email and password all present lead to home; a missing utm with
         * email and password present leads to seller selection; any other mix leads to login.
         */
        private fun openTelesales(ctx: Context, intent: Intent?): Boolean =
                if (StoreConfig.getBoolean(ConfigurationEnum.shouldShowTeleSalesLogin)) {
                    val telesalesCredentials = MibevelConfig.getInstance()
                            .getSharedPreferences(ctx)
                            .getString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, "")

                    if (!TextUtils.isEmpty(telesalesCredentials)) {
                        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                        val credentials = Gson().fromJson(telesalesCredentials, TeleSalesCredentials::class.java)

                        // Credentials are published globally before the completeness check, so
                        // even partial ones are visible to the screens opened next.
                        MibevelServiceConfig.teleSalesCredentials = credentials

                        if (!credentials.utm.isNullOrEmpty() && !credentials.email.isNullOrEmpty() && !credentials.password.isNullOrEmpty()) {
                            RedirectController.redirect(ctx, ModuleName.HOME, intent)
                        } else if (credentials.utm.isNullOrEmpty() && !credentials.email.isNullOrEmpty() && !credentials.password.isNullOrEmpty()) {
                            ctx.startActivity(Intent(ctx, TeleSalesSellerSelect::class.java))
                        } else {
                            ctx.startActivity(Intent(ctx, TeleSalesLogin::class.java))
                        }
                    } else {
                        ctx.startActivity(Intent(ctx, TeleSalesLogin::class.java))
                    }

                    true
                } else {
                    false
                }

        private fun openSalesChannel(ctx :Context, intent: Intent?) : Boolean {
            return if (SalesChannelController.hasSalesChannel()) {
                // A null intent is replaced by an empty Intent, since openSalesChannel needs a
                // non-null one.
                SalesChannelController.openSalesChannel(ctx, intent ?: Intent())
                true
            } else {
                false
            }
        }

        private fun openStoreLocation(ctx: Context, intent: Intent?): Boolean {
            return if (intent != null && intent.hasExtra(EXTRA_OPEN_STORE_LOCATION_ID)) {
                // -1 is both the default and the "absent" marker, so an extra explicitly set to -1
                // opens nothing and returns false.
                val storeId = intent.getIntExtra(EXTRA_OPEN_STORE_LOCATION_ID, -1)
                if (storeId == -1) {
                    false
                } else {
                    val i = Intent(ctx, StoresActivity::class.java)
                    i.putExtra("StoreKeyId", storeId)
                    ctx.startActivity(i)
                    true
                }

            } else false
        }
    }
}
