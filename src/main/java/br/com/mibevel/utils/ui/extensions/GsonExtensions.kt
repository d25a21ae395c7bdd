/*
 * Copies or converts objects by a JSON round trip through this Gson. map returns null for null
 * input or any failure.
 */
package br.com.mibevel.utils.ui.extensions

import com.google.gson.Gson

inline fun <reified T> Gson.deepClone(obj: T) = fromJson(toJson(obj), T::class.java)

inline fun <reified T> Gson.map(obj:Any?) = if (obj == null) null else try {
 this.fromJson<T>(this.toJson(obj), T::class.java)
} catch (exception:Exception) {
  null
}
