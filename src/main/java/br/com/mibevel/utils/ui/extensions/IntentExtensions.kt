/*
 * Stores objects in Intent extras as Gson JSON strings and reads them back under the same name. It
 * also has helpers that accept a Kotlin KClass where Android expects a Java Class.
 */
package br.com.mibevel.utils.ui.extensions

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.reflect.KClass
import kotlin.jvm.java

/**
 * A missing extra falls back to an empty string before parsing. Any exception during parsing is
 * caught, and null is returned as T.
 */
inline fun <reified T> Intent.getJsonExtra(name: String): T = try {
    Gson().fromJson(getStringExtra(name) ?: "", T::class.java)
} catch (ignore: Exception) {
    null as T
}

inline fun <reified T> Intent.getJsonArrayExtra(name: String) = try {
    // T is reified here, so Gson sees the concrete element type of List<T>.
    Gson().fromJson<List<T>>(getStringExtra(name) ?: "", object : TypeToken<List<T>>() {}.type)
} catch (ignore: Exception) {
    null
}

fun <T> Intent.putJsonExtra(name: String, value: T): Intent {
    return putExtra(name, Gson().toJson(value))
}

/**
 * The component's class name is compared with the canonical name, so the result is false when the
 * intent has no component.
 */
fun Intent.isFor(cls: Class<*>) = (component?.className == cls.canonicalName)

fun Intent.setClass(context: Context, cls: KClass<*>) {
    setClass(context, cls.java)
}

fun Intent.isFor(cls: KClass<*>) = isFor(cls.java)

fun Intent(context: Context, cls: KClass<*>) = Intent(context, cls.java)
