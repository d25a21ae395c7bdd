/*
 * Mutable holder for one nullable value; clear sets it back to null.
 */
package br.com.mibevel.provider.model

class Single<T> @JvmOverloads constructor(private var value: T? = null) {

    fun get(): T? {
        return value
    }

    fun set(value: T?) {
        this.value = value
    }

    fun clear(){
        set(null)
    }

}
