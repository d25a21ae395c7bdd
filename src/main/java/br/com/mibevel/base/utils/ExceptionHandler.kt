package br.com.mibevel.base.utils

import android.content.Context
import android.util.Log

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before this one
 * (crash reporting, then the system), so installing it drops nothing.
 */
class ExceptionHandler(private val context: Context) : Thread.UncaughtExceptionHandler {

    // Each splash start installs a new one; skipping an earlier one keeps the chain from growing.
    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
            .let { if (it is ExceptionHandler) it.previousHandler else it }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e("ExceptionHandler", "Uncaught exception in ${context.packageName} on thread ${thread.name}", throwable)
        previousHandler?.uncaughtException(thread, throwable)
    }
}
