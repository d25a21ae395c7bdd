package br.com.mibevel.externalapis

import android.util.Log

/**
 * Log facade for unexpected states. The tag is either a name or the object that logs, whose
 * class name is then used.
 */
object ExternalLog {

    fun e(tag: Any, message: String) {
        Log.e(tagOf(tag), message)
    }

    fun w(tag: Any, message: String) {
        Log.w(tagOf(tag), message)
    }

    fun i(tag: Any, message: String) {
        Log.i(tagOf(tag), message)
    }

    fun wtf(tag: Any, message: String) {
        Log.wtf(tagOf(tag), message)
    }

    private fun tagOf(tag: Any): String = tag as? String ?: tag.javaClass.simpleName
}
