// Stand-in for Anko commons doAsync/uiThread (not served): a background executor plus a post to the main Looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val crashLogger = { throwable: Throwable -> throwable.printStackTrace() }

/** Runs [task] on a background thread; an exception goes to [exceptionHandler] (printed by default). */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit(Callable {
        try {
            context.task()
        } catch (throwable: Throwable) {
            exceptionHandler?.invoke(throwable)
        }
        Unit
    })
}

/** Runs [f] on the main thread (at once if already there); false when the receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f(ref)
    } else {
        BackgroundExecutor.mainHandler.post { f(ref) }
    }
    return true
}

internal object BackgroundExecutor {
    val executor: ExecutorService = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors()) { runnable ->
        Thread(runnable, "anko-async").apply { isDaemon = true }
    }
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
