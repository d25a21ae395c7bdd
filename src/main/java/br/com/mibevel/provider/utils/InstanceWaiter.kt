/*
 * Defers callbacks until a value that passes canNotify is set. wait runs the action at once if the
 * current instance qualifies and otherwise queues it. Setting a qualifying instance detaches the
 * queue under the lock and runs each queued action once, outside the lock. The nested Boolean
 * variant qualifies only true when strict, or any non-null value otherwise.
 */
package br.com.mibevel.provider.utils

open class InstanceWaiter<T> {
    private var actions: MutableList<(T) -> Unit>? = null
    private var currentInstance: T? = null

    open var instance: T?
        get() = synchronized(this) { currentInstance }
        set(value) {
            synchronized(this) {
                currentInstance = value
            }
            if (canNotify(value))
                notify(value!!)
        }

    fun wait(action: (T) -> Unit) {
        val current = synchronized(this) {
            val current = instance
            if (!canNotify(current)) {
                if (actions == null)
                    actions = mutableListOf()

                actions?.add(action)
            }

            return@synchronized current
        }

        // Runs outside the lock so the callback cannot block or deadlock other callers.
        if (canNotify(current))
            action(current!!)
    }

    protected fun notify(value: T) {
        val actions = synchronized(this) {
            val actions = actions
            this.actions = null
            return@synchronized actions
        }

        actions?.forEach { it(value) }
    }

    protected open fun canNotify(value: T?): kotlin.Boolean
            = value != null

    class Boolean(private val strictly: kotlin.Boolean = true) : InstanceWaiter<kotlin.Boolean>() {

        override var instance: kotlin.Boolean?
            get() = super.instance
            set(value) {
                synchronized(this) {
                    super.instance = value
                }
                if (canNotify(value))
                    notify(value ?: false)
            }

        /**
         * With strictly false, any non-null value, false included, releases waiters; null never
         * does.
         */
        override fun canNotify(value: kotlin.Boolean?): kotlin.Boolean =
                super.canNotify(value) && (strictly && value == true || !strictly)
    }
}
