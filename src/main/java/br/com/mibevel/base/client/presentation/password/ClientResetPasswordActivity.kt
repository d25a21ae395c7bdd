/*
 * Collects an email address, checks it locally for being non-empty and in email format, and passes
 * it to the presenter. The presenter reports back through showResetSucceeded or showResetFailed.
 * The title depends on whether the launching intent carries the RESETPASS extra. Analytics are set
 * up on each resume and released on each pause, when the keyboard is also hidden. A successful
 * reset shows a success dialog whose dismissal closes the screen.
 */
package br.com.mibevel.base.client.presentation.password

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import br.com.mibevel.base.R
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.helper.KeyboardHelper

/**
 *
 * The type Client forgot password activity.
 */
class ClientResetPasswordActivity : MibevelBaseActivity(), ClientResetPasswordContract.View {

    private val email by lazy { findViewById<EditText>(R.id.email) }
    private val sendPass by lazy { findViewById<View>(R.id.send_pass_button) }
    private val goBack by lazy { findViewById<View>(R.id.go_back_button) }
    /**
     * Receives this activity as its view, so service results come back through the View methods
     * below.
     */
    private var presenter: ClientResetPasswordContract.Presenter = ClientResetPasswordPresenter(this)

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_reset_password)
        // Only the presence of the RESETPASS key is checked; its value is ignored.
        if (intent.hasExtra(RESETPASS)) {
            setTitle(R.string.label_reset_my_password)
        } else {
            setTitle(R.string.label_forget_my_password)
        }
        setDisplayHomeAsUpEnabled(true)
        sendPass.setOnClickListener { onSendClick() }
        // Inside the lambda, super refers to this activity's superclass, so the inherited back
        // behaviour runs.
        goBack.setOnClickListener { super.onBackPressed() }
        email.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSendClick()
            }
            // Returning true consumes every editor action, not only Done, so other IME actions
            // never reach the default handling.
            true
        }

    }

    /**
     * On resume.
     */
    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_recovery_password))
    }

    override fun onPause() {
        KeyboardHelper.hide(context, toolbar)
        // Pairs with initialize in onResume, so analytics are released each time the screen
        // pauses.
        ExternalApis.dispose(this)

        super.onPause()
    }

    /**
     * Show reset succeeded.
     */
    override fun showResetSucceeded() {
        MibevelDialog(context, MibevelDialog.Type.SUCCESS)
                .apply {
                    setDescription(R.string.label_reset_password_success_description)
                    // Closing the success dialog in any way also finishes the activity.
                    setOnDismissListener { finish() }
                }
                .show()
    }

    /**
     * Show reset failed.
     *
     * @param message the message
     */
    override fun showResetFailed(message: String) {
        MibevelDialog(context, MibevelDialog.Type.ERROR)
                .apply { setDescription(message) }
                .show()
    }

    /**
     * On send click.
     */
    private fun onSendClick() {
        // Nothing is sent unless every validation rule passes.
        if (isValid()) {
            presenter.resetPassword(email.text.toString())
        }
    }

    /**
     * Is valid boolean.
     *
     * @return the boolean
     */
    private fun isValid() = email.validate(
            arrayOf<(CharSequence) -> Boolean>({ it.isNotEmpty() }, { Patterns.EMAIL_ADDRESS.matcher(it).matches() }),
            true,
            arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format))

    /**
     * The constant RESETPASS.
     */
    companion object {

        const val RESETPASS = "RESETPASS"
    }
}
