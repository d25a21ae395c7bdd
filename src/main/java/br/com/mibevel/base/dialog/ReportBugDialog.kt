/*
 * Collects an email address and a problem description inside an information dialog, validates
 * them, and sends a bug report with device and app details to the environment service. The input
 * fields are inflated into the base dialog's own layout, directly below its description view.
 * Tapping Send runs validation, shows a loading dialog and starts the request; success shows a
 * confirmation, closes this dialog and finishes the owner activity, while an error keeps this
 * dialog open so the user can retry.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.os.Build
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.environmentpresenter.EnvironmentCallback
import br.com.mibevel.environmentpresenter.EnvironmentService
import br.com.mibevel.provider.model.BugReport
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.DeviceUtil
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.validate

class ReportBugDialog(context: Context) : MibevelDialog(context, MibevelDialog.Type.INFORMATION) {
    private val email: EditText
    private val message: EditText

    init {
        // The cast throws if the base dialog's description view is not inside a ViewGroup.
        val viewGroup = description.parent as ViewGroup
        val view = LayoutInflater.from(context).inflate(R.layout.widget_report_bug_text_view, viewGroup, false)
        // Inserting at the description's index plus one places the fields immediately after the
        // description text rather than at the end of the container.
        viewGroup.addView(view, viewGroup.indexOfChild(description) + 1)

        // These casts require both ids in the inflated layout to be EditText views, otherwise
        // construction throws.
        email = view.findViewById(R.id.report_bug_email) as EditText
        message = view.findViewById(R.id.report_bug_text) as EditText

        icon.gone()
        setTitle(R.string.title_report_bug)
        setDescription(R.string.title_please_describe_problem)
        setCancelText(R.string.label_cancel)
        setOnCancelClickListener(View.OnClickListener { this.dismiss() })
        setOkText(R.string.label_send)
        setOnOkClickListener(View.OnClickListener { this.sendReport() })
    }

    /**
     * Recomputed on every access, so the validators run again each time Send is tapped. The email
     * result is passed into the message check, and that call's return value is the getter's
     * result.
     */
    private val isValid: Boolean
        get() {
            // Two rules are paired by position with two error strings: a non-empty check with the
            // "not informed" message and an email-pattern match with the "invalid format" message.
            val validEmail = email.validate(arrayOf({value: CharSequence -> value.isNotEmpty()}, {value: CharSequence -> Patterns.EMAIL_ADDRESS.matcher(value).matches()}),
                    true,
                    arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format))

            return message.validate({value: CharSequence -> value.isNotEmpty()},
                    validEmail,
                    R.string.error_specify_error_found)
        }

    private fun sendReport() {
        // Invalid input returns before any network request or loading dialog.
        if (!isValid) {
            return
        }
        // Each field goes on its own line with a double-asterisk label, and the free-text
        // description comes last.
        val reportMessage = "**Email: ** " + email.text + "\n" +
                "**Player Id: ** " + DeviceUtil.getDeviceInfo(context, DeviceUtil.InfoType.OneSignalPlayerId) + "\n" +
                "**Device Id: ** " + DeviceUtil.getDeviceId(context) + "\n" +
                "**Platform: ** Android\n" +
                "**SO Version: ** " + Build.VERSION.RELEASE + "\n" +
                "**App Name: ** " + context.getString(R.string.app_name) + "\n" +
                "**App Version: ** " + MibevelServiceConfig.versionName + "\n" +
                "**App Build: ** " + MibevelServiceConfig.buildHash + "\n" +
                "**CartId: ** " + CartRepository.getInstance().getCartId() + "\n" +
                "**Descrição: ** \n" + message.text

        val report = BugReport()
        report.subject = context.getString(R.string.label_report_bug)
        report.message = reportMessage
        report.email = email.text.toString()
        // Combines the app name and version with a space, so a name "Shop" and version "2.1" give
        // "Shop 2.1".
        report.store = "${context.getString(R.string.app_name)} ${MibevelServiceConfig.versionName}"


        // Shown before the asynchronous call; each callback dismisses it.
        showLoadingDialog()
        EnvironmentService.getInstance(context).bugReport(report, object : EnvironmentCallback.MessageReturn {
            override fun returnSuccess(result: ReturnMessage) {
                val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
                dialog.setTitle(R.string.label_report_bug)
                dialog.setDescription(R.string.message_bug_report_success)
                dialog.show()
                // The confirmation is shown before this dialog is dismissed, and the owner
                // activity is finished only when one is set.
                this@ReportBugDialog.dismissLoadingDialog()
                this@ReportBugDialog.dismiss()
                ownerActivity?.finish()
            }

            override fun returnError(error: MibevelError) {
                // The loading dialog is removed before the error is shown, and this dialog stays
                // open with the user's input intact.
                this@ReportBugDialog.dismissLoadingDialog()
                showError(error)
            }
        })
    }
}
