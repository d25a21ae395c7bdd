/*
 * Formats a file's length as bytes, kilobytes or megabytes, and builds a content URI for a file
 * through a FileProvider, using the package name as the default authority.
 */
package br.com.mibevel.utils.base

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.text.DecimalFormat

object FileUtil {

  @JvmOverloads
  fun getFileSize(file: File, dataSize: DATA_SIZES = DATA_SIZES.MEGABYTE): String {
    val sizeFile = file.length().toFloat()
    val value = DecimalFormat("#0.00")
    return when (dataSize) {
      DATA_SIZES.KILOBYTE -> value.format(sizeFile / 1024) + " KB"
      // For 1,572,864 bytes this gives 1.50 followed by MB, with the decimal separator taken from
      // the default locale.
      DATA_SIZES.MEGABYTE -> value.format(sizeFile / 1024 / 1024) + "MB"
      else                -> "$sizeFile B"
    }
  }

  @JvmOverloads
  fun getFileUriByProvider(context: Context, file: File, authority: String = context.packageName): Uri = FileProvider.getUriForFile(context, authority, file)

  enum class DATA_SIZES {
    BYTE, KILOBYTE, MEGABYTE
  }
}
