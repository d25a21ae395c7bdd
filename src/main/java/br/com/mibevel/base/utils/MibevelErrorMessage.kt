package br.com.mibevel.base.utils

import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.MibevelError

/**
 * The text to show for an error: its own message when it has one, otherwise a text for its code.
 */
object MibevelErrorMessage {

    @JvmStatic
    fun getMessage(context: Context, error: MibevelError): String {
        if (!error.message.isNullOrEmpty()) {
            return error.message
        }
        return when (error.code) {
            MibevelError.Code.CONNECTION_ERROR -> context.getString(R.string.error_message_no_connection)
            MibevelError.Code.NOT_IMPLEMENTED -> context.getString(R.string.error_message_not_implemented)
            else -> context.getString(R.string.error_message_unexpected)
        }
    }
}
