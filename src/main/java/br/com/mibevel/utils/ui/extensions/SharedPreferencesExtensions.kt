package br.com.mibevel.utils.ui.extensions

import android.content.SharedPreferences
import com.google.gson.Gson

fun <T> SharedPreferences.Editor.putJson(name: String, value: T): SharedPreferences.Editor = putString(name, Gson().toJson(value))
