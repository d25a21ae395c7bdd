/*
 * Property delegate that computes its value lazily and holds it only weakly. It recomputes via
 * content once the collector clears the previous result, and reassignment throws.
 */
package br.com.mibevel.provider.utils

import java.lang.ref.WeakReference

import kotlin.reflect.KProperty

class WeakLazy<out T>(private val content: () -> T) {
    private var weak: WeakReference<T?> = WeakReference(null)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return weak.get() ?: content().also {
            weak = WeakReference(it)
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: @UnsafeVariance T) {
        throw RuntimeException("Can not reassign ${javaClass.simpleName}")
    }
}
