package br.com.mibevel.base.dialog

import android.content.Context
import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.DTOMibevelVersion
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.Version
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.getApplicationVersion

import com.google.gson.Gson

/**
 * Helper dialog, is responsible for showing app upgrade dialog.
 * To show the dialog just call [openStartUpDialog] method.
 *
 * @see [createIfHasUpdate]
 * @see [openStartUpDialog]
 * */
class AppUpgradeDialog private constructor(
        context: Context,
        title: String?,
        message: String?
) : MibevelDialog(context, MibevelDialog.Type.INFORMATION) {

    /**
     * A preset value counts when either title or message is non-null; the bundled defaults apply
     * only when both are null, so a lone title leaves the description null.
     */
    init {
        setIconVisibility(false)
        val hasPresetTitleAndMessage = !(title == null && message == null)
        setTitle(if (!hasPresetTitleAndMessage && title == null) context.getString(R.string.label_app_upgrade_latest_version_title) else title)
        setDescription(if (!hasPresetTitleAndMessage && message == null) context.getString(R.string.label_app_upgrade_latest_version_message) else message)
        setOkText(R.string.update)
        setOnOkClickListener(View.OnClickListener {
            // Confirming only starts the redirect; this listener does not dismiss the dialog.
            RedirectEvaluator.evaluate(context, Redirect(23))
        })

        setCancelText(R.string.label_cancel)
        setOnCancelClickListener(View.OnClickListener {
            dismiss()
        })
    }

    companion object {
        /**
         * Process-wide flag that nothing resets, so the start-up check runs at most once while the
         * class stays loaded.
         */
        private var isStartedUp: Boolean = false

        /**
         * @return [AppUpgradeDialog] component if there's update to apply at the [StoreConfig].
         * @return null if there's no update to apply.
         */
        @JvmStatic
        fun createIfHasUpdate(context: Context): AppUpgradeDialog? {
            // Null when the store config has no entry for this key; otherwise the JSON is parsed
            // with Gson.
            val dtoMibevelVersion: DTOMibevelVersion? =
                    StoreConfig
                            .getJson(ConfigurationEnum.applicationLatestVersion)
                            ?.let { Gson().fromJson(it, DTOMibevelVersion::class.java) }
            // Shows only for a strictly newer remote version; a missing config, a null version or
            // an equal version yields null.
            return if (dtoMibevelVersion?.version != null && Version.parse(dtoMibevelVersion.version) > Version.parse(context.getApplicationVersion())) {
                AppUpgradeDialog(context, dtoMibevelVersion.title, dtoMibevelVersion.message)
            } else {
                null
            }
        }

        /**
         * Method is responsible for show the [AppUpgradeDialog], if there's an update at the [StoreConfig].
         * Only the first call has any effect; later calls return without doing anything.
         * */
        @JvmStatic
        fun openStartUpDialog(context: Context) {
            if (isStartedUp)
                return
            // Set before the update check, so a first call that finds no update still blocks every
            // later call.
            isStartedUp = true
            createIfHasUpdate(context)?.show()
        }
    }
}
