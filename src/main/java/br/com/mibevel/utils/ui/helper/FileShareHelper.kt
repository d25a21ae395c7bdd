/*
 * Downloads a file into the app cache after asking for storage permissions, then shares it, or any
 * content Uri, through the system chooser. The host must forward onActivityResult and
 * onRequestPermissionsResult here: permission results go to the PermissionHelper created by the
 * latest download, and the share request code dismisses the loading dialog shown before the
 * chooser opened. Loading and error display go through the injected interfaces.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import androidx.core.content.FileProvider
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import java.io.File

class FileShareHelper(
    private val activity: Activity,
    private val loading: LoadingDialogInterface,
    private val errorHandler: ErrorHandlerInterface
) {
    var shareText: String = ""
    var shareTitle: String? = activity.getString(R.string.label_share_with)
    /**
     * Set once at construction, so every download from the same instance writes to the same cache
     * file name.
     */
    var filename: String = "file_${System.currentTimeMillis()}"

    private var permission: PermissionHelper? = null
    var REQUEST_SHARE = 77

    /**
     * A MibevelBaseActivity serves as activity, loading dialog and error handler at once.
     */
    constructor(activity: MibevelBaseActivity): this(activity, activity, activity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (permission?.onActivityResult(requestCode, resultCode, data) == true) {
            return true
        }
        // Checked after the permission helper, so a result it consumes never reaches this branch.
        if (requestCode == REQUEST_SHARE) {
            loading.dismissLoadingDialog()
            return true
        }
        return false
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        if (permission?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) {
            return true
        }
        return false
    }

    fun download(url: String) {
        permission = PermissionHelper(
            activity,
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            {
                loading.showLoadingDialog()
                val file = File(activity.cacheDir, filename)

                ServiceFile.get(
                    url,
                    file,
                    object : ServiceFile.Callback {
                        override fun onSuccess(file: File) {
                            loading.dismissLoadingDialog()
                            share(file)
                        }

                        override fun onError(error: MibevelError) {
                            loading.dismissLoadingDialog()
                            errorHandler.showError(error)
                        }
                    })
            },
            {
                errorHandler.showError(MibevelError(activity.getString(R.string.permission_check_error)))
            }
        )
        permission?.checkAndAskPermission(true)
    }

    fun share(file: File) {
        // Uses the package name as the FileProvider authority; getUriForFile throws if no provider
        // with that authority covers the file.
        val uri = FileProvider.getUriForFile(activity, activity.packageName, file)
        share(uri)
    }

    fun share(uri: Uri) {
        loading.showLoadingDialog()
        // Handler() uses the calling thread's looper; the chooser starts 10 ms later, after
        // showLoadingDialog has been called.
        Handler().postDelayed({
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = getMime(uri)
            // Lets the receiving app read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            activity.startActivityForResult(Intent.createChooser(intent, shareTitle), REQUEST_SHARE)

        }, 10)
    }

    private fun getMime(uri: Uri): String {
        return try {
            // A null type or any exception falls back to application/octet-stream.
            activity.contentResolver.getType(uri)
        } catch (e: Exception) {
            Log.e(this.javaClass.simpleName, "Failed to detect file mime type")
            null
        } ?: "application/octet-stream"
    }
}
