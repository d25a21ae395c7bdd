/*
 * Shows a dialog asking the user to log in; its placeholder button opens the LOGIN module through
 * RedirectController with REQUEST_LOGIN as the request code, then closes the dialog.
 */
package br.com.mibevel.base

import android.app.Activity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

class LoginDemandDialog(private val activity: Activity) : MibevelDialog(activity) {
    companion object {
        /**
         * Request code handed to RedirectController with the LOGIN redirect, so the result can be
         * matched by this value.
         */
        private const val REQUEST_LOGIN = 4326

        fun newInstance(activity: Activity) =
                LoginDemandDialog(activity)
    }

    private var placeHolder: MibevelPlaceHolder? = null

    init {
        setContentView(R.layout.dialog_demand_login_alert)

        expandWidthToMax()

        // The placeholder stays null if the layout lacks this id, and the safe calls below then do
        // nothing.
        placeHolder = findViewById(R.id.dialog_demand_login_alert_placeHolder)
        placeHolder?.setAlign(1)
        placeHolder?.setButtonOnClickListener { _ ->
            goToLogin()
        }
    }

    private fun goToLogin() {
        RedirectController
                .redirect(activity, ModuleName.LOGIN, REQUEST_LOGIN, null)
        // Dismissed after the redirect is started, so the dialog does not stay over the login
        // flow.
        dismiss()
    }
}
