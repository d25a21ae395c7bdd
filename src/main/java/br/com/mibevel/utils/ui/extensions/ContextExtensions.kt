/*
 * Finds the hosting Activity or FragmentActivity by following ContextWrapper base contexts
 * recursively, returning null when the chain ends elsewhere, and reads the app version name.
 */
package br.com.mibevel.utils.ui.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.fragment.app.FragmentActivity

fun Context.getActivity(): Activity? {
  return when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
  }
}

fun Context.getFragmentActivity(): FragmentActivity? {
  return when (this) {
    is FragmentActivity -> this
    is ContextWrapper -> baseContext.getFragmentActivity()
    else -> null
  }
}

fun Context.getApplicationVersion() = try {
  packageManager
    .getPackageInfo(packageName, 0)
    .versionName
} catch (exception: Exception) {
  // Any exception, such as a failed package lookup, yields null.
  null
}
