/*
 * Holds a DOM string as a Parcelable for passing through Android bundles.
 */
package br.com.mibevel.provider.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Html(var dom: String) : Parcelable
