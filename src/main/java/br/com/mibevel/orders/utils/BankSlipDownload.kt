/*
 * Obtains an order's bank slip and shows it, either by opening its payment URL in a browser or by
 * opening a local PDF, which is downloaded first when a PDF URL is present. The public download
 * records the order and requests storage permissions when needed, and the host activity then calls
 * onPermissionResult, which resumes the same private path. When the order has neither a PDF URL
 * nor a cached file, the slip is generated once through OrderManager, the stored order is replaced
 * by the result and the path is retried without generating again. The loading dialog is shown
 * before each network step and dismissed on each branch that ends the flow.
 */
package br.com.mibevel.orders.utils

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.app.ActivityCompat
import br.com.mibevel.orders.R
import br.com.mibevel.orders.manager.OrderManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.FileUtil
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import java.io.File

class BankSlipDownload(
  private val activity: Activity,
  private val loading: LoadingDialogInterface,
  private val errorHandler: ErrorHandlerInterface
) {

  /**
   * Set by the public download before any other use. onPermissionResult and the private download
   * read it, so calling onPermissionResult first would throw, because the lateinit property is
   * still uninitialized.
   */
  private lateinit var order: Order

  /**
   * code is the request code passed to requestPermissions, so the caller must route the matching
   * result to onPermissionResult, for example by using REQUEST_PERMISSION.
   */
  fun download(order: Order, code: Int) {
    this.order = order
    if (ActivityCompat.checkSelfPermission(
        activity,
        permission.READ_EXTERNAL_STORAGE
      ) != PackageManager.PERMISSION_GRANTED ||
      ActivityCompat.checkSelfPermission(
        activity,
        permission.WRITE_EXTERNAL_STORAGE
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      ActivityCompat.requestPermissions(
        activity,
        arrayOf(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE),
        code
      )
    } else {
      download()
    }
  }

  /**
   * Only the read permission is checked again here. If it is granted the flow continues, and
   * otherwise a short toast is shown and nothing else happens.
   */
  fun onPermissionResult() {
    if (ActivityCompat.checkSelfPermission(
        activity,
        permission.READ_EXTERNAL_STORAGE
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      Toast.makeText(activity, activity.getString(R.string.permission_check_error), Toast.LENGTH_SHORT).show()
    } else {
      download()
    }
  }

  /**
   * On success the returned order replaces the stored one and download(false) runs, so a result
   * that still has neither a PDF URL nor a cached file stops with the dialog dismissed instead of
   * generating again.
   */
  private fun generateBankSlip() {
    loading.showLoadingDialog()
    OrderManager.generateBankSlip(order, object : ServiceObserver<Order>(Order::class.java) {
      override fun onSuccess(result: Order) {
        order = result
        download(false)
      }

      override fun onError(error: MibevelError) {
        loading.dismissLoadingDialog()
        errorHandler.showError(error)
      }
    })
  }

  private fun download(canGenerateBankSlip: Boolean = true) {
    // From Android Q the app-specific documents directory is used, and earlier versions use the
    // shared external storage root. Example: order 123 maps to .../storepdf/123.pdf.
    val path = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      activity.baseContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString()
    } else {
      Environment.getExternalStorageDirectory().toString()
    }) + "/storepdf/${order.orderId}.pdf"

    val pdfFile = File(path)
    // The cached file counts only when the PDF URL is missing. When a PDF URL exists, the file is
    // fetched again to this path.
    if (order.paymentData?.firstOrNull()?.pdfUrl == null && !pdfFile.exists()) {
      if (canGenerateBankSlip) {
        generateBankSlip()
      } else {
        loading.dismissLoadingDialog()
      }
      return
    }

    loading.showLoadingDialog()

    val billetUrl = order.paymentData?.firstOrNull()?.url

    // The payment URL is opened in a browser only when the store configuration enables the billet
    // flag. Otherwise the PDF path is taken, even if the URL exists.
    if(billetUrl != null && StoreConfig.getBoolean(ConfigurationEnum.hasBillet)) {
      loading.dismissLoadingDialog()
      val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(order.paymentData[0].url))
      try {
        activity.startActivity(browserIntent)
      } catch (e: Exception) { }
    } else {
      // Only the immediate storepdf directory is created. If that fails, an error with code -4 is
      // reported.
      if (!pdfFile.parentFile.exists() && !pdfFile.parentFile.mkdir()) {
        loading.dismissLoadingDialog()
        val error = MibevelError()
        error.code = -4
        errorHandler.showError(error)
      } else {
        if (order.paymentData?.firstOrNull()?.pdfUrl != null) {
          ServiceFile.get(order.paymentData[0].pdfUrl, pdfFile, object : ServiceFile.Callback {
            override fun onSuccess(file: File) {
              loading.dismissLoadingDialog()
              openFile(file)
            }

            override fun onError(error: MibevelError) {
              loading.dismissLoadingDialog()
              errorHandler.showError(error)
            }
          })

        } else {
          // Reached when the PDF URL is null but the file already exists from an earlier download.
          loading.dismissLoadingDialog()
          openFile(pdfFile)
        }
      }
    }
  }

  /**
   * Shares the file through a URI from FileUtil's provider with read permission granted, and lets
   * the user pick a PDF viewer from a chooser.
   */
  fun openFile(file: File) {
    try {
      val uri = FileUtil.getFileUriByProvider(activity, file)

      val intent = Intent(Intent.ACTION_VIEW)
      intent.setDataAndType(uri, "application/pdf")
      intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
          Intent.FLAG_GRANT_READ_URI_PERMISSION
      activity.startActivity(Intent.createChooser(intent, "Abrir boleto"))

    } catch (e: Exception) { }
  }

  companion object {
    const val REQUEST_PERMISSION = 7254
  }
}
