/*
 * Stores objects in a Bundle as Gson JSON strings and reads them back as objects or lists,
 * returning null whenever parsing throws.
 */
package br.com.mibevel.utils.ui.extensions

import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> Bundle.getJson(name:String) = try {
  val gson = Gson()
  // A missing key is parsed as an empty string instead of failing on null.
  gson.fromJson<T>(this.getString(name) ?: "", T::class.java)
} catch (exception: Exception) {
  null
}

inline fun <reified T> Bundle.getJsonArray(name:String) = try {
  val gson = Gson()
  gson.fromJson<List<T>>(this.getString(name) ?: "", object : TypeToken<List<T>>() {}.type)
} catch (exception: Exception) {
  null
}

fun <T> Bundle.putJson(name:String, value:T) = putString(name, Gson().toJson(value))
