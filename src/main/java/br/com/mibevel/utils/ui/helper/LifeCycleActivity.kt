/*
 * Tracks which lifecycle callbacks an activity has passed, so subclasses can ask whether it is
 * visible or active. It also queues actions until the activity is resumed. The resumed flag and
 * the queue are guarded by the activity's own lock.
 */
package br.com.mibevel.utils.ui.helper

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class LifeCycleActivity: AppCompatActivity() {
    private var mIsCreated = false
    private var mIsStarted = false
    private var mIsResumed = false

    /**
     * True from onStart until onStop, or while resumed.
     */
    protected val isVisible: Boolean
        get() = mIsResumed || mIsStarted

    protected val isActive: Boolean
        get() = mIsResumed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIsCreated = true
    }

    override fun onDestroy() {
        super.onDestroy()
        mIsCreated = false
    }

    override fun onStart() {
        super.onStart()
        mIsStarted = true
    }

    override fun onStop() {
        super.onStop()
        mIsStarted = false
    }

    override fun onResume() {
        super.onResume()

        synchronized(this) {
            mIsResumed = true
        }

        // The list is taken and cleared under the lock but run outside it. Each queued action runs
        // once, in the order it was added.
        val actionsWhenResumed = synchronized(this) {
            this.actionsWhenResumed.also {
                this.actionsWhenResumed = null
            }
        }

        actionsWhenResumed?.forEach {
            it()
        }
    }

    override fun onPause() {
        synchronized(this) {
            mIsResumed = false
        }
        super.onPause()
    }

    private var actionsWhenResumed: MutableList<()->Unit>? = null

    protected fun doWhenResumed(action: () -> Unit) {
        // Runs the action immediately when resumed, otherwise queues it for the next onResume.
        val resumed = synchronized(this) {
            mIsResumed.also { isResumed ->
                if (!isResumed) {
                    if (actionsWhenResumed == null) {
                        actionsWhenResumed = mutableListOf()
                    }
                    actionsWhenResumed?.add(action)
                }
            }
        }

        if (resumed) {
            action()
        }
    }
}
