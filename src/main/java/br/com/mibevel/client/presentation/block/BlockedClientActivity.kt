/*
 * Lets a blocked client unlock with a code. The activity reads the client as JSON from the intent
 * and closes if none is found. It wires the keyboard Done action and two buttons, then hands the
 * client to the presenter, which requests the first code. Unlocking accepts only a non-empty code
 * before the presenter confirms it. On success the activity returns RESULT_OK and closes.
 */
package br.com.mibevel.client.presentation.block

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import br.com.mibevel.base.R
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.helper.KeyboardHelper

import com.google.gson.Gson

class BlockedClientActivity : MibevelBaseActivity(), BlockedClientContract.View {

    companion object {
        /**
         * Intent extra key; its value must be the client serialized as JSON by Gson.
         */
        const val EXTRA_CLIENT = "client"
    }

    private val code: EditText by lazy { findViewById<EditText>(R.id.txt_blocked_user_code) }

    private val presenter by lazy { BlockedClientPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_user)
        setTitle(R.string.label_blocked_user)
        setDisplayHomeAsUpEnabled(true)

        var client: ClientData? = null
        try {
            // A missing extra becomes an empty string, which Gson parses to null. Parse exceptions
            // are swallowed, so both cases leave client null.
            client = Gson().fromJson(intent.getStringExtra(EXTRA_CLIENT) ?: "", ClientData::class.java)
        } catch (e: Exception) {
        }

        if (client == null) {
            ExternalLog.e(this, "Require ClientData")
            finish()
            return
        }

        // Returning true consumes the Done action. Any other action returns false and gets the
        // default handling.
        code.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onUnlockClick()
                    return true
                }
                return false
            }
        })

        findViewById<View>(R.id.btn_blocked_user_resend_pin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onReSendCodeClick()
            }
        })

        findViewById<View>(R.id.btn_blocked_user_unlock).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onUnlockClick()
            }
        })

        // This runs last, after the listeners are set, and starts the first code request for the
        // parsed client.
        presenter.init(client)
    }

    override fun showCodeSentMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onConfirmCodeSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun onReSendCodeClick() {
        presenter.requestCode()
    }

    private fun onUnlockClick() {
        KeyboardHelper.hide(context, toolbar)

        // Only a non-empty code reaches the presenter.
        if (code.validate({ it.isNotEmpty() }, true, R.string.status_please_inform_code)) {
            presenter.confirm(code.text.toString())
        }
    }
}
